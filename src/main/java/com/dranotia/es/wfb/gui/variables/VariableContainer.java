package com.dranotia.es.wfb.gui.variables;

import com.dranotia.es.wfb.model.variables.Variable;

/**
 * Implemented by editors that hold variables, so callers can ask whether a given variable belongs
 * to them.
 */
public interface VariableContainer
{
	
	/*
	 * Returns true if the given variable is a member of this container. False otherwise
	 */
	public boolean containsVariable( Variable variable );
}
