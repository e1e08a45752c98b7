/*
 * Builds the OCR cell editor, registers it as an observer of the owning task, and sets its dialog
 * title and required flag from this descriptor.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.OcrCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class OcrPropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(OcrPropertyDescriptor.class);

	public OcrPropertyDescriptor()
	{
		super();
	}

	public OcrPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}

	@Override
	public CellEditor createPropertyEditor( Composite parent )
	{
	    OcrCellEditor editor = new OcrCellEditor( this, parent );
	    // Needs a task to be set, because getTask() is dereferenced here.
	    getTask().addObserver( editor );

	    editor.setDialogTitle( getUserLabel() );

	    editor.setIsRequired(isRequired());
	    return editor;
	}
}
