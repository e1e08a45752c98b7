/*
 * Secure-email variant that changes only the text from getText. It keeps the parent's id "Scan To
 * Email Simulation" and its label key.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;

public class ScanToSecureEmailSimulation extends ScanToEmailSimulation
{
	public ScanToSecureEmailSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter);
	}
	
	protected String getText()
	{
		return Messages.getString("simulation.text.scan.to.secure.email");
	}
}
