package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.text.MessageFormat;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class represents a simulation for the Integer task within the Workflow
 * Builder. It provides the functionality required to display an integer prompt
 * to the user as well as how to verify the user's interaction with the prompt
 * to ensure the input is valid.
 */
public class IntegerPromptSimulation extends AbstractSimulation
{
    /**
     * Builds the integer prompt simulation for the given task node inside the given splitter.
     */
    public IntegerPromptSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    @Override
    public void createControls()
    {
        FormData formData;
        formData = new FormData();
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 18, 0 );
        final Label intLabel = new Label( getGroup(), SWT.WRAP );
        intLabel.setText( getTitle() );
        intLabel.setLayoutData( formData );
        formData = new FormData();
        formData.left = new FormAttachment( 10, 0 );
        formData.right = new FormAttachment( 90, 0 );
        formData.top = new FormAttachment( 40, 0 );
        // The text box runs from 40% down to 10 pixels above the 50% mark.
        formData.bottom = new FormAttachment( 50, -10 );
        // When the text should not be visible, the style includes SWT.PASSWORD so typed digits are
        // masked.
        final int myStyle = getMyStyle( isTextVisible() );
        final Text intText = new Text( getGroup(), myStyle );
        createMenu( intText );
        // The widget is stored so isDataValid() can read it back as a Text.
        setWidget( intText );
        intText.setLayoutData( formData );
        intText.setVisible( getVisible() );
        // getValue() returns "Printer Setting" when the value property is the box default, so the
        // box can start with non-digit text.
        String stringValue = getValue().trim();
        intText.setText( stringValue );
        intText.setFocus();
        intText.addVerifyListener( new VerifyListener()
        {
            // An edit is allowed if it contains at least one digit, or is a backspace or delete;
            // an edit with no characters, such as a cut of a selection, is refused.
            public void verifyText( VerifyEvent e )
            {
                e.doit = false;
                String myText = e.text;
                for( char myChar : myText.toCharArray() )
                {
                    if( Character.isDigit( myChar ) )
                    {
                        e.doit = true;
                    }
                }
                if( e.character == SWT.BS || e.keyCode == SWT.DEL )
                {
                    e.doit = true;
                }
            }
        } );
    }

    /**
     * A blank entry is valid only when the value property is the box default. Otherwise the text
     * must parse as an int and lie within min and max, each bound being skipped when its property
     * is the box default.
     */
    @Override
    public boolean isDataValid()
    {
        boolean isDataValid = false;
        String data = ( ( Text )getWidget() ).getText();
        if( ( data != null ) && ( !data.trim().equals( "" ) ) )
        {
            try
            {
                boolean smallerThanMax = false;
                // Text outside the int range, or containing non-digits such as "Printer Setting",
                // makes parseInt throw and leaves the result false.
                if( valueIsBoxDefault( "maxVal" ) || ( Integer.parseInt( data ) <= getMaxValue() ) )
                {
                    smallerThanMax = true;
                }
                boolean biggerThanMin = false;
                if( valueIsBoxDefault( "minVal" ) || ( Integer.parseInt( data ) >= getMinValue() ) )
                {
                    biggerThanMin = true;
                }
                if( smallerThanMax && biggerThanMin )
                {
                    isDataValid = true;
                }
            }
            catch( NumberFormatException nfe )
            {
                _logger.debug( "NumberFormatException!!!", Trail.SIMULATION );
            }
        }
        else if( valueIsBoxDefault( "value" ) )
        {
            isDataValid = true;
        }
        return isDataValid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getErrorMessage()
    {
        // With the default error text, the message is built from the min and max values, for
        // example {0} = "1" and {1} = "99".
        String message = null;
        if( getTaskNode().getTask().getProperty( "errMsg" ).valueIsDefault() )
        {
            message = Messages.getString( "simulation.integer.prompt.error.msg" );
            Object[] messageValues = { String.valueOf( getMinValue() ), String.valueOf( getMaxValue() ) };
            message = MessageFormat.format( message, messageValues );
        }
        else
        {
            message = super.getErrorMessage();
        }

        return message;
    }

    /**
    * This method will return the style for the Text widget that takes in
    * the user's input.
    * 
    * @param isTextVisible
    *            whether the typed characters should be shown
    * @return the style for the Text widget
    */
    protected int getMyStyle( boolean isTextVisible )
    {
        /* Set the default style */
        int style = SWT.BORDER;
        /* 
         * If the text box should not be visible 
         * then update the style to have the password text
         * character style applied
         */
        if( !isTextVisible )
        {
            style = style | SWT.PASSWORD;
        }

        /* Return the new style */
        return style;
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
     * @see com.dranotia.es.wfb.gui.simulator.simulations.AbstractSimulation#getValue()
     */
    @Override
    protected String getValue()
    {
        // Returns the task's value property, or "Printer Setting" when that property is the box
        // default.
        String value = "";
        boolean valueIsDefault = valueIsBoxDefault( "value" );
        if( !valueIsDefault )
        {
            value = getPropertyValue( "value" );
        }
        else
        {
            value = "Printer Setting";
        }
        return value;
    }

    /**
     * This is an instanece of logger used to send messages to the log file.
     */
    private WBLogger _logger = WBLogger.getInstance( IntegerPromptSimulation.class );

    /**
     * This is the ID of this simulation.
     */
    private static final String SIMULATION = "Integer Prompt Simulation";
}
