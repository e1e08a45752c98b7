/*
 * Receives item selection and double-click notifications carrying an ItemSelectedEvent.
 */
package com.dranotia.es.wfb.gui.events;

public interface VariableItemSelectionListener {

	public void doOnItemSelected(ItemSelectedEvent event);
	public void doOnItemDoubleClicked(ItemSelectedEvent event);
}
