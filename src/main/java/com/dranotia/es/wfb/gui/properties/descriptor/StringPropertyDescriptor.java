/*
 * Builds a string cell editor, logs the owning task id, registers the editor as a task observer,
 * and limits it to the property's maximum length.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.properties.celleditor.StringCellEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

public class StringPropertyDescriptor extends PropertyDescriptor
{
	private WBLogger _logger = WBLogger
	.getInstance(StringPropertyDescriptor.class);

	public StringPropertyDescriptor()
	{
		super();
	}

    public StringPropertyDescriptor(Task task, Property property)
    {
        super(task, property);
    }

    @Override
	public CellEditor createPropertyEditor(Composite parent)
	{
        _logger.debug("Adding StringEditor to task " + _task.getTaskId() );
        StringCellEditor stringCellEditor = new StringCellEditor( this, parent );
        // Registers the editor with the same task whose id was just logged through _task.
        getTask().addObserver( stringCellEditor );
        // Only the length limit is configured here; unlike the document and selection descriptors,
        // no required flag is passed to this editor.
        stringCellEditor.setMaxLen( getMaxLength() );
        
        return stringCellEditor;
	}
}
