package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a simulation for scan preview tasks within the Workflow
 * Builder. It provides the functionality required to display a scan preview
 * simulation to the user.
 */
public class ScanPreviewSimulation extends AbstractSimulation
{
    /**
     * Builds the scan preview simulation for the given task node inside the given splitter.
     */
    public ScanPreviewSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    @Override
    public void createControls()
    {
        Label scanPreviewText = new Label( getGroup(), SWT.NONE );
        scanPreviewText.setText( Messages.getString( "simulation.text.scan.preview" ) );
        FormData scanPreviewFormData = new FormData();
        // The label starts at 35% across, further left than the copy and email labels at 40%.
        scanPreviewFormData.left = new FormAttachment( 35, 0 );
        scanPreviewFormData.top = new FormAttachment( 50, 0 );
        scanPreviewText.setLayoutData( scanPreviewFormData );
        // The details button is disabled whenever this simulation is shown, so the controls panel
        // must already exist when createControls() runs.
        getControlsPanel().disableDetailsButton();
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

    /**
     * Scan preview is flagged separately and reports false for isScanSimulation().
     */
    @Override
    public boolean isScanPreviewSimulation()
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
    private static final String SIMULATION = "Scan Preview Simulation";
}
