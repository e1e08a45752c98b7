package com.dranotia.es.wfb.gui.variables.texteditor;

import org.eclipse.swt.events.VerifyEvent;

/*
 * Interface declaration of the classes used to process various editor events
 */
public interface EventInterface
{
    /*
     * Directs processing of the event
     * 
     * @param event the verify event
     * 
     * @param markedOutput the current marked output
     * 
     * @param arguments the other arguments that need to be processed
     */
    public void process(VerifyEvent event, StringBuilder markedOutput, Object... arguments);
}
