/*
 * Shows a network-share send step. createControls builds a ScanningThenSendingMessenger with
 * "Sending file..." as the fallback wait text and pins its composite at fixed percentages rather
 * than centring it on the message size. Unlike the multi-destination variant, it reports itself as
 * a scan simulation.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

public class ScanToShareSimulation extends AbstractSimulation
{
	private static final String SIMULATION = "Scan To Network Simulation";
	
	public ScanToShareSimulation(TaskNode taskNode, Splitter splitter)
	{
		super(taskNode, splitter, SWT.NONE, SIMULATION);
	}

	public void createControls()
	{
		setProgressMessenger(new ScanningThenSendingMessenger(getGroup(), this, "Sending file..."));
				
		FormData formDataPup = new FormData();
		// Top-left corner sits at 25% across and 35% down the parent, whatever the message size.
		formDataPup.left = new FormAttachment(25, 0);
		formDataPup.top = new FormAttachment(35, 0);
		
		Composite progressMessengerComposite = getProgressMessenger().getComposite();
		progressMessengerComposite.setLayoutData(formDataPup);
	}

	public boolean isPromptSimulation()
	{
		return false;
	}

	public boolean isScanSimulation()
	{
		return true;
	}

	public String getSimulationId()
	{
		return SIMULATION;
	}	
}
