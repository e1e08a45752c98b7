/*
 * Builds a password cell editor over the property's possible values, with a dialog title and the
 * required flag; it is not registered with the task.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.gui.properties.celleditor.PasswordCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class PasswordPropertyDescriptor extends PropertyDescriptor
{
	public PasswordPropertyDescriptor()
	{
		super();
	}

	public PasswordPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}
	
	public CellEditor createPropertyEditor( Composite parent )
	{
		// The possible values come from the wrapped property through the base class getter.
		PasswordCellEditor editor = new PasswordCellEditor(this, parent, getPossibleValues() );
	    editor.setDialogTitle( getUserLabel() );
	    editor.setIsRequired(isRequired());
		return editor;
	}
}
