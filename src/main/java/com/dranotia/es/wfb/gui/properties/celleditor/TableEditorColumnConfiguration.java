package com.dranotia.es.wfb.gui.properties.celleditor;

/**
 * Holds the name and editability of a table column for use with TableEditor.
 */
public class TableEditorColumnConfiguration {
		
	private boolean _isEditable = false;
	private String _name;
	
	/**
	 * equals is not overridden, so TableEditor finds entries by identity.
	 */
	public TableEditorColumnConfiguration(String name, boolean isEditable){
		_isEditable = isEditable;
		_name = name;
	}

	public boolean isEditable() {
		return _isEditable;
	}

	public String getName() {
		return _name;
	}

}
