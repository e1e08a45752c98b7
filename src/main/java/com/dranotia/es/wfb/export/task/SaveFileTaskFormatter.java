package com.dranotia.es.wfb.export.task;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.tasks.CoreTask;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.Collection;
import java.util.Vector;

/**
 * Specialized task formatter for the Save File task.
 */
public class SaveFileTaskFormatter extends XMLTaskFormatter
{
	/*
	 * (non-Javadoc)
	 * @see com.dranotia.es.wfb.export.task.TaskFormatter#formatTask(com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter, com.dranotia.es.wfb.export.workflow.WorkflowExportContext, com.dranotia.es.wfb.model.Task)
	 */
	@Override
	public void formatTask(WorkflowSyntaxWriter pWriter, WorkflowExportContext pExportContext, Task pTask) throws WorkflowException
	{
		pWriter.startElement(pTask.getTaskType());
		pWriter.addAttribute("id", pTask.getTaskId());
		pWriter.addAttribute("userLabel", pTask.getUserLabel());
		if (pTask.hasAttribute(Task.Attributes.IS_SUB_TASK))
		{
			// Sub tasks record their parent's id, since they are not nested under the parent
			// element.
			pWriter.addAttribute("parentId", pTask.getParentTask().getTaskId());
		}

		Collection<Property> properties = pTask.getProperties();
		// A null property collection still writes an empty task element, with only a warning.
		if (properties == null)
		{
			_logger.warn("elements is null!");
		}
		else
		{
			// Add first pass for all non lockable fields
			for (Property property : properties)
			{
				if (isValidProperty(property) && !isLockable(property))
				{
					formatPropertyAsXMLAttribute(pWriter, property, pExportContext);
				}
			}

			// Second pass: lockable properties as xml child elements, plus vectored properties
			for (Property property : properties)
			{
				// Handle lockable properties in SaveFile.
				if (isValidProperty(property) && isLockable(property))
				{
					formatPropertyAsXMLElement(pWriter, property, pExportContext, false, null);
				}
				
				// Handle vectored properties
				formatVectoredPropertyAsXML(pWriter, property);
				
			}
		}
		pWriter.endElement(pTask.getTaskType());

		// Format sub tasks if provided...
		for (Task subtask : pTask.getSubTasks())
		{
			if (subtask instanceof CoreTask)
			{
				CoreTask coreSubtask = (CoreTask) subtask;
				// Recursion: each sub task's own sub tasks are written the same way.
				formatTask(pWriter, pExportContext, coreSubtask);
			}
		}
	}

	/**
	 * This function formats task to XML for vector property.
	 * 
	 * @param pWriter
	 *            - works as XML writer.
	 * @param pProperty
	 *            - is an input paramater and represents property of an element.
	 * 
	 * */
	@SuppressWarnings("unchecked")
	protected void formatVectoredPropertyAsXML(WorkflowSyntaxWriter pWriter, Property pProperty) throws WorkflowWriterException
	{

		// Assumes the value of a vectored property holds a Vector of PropertyValue; any other type
		// fails the cast.
		if (pProperty != null && pProperty.isVectoredProperty())
		{
			final Vector<PropertyValue> propValues = (Vector<PropertyValue>) pProperty.getValue().getValue();
			for (PropertyValue value : propValues)
			{
				// One empty element per entry, each carrying its own "value" attribute.
				pWriter.emptyElement(getPropertyAttributeId(pProperty));
				pWriter.addAttribute("value", encodePropertyValue(pProperty, value));
			}
		}
	}

	/**
	 * This function perform property check as per the requested conditions and
	 * returns result in boolean format.
	 * 
	 * @param pProperty
	 *            'pProperty' indicate the property of the element , used to
	 *            check a conditions, if it satisfy then property is valid.
	 * 
	 * */
	private boolean isValidProperty(Property pProperty)
	{
		// Vectored and composite properties are left out of both passes; vectored ones are handled
		// separately.
		return pProperty != null && !pProperty.hasAttribute(Property.Attrs.EXCLUDE_FROM_SAVE_FILE)
		&& !pProperty.isVectoredProperty() && !pProperty.hasAttribute(Property.Attrs.IS_COMPOSITE_PROPERTY);
	}

	/**
	 * Indicates whether the property is lockable or not. Returns true if
	 * lockable, else returns false.
	 * 
	 * @param pProperty
	 *            Property indicates the property of the element, 'pProperty'
	 *            passed to check.
	 * 
	 */
	private boolean isLockable(Property pProperty)
	{
		return pProperty.hasAttribute(Property.Attrs.IS_LOCKABLE);
	}

	/*
	 * (non-Javadoc)
	 * @see com.dranotia.es.wfb.export.task.XMLTaskFormatter#encodePropertyValue(com.dranotia.es.wfb.model.properties.Property, com.dranotia.es.wfb.model.properties.PropertyValue)
	 */
	@Override
	protected String encodePropertyValue(Property pProperty, PropertyValue pValue)
	{
		return encodeUTF8(pProperty, pValue);
	}

	@Override
	protected String getPropertyAttributeId(Property property)
	{
		// Uses the raw property id, not an export name, as the element or attribute name.
		return property.getId();
	}
	private final WBLogger _logger = WBLogger.getInstance(SaveFileTaskFormatter.class);
}
