package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;

/**
 * Class used to describe invalid property values or other conditions that lead to invalid Task or PropertyValue
 * contents.
 */
public class PropertyValueError extends ValidationError
{
    /**
     * Codes double as indexes into ecMap in toString, so they must stay between 0 and 3.
     */
    public static final int REQUIRED_VALUE_NOT_SET = 1;

    public static final int INCORRECT_VALUE_SET = 2;

    public static final int OTHER_VALUE_ERROR = 3;

    private Property _property;

    private String _msgId;

    private int _errorCode;

    /**
     * Return the property whose value is in error.
     * 
     * @return Property that has an error
     */
    public Property getProperty()
    {
        return _property;
    }

    /**
     * @return String id of the error message
     */
    @Override
    public String getMsgId()
    {
        return _msgId;
    }

    /**
     * @return integer indicating the type of error
     */
    @Override
    public int getErrorCode()
    {
        return _errorCode;
    }

    @Override
    public ValidationErrorType getType()
    {
        return ValidationErrorType.PROPERTY_VALUE_ERROR;
    }

    /**
     * Constructs an object representing a property with an invalid value.
     * 
     * @param property
     * @param errorCode
     * @param msgId localization id to be used to extract error message
     */
    public PropertyValueError(Property property, int errorCode, String msgId)
    {
        _property = property;
        _msgId = msgId;
        _errorCode = errorCode;
    }

    /**
     * Index 0 is a placeholder so that codes 1 to 3 index their text directly. For example, code 2
     * prints "invalid value set".
     */
    private final String ecMap[] =
        { "Not used", "required value not set", "invalid value set", "unknown error" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    @Override
    public String getSourceLabel()
    {
        // Example: a property "x" of a task labelled "Scan" under a parent labelled "Flow" gives
        // "Flow.Scan." followed by the text for "property.x.label".
        StringBuilder label = new StringBuilder();
        Task task = _property.getTask();
        // CORE is used when there is no task, so the label comes from the "property.<id>.label"
        // key.
        Task.TaskClassification classification = Task.TaskClassification.CORE;

        // Generate the UI label. If it is a task, get the parent task if it exists and get the property label.
        if (task != null)
        {
            classification = task.getTaskClassification();
            
            Task parentTask = task.getParentTask();
            if (parentTask != null)
            {
                label.append(parentTask.getUserLabel()).append("."); //$NON-NLS-1$
            }

            // Get the label based on the task's user label
            if (classification == Task.TaskClassification.SYSTEM)
            {
                // System tasks show the workflow-properties label instead of their own user label.
                label.append(Messages.getString("panel.workflowProperties.label")).append("."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                label.append(task.getUserLabel()).append("."); //$NON-NLS-1$
            }
        }

        // Get the property label and add it. If the task is a system task, get the label based on the
        // property key.
        if (classification == Task.TaskClassification.SYSTEM)
        {
            // System-task properties use the "solution.<id>" key instead.
            label.append(Messages.getString("solution." + _property.getId())); //$NON-NLS-1$
        }
        else
        {
            label.append(Messages.getString("property." + _property.getId() + ".label")); //$NON-NLS-1$
        }

        return label.toString();
    }

    @Override
    public String getCause()
    {
        // The message id doubles as the localization key.
        return Messages.getString(this.getMsgId());
    }

    public String toString()
    {
        if (null != _msgId)
        {
            return "Property " + _property.getId() + " error " + ecMap[_errorCode] + ":" + _msgId; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        else
        {
            return "Property " + _property.getId() + " error " + ecMap[_errorCode]; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
