package com.dranotia.es.wfb.gui.simulator.simulations;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * This interface defines the structure of a class responsible for providing the
 * user with progress information
 */
public interface ProgressMessenger
{
    /**
     * Composite holding the progress display, which callers position with layout data.
     */
    public Composite getComposite();

    public Point getMessageSize();

    public void displayMessages();
}
