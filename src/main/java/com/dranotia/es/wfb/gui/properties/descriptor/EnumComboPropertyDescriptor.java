/*
 * Builds an enum combo cell editor from the property's possible values, with the label looked up
 * through Messages as its dialog title and the property's required flag.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.gui.properties.celleditor.EnumComboCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class EnumComboPropertyDescriptor extends PropertyDescriptor
{
	public EnumComboPropertyDescriptor()
	{
		super();
	}

	public EnumComboPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}

	@Override
	public CellEditor createPropertyEditor(Composite parent)
	{
 		// The possible values are passed at construction time, so later changes to the property's
 		// value list do not reach an editor that already exists.
 		EnumComboCellEditor editor = new EnumComboCellEditor( this, parent, getPossibleValues() );
	    editor.setDialogTitle( getUserLabel() );
	    editor.setIsRequired(isRequired());
 		return editor;
	}
}
