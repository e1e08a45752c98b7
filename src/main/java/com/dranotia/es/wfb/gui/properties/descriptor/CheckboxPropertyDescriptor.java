/*
 * Supplies a checkbox cell editor for a property; nothing beyond the descriptor and parent is
 * configured.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.gui.properties.celleditor.CheckboxCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class CheckboxPropertyDescriptor extends PropertyDescriptor
{
	public CheckboxPropertyDescriptor()
	{
		super();
	}

	public CheckboxPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}
	
	@Override
	public CellEditor createPropertyEditor(Composite parent)
	{
	    // Unlike the imaging, barcode and OCR descriptors, no task observer, dialog title or
	    // required flag is set here.
	    return new CheckboxCellEditor(this, parent);
	}
}
