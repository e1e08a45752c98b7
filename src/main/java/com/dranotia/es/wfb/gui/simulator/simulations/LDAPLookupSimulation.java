/*
 * Shows an LDAP lookup task as a plain message: the BasicMessageDisplaySimulation parent builds
 * the display, and this class only supplies a message key and its simulation ID.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class LDAPLookupSimulation extends BasicMessageDisplaySimulation
{
    public LDAPLookupSimulation( TaskNode node, Splitter splitter )
    {
        super( node, splitter, SWT.NONE, SIMULATION );
    }

    @Override
    protected String getSimulationLabelId()
    {
        return "simulation.text.ldap.lookup";
    }

    @Override
    public String getSimulationId()
    {
        return SIMULATION;
    }

    /**
     * This is the ID of this simulation.
     */
    private static final String SIMULATION = "LDAP Lookup Simulation";
}
