/*
 * Variable Board simulation; its own code only gives BasicMessageDisplaySimulation the id string
 * with SWT.NONE, and returns that id and its message key.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class VariableBoardSimulation extends BasicMessageDisplaySimulation
{
	private static final String SIMULATION = "Variable Board Simulation";
	
	public VariableBoardSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}

	protected String getSimulationLabelId()
	{
		return "simulation.text.variableboard";
	}	
	
	public String getSimulationId()
	{
		return SIMULATION;
	}	
}
