/*
 * Builds the choices cell editor for a selection property, logging the task id and passing on the
 * required flag and the maximum length from the wrapped property.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.ChoicesCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class SelectionPropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(SelectionPropertyDescriptor.class);

	public SelectionPropertyDescriptor()
	{
		super();
	}

    public SelectionPropertyDescriptor(Task task, Property property)
    {
        super(task, property);
    }

    @Override
    public CellEditor createPropertyEditor( Composite parent )
    {
        // Dereferences _task directly, so a task must be set before the editor is created.
        _logger.debug("Adding ChoicesCellEditor to task " + _task.getTaskId() );
        ChoicesCellEditor editor = new ChoicesCellEditor( this, parent );
		
		editor.setIsRequired(isRequired());
		// Uses the same length limit as the document descriptor, taken from getMaxLength, and the
		// editor is not added as a task observer.
		editor.setMaxLen( getMaxLength() );
		
        return editor;
    }
}
