package com.dranotia.es.wfb.gui.simulator;

import org.eclipse.swt.widgets.Shell;

/**
 * A simulator drives a whole workflow inside a parent shell.
 */
public interface Simulator
{

    /**
     * Used to simulate a workflow
     */
    public void simulateWorkflow(Shell parentShell);

    /**
     * Return a simulator ID that is used for logging
     * @return String Simulation Identifier
     */
    public String getId();

}
