package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;

/**
 * This class represents a simulation for index file to FTP tasks within the
 * Workflow Builder. It provides the functionality required to display an index
 * file to FTP 
 * simulation to the user.
 */
public class IndexFileToFTPSimulation extends AbstractIndexFile
{
    /**
     * Builds the index-file-to-FTP simulation, passing this class's ID up to the index file base
     * class.
     */
    public IndexFileToFTPSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    @Override
    public void createControls()
    {
        // The messenger must be set before getProgressMessenger() is used below, since its
        // composite is what gets positioned.
        setProgressMessenger( new ScanningThenSendingMessenger( getGroup(), this, "Sending file..." ) );
        FormData formData = new FormData();
        formData.left = new FormAttachment( 25, 0 );
        // Places the progress composite at 25% across and 35% down the group.
        formData.top = new FormAttachment( 35, 0 );
        final Composite composite = getProgressMessenger().getComposite();
        composite.setLayoutData( formData );
        // The index file is created after the progress display is laid out, tagged with this
        // simulation's ID.
        createIndexFile( SIMULATION );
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
    private static final String SIMULATION = "Index File To FTP Simulation";
}
