package com.dranotia.es.wfb.gui.events;

/**
 * Implement this interface to be notified of Activation (and Deactivation) events.
 */
public interface ActivationListener {

	/**
	 * Called when something in the active context is activated; each activation is paired with a
	 * deactivation call.
	 */
	public void doOnActivationEvent(ActivationEvent activationEvent);
	public void doOnDeactivationEvent( DeactivationEvent deactivationEvent ); 
}
