package com.dranotia.es.wfb.gui.events;

import java.util.EventObject;

/**
 * This event indicates that a deactivation event has occurred in an active context.
 * 
 * @see ActivationListener
 */
public class DeactivationEvent extends EventObject {

	/**
	 * Constructor for DeactivationEvent.
	 * @param deactivatedObject the object that has been deactivated
	 */
	public DeactivationEvent(Object deactivatedObject) {
		// The deactivated object becomes the event source and is read back through getSource().
		super(deactivatedObject);
	}
}
