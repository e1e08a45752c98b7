/*
 * Shows a print-from-network task as a plain message: the BasicMessageDisplaySimulation parent
 * builds the display, and this class supplies the message key, its ID and false for both the
 * prompt and scan checks.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

/**
 * This simulation is responsible for simulating the Print from Network. 
 */
public class PrintFromNetworkSimulation extends BasicMessageDisplaySimulation
{
    public PrintFromNetworkSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    /**
     * Returns a resource key rather than display text, from the same simulation.text family the
     * other simulations use.
     */
    @Override
    protected String getSimulationLabelId()
    {
        return "simulation.text.print.from.network";
    }

    @Override
    public boolean isPromptSimulation()
    {
        return false;
    }

    @Override
    public boolean isScanSimulation()
    {
        return false;
    }

    @Override
    public String getSimulationId()
    {
        return SIMULATION;
    }
    
    /**
     * This is the ID of this simulation.
     */
    private static final String SIMULATION = "Print From Network Simulation";
}
