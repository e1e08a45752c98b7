/*
 * Builds the cell editor for an advanced imaging property: the editor is registered as an observer
 * of the owning task, then gets the label looked up through Messages as its dialog title and the
 * property's required flag.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.AdvancedImagingCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class AdvancedImagingPropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(AdvancedImagingPropertyDescriptor.class);
	
	public AdvancedImagingPropertyDescriptor()
	{
		super();
	}

	public AdvancedImagingPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}
	
	public CellEditor createPropertyEditor( Composite parent )
	{
	    AdvancedImagingCellEditor editor = new AdvancedImagingCellEditor( this, parent );
	    // getTask() returns null after the no-argument constructor until setTask runs, so a task
	    // must be set before this method is called.
	    getTask().addObserver( editor );

		editor.setDialogTitle( getUserLabel() );
		
		editor.setIsRequired(isRequired());
		
	    return editor;

	}
}
