/*
 * Scan To LDIC simulation; it supplies BasicMessageDisplaySimulation with its id string and
 * SWT.NONE, and returns that id and its message key.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class ScanToLdicSimulation extends BasicMessageDisplaySimulation
{
	private static final String SIMULATION = "Scan To LDIC Simulation";

	public ScanToLdicSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}

	protected String getSimulationLabelId()
	{
		return "simulation.text.scan.to.ldic";
	}
	
	public String getSimulationId()
	{
		return SIMULATION;
	}		
}
