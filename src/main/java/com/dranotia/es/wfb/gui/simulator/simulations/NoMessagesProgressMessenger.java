package com.dranotia.es.wfb.gui.simulator.simulations;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Messenger for simulations that show no progress. Only displayMessages() is supported; the other
 * methods throw UnsupportedOperationException.
 */
public class NoMessagesProgressMessenger implements ProgressMessenger
{
    public Composite getComposite()
    {
        throw new UnsupportedOperationException( getUnsupportedOperationMessage( "getComposite()" ) );
    }

    /**
     * This is a private convenience method that is used to create the pre-formatted message that will be used in a
     * UnsupportedOperationException.
     * 
     * @param methodName
     *            the name of the method that is causing the UnsupportedOperationException
     * @return the error message to use the UnsupportedOperationException
     */
    private String getUnsupportedOperationMessage( String methodName )
    {
        String message = "The NoMessagesProgressMessenger class does not support the '" + methodName + "'"
                + " method. If you wish to provide the user with progress information, "
                + " then assign a different ProgressMessenger using" + " setProgressMessenger(ProgressMessenger)";
        return message;
    }

    /**
     * Deliberately does nothing, so callers can invoke it whatever the messenger is.
     */
    public void displayMessages()
    {
        // No Implementation Needed
    }

    /**
     * Callers must not ask this messenger for a size; it throws instead.
     */
    public Point getMessageSize()
    {
        throw new UnsupportedOperationException( getUnsupportedOperationMessage( "getMessageSize()" ) );
    }
}
