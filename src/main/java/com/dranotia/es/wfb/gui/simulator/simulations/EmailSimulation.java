package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a simulation for email tasks within the Workflow
 * Builder. It provides the functionality required to display an email
 * simulation to the user.
 */
public class EmailSimulation extends AbstractSimulation
{
    /**
     * Builds the email simulation for the given task node inside the given splitter, passing this
     * class's ID up to the base class.
     */
    public EmailSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    @Override
    public void createControls()
    {
        // The single label is placed with its left edge at 40% and its top at 50% of the group.
        Label emailText = new Label( getGroup(), SWT.NONE );
        emailText.setText( Messages.getString( "simulation.text.email" ) );
        FormData emailFormData = new FormData();
        emailFormData.left = new FormAttachment( 40, 0 );
        emailFormData.top = new FormAttachment( 50, 0 );
        emailText.setLayoutData( emailFormData );
    }

    @Override
    public boolean isPromptSimulation()
    {
        return false;
    }

    /**
     * Email is not treated as a scan simulation, unlike CopySimulation.
     */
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
    private static final String SIMULATION = "Email Simulation";
}
