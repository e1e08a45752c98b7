/*
 * Builds an integer cell editor that is seeded with the property's default value and is bounded by
 * the property's minimum and maximum.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.gui.properties.celleditor.IntegerCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class IntegerPropertyDescriptor extends PropertyDescriptor
{

	public IntegerPropertyDescriptor()
	{
		super();
	}

	public IntegerPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}
	@Override
	public CellEditor createPropertyEditor(Composite parent)
	{
	    IntegerCellEditor editor = new IntegerCellEditor(this, parent);
	    // Seeded with the default rather than the current value, as in the combo box descriptor.
	    editor.setValue( getDefaultValue() ); 
	    editor.setIsRequired(isRequired());
	    // Both bounds are read from the wrapped property through getMax and getMin.
	    editor.setMaximum(getMax());
	    editor.setMinimum(getMin());
	    return editor;
	}
}
