/*
 * Builds the document selection cell editor, logging the task id and passing on the required flag
 * and the maximum length from the wrapped property.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.DocumentSelectionCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class DocumentPropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(DocumentPropertyDescriptor.class);
	
	public DocumentPropertyDescriptor()
	{
		super();
	}

    public DocumentPropertyDescriptor(Task task, Property property)
    {
        super(task, property);
    }
    
    @Override
    public CellEditor createPropertyEditor( Composite parent )
    {
        // Reads the protected _task field directly, so a task must already be set; this editor is
        // not added as a task observer.
        _logger.debug("Adding DocumentSelectionCellEditor to task " + _task.getTaskId() );
        
        DocumentSelectionCellEditor editor = new DocumentSelectionCellEditor( this, parent );
		editor.setIsRequired(isRequired());
		// The length limit comes from the property's getMaxLength through the base class.
		editor.setMaxLen( getMaxLength() );
        return editor;
    }
}
