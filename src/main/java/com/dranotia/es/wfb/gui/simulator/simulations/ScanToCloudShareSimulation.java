/*
 * Scan To Cloud Share simulation built on BasicMessageDisplaySimulation. Its own code only sets
 * its identity: the id string, which is also passed with SWT.NONE to the base constructor, and the
 * message key it returns.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class ScanToCloudShareSimulation extends BasicMessageDisplaySimulation
{
	private static final String SIMULATION = "Scan To Cloud Share Simulation";
	
	public ScanToCloudShareSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}

	protected String getSimulationLabelId()
	{
		return "simulation.text.scan.to.cloudshare";
	}
	
	public String getSimulationId()
	{
		return SIMULATION;
	}	

}
