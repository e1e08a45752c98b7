/*
 * Builds the authentication cell editor, handing it the property's possible values and registering
 * it as an observer of the owning task before setting its dialog title and required flag.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.AuthCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class AuthPropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(AuthPropertyDescriptor.class);
	
	public AuthPropertyDescriptor()
	{
		super();
	}
	
	public AuthPropertyDescriptor(Task task, Property property)
	{
		super(task, property);
	}
	
	@Override
	public CellEditor createPropertyEditor(Composite parent)
	{
		AuthCellEditor editor = new AuthCellEditor(this, parent, getPossibleValues() );
	    // The editor observes the task itself, not the wrapped property that
	    // PropertyDescriptor.addObserver would attach it to.
	    getTask().addObserver( editor );
	    editor.setDialogTitle( getUserLabel() );
	    editor.setIsRequired(isRequired());
	    
	    return editor;
	}
}
