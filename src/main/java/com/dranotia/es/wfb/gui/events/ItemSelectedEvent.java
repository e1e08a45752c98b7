package com.dranotia.es.wfb.gui.events;

import com.dranotia.es.wfb.model.variables.Variable;

import java.util.EventObject;

/**
 * Selection event whose variable is set separately; getVariable() returns null until setVariable
 * is called.
 */
public class ItemSelectedEvent extends EventObject {

	private Variable _variable;
	
	/**
	 * @param source = The object that has the defined variable.
	 */
	public ItemSelectedEvent(Object source) {
		super(source);
	}

	public Variable getVariable() {
		return _variable;
	}

	public void setVariable(Variable variable) {
		_variable = variable;
	}

}
