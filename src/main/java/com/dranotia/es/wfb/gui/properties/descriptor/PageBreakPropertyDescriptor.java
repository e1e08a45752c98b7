/*
 * Builds the page break cell editor, registers it as an observer of the owning task, and sets its
 * dialog title and required flag.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.PageBreakCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class PageBreakPropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(PageBreakPropertyDescriptor.class);

	public PageBreakPropertyDescriptor()
	{
		super();
	}

	public PageBreakPropertyDescriptor(Task task, Property property)
	{
	    super(task, property);
	}
	
	public CellEditor createPropertyEditor( Composite parent )
	{
	    PageBreakCellEditor editor = new PageBreakCellEditor( this, parent );
	    // The editor observes the task, not the property, so notifications come from the task.
	    getTask().addObserver( editor );

		editor.setDialogTitle( getUserLabel() );
		
		editor.setIsRequired(isRequired());
		
	    return editor;

	}
}
