/*
 * Scan To Email simulation built on BasicMessageDisplaySimulation. It sets its id and message key,
 * and also exposes that key's localised text through getText.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class ScanToEmailSimulation extends BasicMessageDisplaySimulation
{
	private static final String SIMULATION = "Scan To Email Simulation";

	public ScanToEmailSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}

	/**
	 * Resolves the same key that getSimulationLabelId returns; ScanToSecureEmailSimulation
	 * overrides this method alone.
	 */
	protected String getText()
	{
		return Messages.getString("simulation.text.scan.to.email");
	}
	
	protected String getSimulationLabelId()
	{
		return "simulation.text.scan.to.email";
	}
	
	public String getSimulationId()
	{
		return SIMULATION;
	}

}
