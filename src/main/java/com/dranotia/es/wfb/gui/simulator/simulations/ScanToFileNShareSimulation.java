/*
 * Scan To fileNshare simulation; it passes its id string and SWT.NONE to
 * BasicMessageDisplaySimulation and returns that id and its message key from the two overrides.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class ScanToFileNShareSimulation extends BasicMessageDisplaySimulation
{
	private static final String SIMULATION = "Scan To fileNshare Simulation";

	public ScanToFileNShareSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}

	protected String getSimulationLabelId()
	{
		return "simulation.text.scan.to.filenshare";
	}

	public String getSimulationId()
	{
		return SIMULATION;
	}
}
