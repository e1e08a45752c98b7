/*
 * Scan To FTP simulation with no behaviour of its own beyond identity: an id string, also handed
 * to the base constructor with SWT.NONE, and the message key it returns.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class ScanToFTPSimulation extends BasicMessageDisplaySimulation
{
	private static final String SIMULATION = "Scan To FTP Simulation";
	
	public ScanToFTPSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}


	protected String getSimulationLabelId()
	{
		return "simulation.text.scan.to.ftp";
	}
	
	public String getSimulationId()
	{
		return SIMULATION;
	}
}
