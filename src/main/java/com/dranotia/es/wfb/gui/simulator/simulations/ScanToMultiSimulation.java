/*
 * Shows a scan-to-multiple-destinations step as a progress panel. createControls builds a
 * ScanningThenSendingMessenger inside the group, places its composite, then calls reloadControls.
 * The simulation reports itself as neither a prompt nor a scan simulation.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

public class ScanToMultiSimulation extends AbstractSimulation
{
	/**
	 * Holds the messenger's composite so the layout data can be set on it; it is assigned in
	 * createControls.
	 */
	private Composite _contentPanel;
	private static final String SIMULATION = "Scan To Multi Simulation";
	
	public ScanToMultiSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}

	public void createControls()
	{
		setProgressMessenger(new ScanningThenSendingMessenger(getGroup(), this, "Please wait while the scanned files are sent to their destinations..."));
		
		_contentPanel = getProgressMessenger().getComposite();
		
		FormData formDataPup = new FormData();
		   // Offsets the 50% attachments by half the estimated message size so the message lands
		   // near the centre. For example, a 250x37 size gives top at 50% minus 18 px (integer
		   // division) and left at 50% minus 125 px.
		   formDataPup.top = new FormAttachment(50,-(getProgressMessenger().getMessageSize().y / 2));
		   formDataPup.left = new FormAttachment(50, -(getProgressMessenger().getMessageSize().x / 2));
		   _contentPanel.setLayoutData(formDataPup); 	

		reloadControls();
	}

	public boolean isPromptSimulation()
	{
		return false;
	}

	public boolean isScanSimulation()
	{
		return false;
	}

	public String getSimulationId()
	{
		return SIMULATION;
	}	

}
