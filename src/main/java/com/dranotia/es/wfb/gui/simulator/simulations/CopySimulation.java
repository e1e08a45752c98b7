package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a simulation for copy tasks within the Workflow
 * Builder. It provides the functionality required to display a copy
 * simulation to the user.
 */
public class CopySimulation extends AbstractSimulation
{
    /**
     * Builds the copy simulation for the given task node inside the given splitter, passing this
     * class's ID up to the base class.
     */
    public CopySimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    @Override
    public void createControls()
    {
        // The single label is centred-ish by attaching its left edge at 40% and its top at 50% of
        // the group's width and height.
        Label copyText = new Label( getGroup(), SWT.NONE );
        copyText.setText( Messages.getString( "simulation.text.copy" ) );
        FormData copyFormData = new FormData();
        copyFormData.left = new FormAttachment( 40, 0 );
        copyFormData.top = new FormAttachment( 50, 0 );
        copyText.setLayoutData( copyFormData );
    }

    @Override
    public boolean isPromptSimulation()
    {
        return false;
    }

    /**
     * Reports this as a scan simulation, unlike the email and print simulations in this package.
     */
    @Override
    public boolean isScanSimulation()
    {
        return true;
    }

    @Override
    public String getSimulationId()
    {
        return SIMULATION;
    }

    /**
     * This is the ID of this simulation.
     */
    private static final String SIMULATION = "Copy Simulation";
}
