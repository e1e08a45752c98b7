/*
 * Simulator with a fixed id whose workflow simulation just builds a home-screen panel in the given
 * shell.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.gui.simulator.panels.HomeScreenPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class GenericSimulator extends AbstractSimulator
{
	private static final String ID = "generic simulator";
	
	public GenericSimulator() {
	}

	public void simulateWorkflow(Shell shell) {
		// The panel is not kept in a field; it stays reachable as a child of the shell.
		new HomeScreenPanel(shell, SWT.NONE);
	}

	public String getId() {
		return ID;
	}
}
