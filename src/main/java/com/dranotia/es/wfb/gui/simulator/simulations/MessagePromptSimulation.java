package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents a simulation for the Message task within the Workflow
 * Builder. It provides the functionality required to display a message prompt
 * to the user.
 */
public class MessagePromptSimulation extends AbstractSimulation
{
    /**
     * Unlike most simulations here, the group is created with SWT.BORDER.
     */
    public MessagePromptSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.BORDER, SIMULATION );
    }

    /**
     * The title label sits at 5% from the top, and the message text fills from 27% to 90%, both
     * spanning 10% to 90% horizontally.
     */
    @Override
    public void createControls()
    {
        FormData formData;
        formData = new FormData();
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 5, 0 );
        final Label msgLabel = new Label( getGroup(), SWT.WRAP );
        msgLabel.setText( getTitle() );
        msgLabel.setLayoutData( formData );
        formData = new FormData();
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 27, 0 );
        formData.bottom = new FormAttachment( 90, 0 );
        // The alignment style is combined into the Text style bits, so it is fixed when the widget
        // is created.
        final Text msgText = new Text( getGroup(), SWT.V_SCROLL | SWT.WRAP | SWT.BORDER
                | getAlignment( getJustification() ) );
        msgText.setText( getMessage() );
        msgText.setEditable( false );
        msgText.setLayoutData( formData );
    }

    /**
     * A message prompt takes no input, so it is always valid.
     */
    @Override
    public boolean isDataValid()
    {
        return true;
    }

    /**
     * This is a private helper method used to convert the text justification
     * of the task into a style for the text widget.
     * 
     * @param justification
     *            this is the justification obtained from the node
     * @return the justification style for the text widget
     */
    private int getAlignment( String justification )
    {
        int justificationStyle = 0;
        if( justification.equals( Messages.getString( "property.value.center" ) ) )
        {
            justificationStyle = SWT.CENTER;
        }
        else if( justification.equals( Messages.getString( "property.value.right" ) ) )
        {
            justificationStyle = SWT.RIGHT;
        }//end if justification is right
        else
        {
            justificationStyle = SWT.LEFT;
        }//end default justification
        return justificationStyle;
    }

    @Override
    public boolean isPromptSimulation()
    {
        return true;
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
    private static final String SIMULATION = "Message Prompt Simulation";
}
