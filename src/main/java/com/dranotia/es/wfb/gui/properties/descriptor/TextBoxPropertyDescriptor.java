/*
 * Builds a text box cell editor that observes the owning task and gets a dialog title and the
 * property's maximum length.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.gui.properties.celleditor.TextBoxCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class TextBoxPropertyDescriptor extends PropertyDescriptor
{
	public TextBoxPropertyDescriptor()
	{
		super();
	}

	public TextBoxPropertyDescriptor(Task task, Property property)
	{
		super(task, property);
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent)
	{
	    TextBoxCellEditor editor = new TextBoxCellEditor( this, parent );
	    // Uses the protected _task field, which getTask() also returns, so a task must be set
	    // beforehand.
	    _task.addObserver( editor );
	    
		editor.setDialogTitle( getUserLabel() );
		editor.setMaxLen( getMaxLength() );
		return editor;
	}
}
