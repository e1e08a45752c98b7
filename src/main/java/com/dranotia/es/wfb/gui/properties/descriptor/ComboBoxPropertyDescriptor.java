/*
 * Builds a combo box cell editor over the property's possible values and seeds it with the
 * property's default.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.gui.properties.celleditor.CComboBoxCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class ComboBoxPropertyDescriptor extends PropertyDescriptor
{
	public ComboBoxPropertyDescriptor()
	{
		super();
	}

	public ComboBoxPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent)
	{
 		CellEditor editor = new CComboBoxCellEditor( this, parent, getPossibleValues() );
 		// The editor starts from getDefaultValue(), not the current getValue(), so each newly
 		// created editor shows the default first.
 		editor.setValue( getDefaultValue() );
 		return editor;
	}
}
