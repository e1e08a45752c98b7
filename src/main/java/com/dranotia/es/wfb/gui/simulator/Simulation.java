/*
 * Declares what a simulation exposes to its caller: the SWT widget and group it builds, its
 * controls, details and simulation-controls panels, validation state with error and help text, and
 * the current and next TaskNode. It also covers a shared ProgressMessenger, scan preview handling
 * and flags that classify the simulation as a prompt or scan.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.gui.simulator.panels.ControlsPanel;
import com.dranotia.es.wfb.gui.simulator.panels.DetailsPanel;
import com.dranotia.es.wfb.gui.simulator.panels.SimulationControlsPanel;
import com.dranotia.es.wfb.gui.simulator.simulations.ProgressMessenger;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Widget;

public interface Simulation 
{
	public static final int TASK_TYPE = 0;

	/**
	 * Interface fields are implicitly public, static and final; these two fixed strings, "value"
	 * and "option", are shared by every implementation.
	 */
	public static final String MULTI_SELECT_VALUE = "value";
	public static final String MULTI_SELECT_OPTION = "option";

	void createControls();
	ControlsPanel getControlsPanel();
	DetailsPanel getDetailsPanel();
	SimulationControlsPanel getSimulationControlsPanel();
	Widget getWidget();
	Group getGroup();
	void dispose();
	boolean isDataValid();
	/**
	 * Returns one flag per entry, so callers must keep the array's indexes matched to the entries
	 * it describes.
	 */
	boolean[] getDefaultSelected();
	String getErrorMessage();
	String getHelpMessage();
	TaskNode getTaskNode();
	TaskNode getNextTaskNode();
	ProgressMessenger getProgressMessenger();
	String getPropertyValue( String propertyName );
	/**
	 * Overload that names the Task to read from, while the one-argument form leaves that choice to
	 * the implementation.
	 */
	String getPropertyValue( Task task, String propertyName);
	Object getResponse();
	/**
	 * Pairs with getProgressMessenger: the messenger is handed in from outside rather than created
	 * by the simulation.
	 */
	void setProgressMessenger( ProgressMessenger progressMessenger );
	void startSimulation();
	boolean isBackButtonEnabled();
	boolean hasScanPreviewBeenDisplayed();
	boolean isScanPreviewEnabled();
	void displayScanPreview();
	boolean isFirstSimulation();
	void displayErrorMessage();
	void displayHelpMessage();
	boolean isPromptSimulation();
	boolean isScanSimulation();
	boolean hasRequiredFieldErrors();
	boolean hasReferenceErrors();
	boolean hasUI();
	String getSimulationId();

}
