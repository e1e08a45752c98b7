/*
 * Builds a read-only preview of a print confirmation task in the group from getGroup(). It stacks
 * a label and a scrolling box holding getContent(), then a label and a box holding getWaitMsg(),
 * the text shown during printing. There is no input, so isDataValid always accepts, and both the
 * prompt and scan checks return false.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PrintConfirmationSimulation extends AbstractSimulation
{
    public PrintConfirmationSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    @Override
    public void createControls()
    {
        FormData formData;
        formData = new FormData();
        // Edges are percentages of the group with zero offset; left 10 and right 90 give every
        // control the middle 80 percent of the width, for example 50 to 450 pixels in a 500 pixel
        // group.
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 1, 0 );
        final Label contentLabel = new Label( getGroup(), SWT.WRAP );
        contentLabel.setText( "Content text..." );
        contentLabel.setLayoutData( formData );
        formData = new FormData();
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 7, 0 );
        // Top 7 and bottom 45 stretch the content box over that band of the height; in a 400 pixel
        // group it spans 28 to 180 pixels.
        formData.bottom = new FormAttachment( 45, 0 );
        final Text contentText = new Text( getGroup(), SWT.V_SCROLL | SWT.WRAP | SWT.BORDER );
        contentText.setText( getContent() );
        // Non-editable, so the content can be scrolled but not changed.
        contentText.setEditable( false );
        contentText.setLayoutData( formData );
        formData = new FormData();
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 49, 0 );
        final Label waitLabel = new Label( getGroup(), SWT.WRAP );
        waitLabel.setText( "Message during print..." );
        waitLabel.setLayoutData( formData );
        formData = new FormData();
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 55, 0 );
        // The wait box runs from 55 to 95 percent, leaving 5 percent free at the bottom; in a 400
        // pixel group it spans 220 to 380 pixels.
        formData.bottom = new FormAttachment( 95, 0 );
        final Text waitMsgText = new Text( getGroup(), SWT.V_SCROLL | SWT.WRAP | SWT.BORDER );
        waitMsgText.setText( getWaitMsg() );
        waitMsgText.setEditable( false );
        waitMsgText.setLayoutData( formData );
    }

    @Override
    public boolean isDataValid()
    {
        return true;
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
    private static final String SIMULATION = "Print Confirmation Simulation";
}
