/*
 * Builds the barcode cell editor, registers it as an observer of the owning task, and sets its
 * dialog title and required flag from this descriptor.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.BarcodeCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class BarcodePropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(BarcodePropertyDescriptor.class);

	public BarcodePropertyDescriptor()
	{
		super();
	}

	public BarcodePropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}

	@Override
	public CellEditor createPropertyEditor( Composite parent )
	{
	    // The editor receives this descriptor rather than the raw Property, so it reads the label,
	    // limits and value through the forwarding getters.
	    BarcodeCellEditor editor = new BarcodeCellEditor( this, parent );
	    getTask().addObserver( editor );
	    editor.setDialogTitle( getUserLabel() );
	    editor.setIsRequired(isRequired());
	    
	    return editor;
	}

}
