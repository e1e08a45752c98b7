package com.dranotia.es.wfb.gui.events;

import java.util.EventObject;

/**
 * This event indicates that an activation event has occurred in an active context.
 * 
 * @see ActivationListener
 */
public class ActivationEvent extends EventObject {

	/**
	 * Constructor for ActivationEvent.
	 * @param activatedObject the object that has been activated
	 */
	public ActivationEvent(Object activatedObject) {
		// The activated object becomes the event source and is read back through getSource().
		super(activatedObject);
	}
}
