/*
 * Checks that a Selection Prompt used as a branch source has two boolean properties set as
 * required. The check method runs one rule per property through checkBooleanProperty and
 * concatenates the returned lists, so the result holds zero, one or two errors, in rule order.
 */
package com.dranotia.es.wfb.model.tasks;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;

import java.util.Collection;
import java.util.List;

/**
 * Mediator to check attributes on a Selection Prompt when used for branching.
 *
 */
public class SelectionPromptBranchSourceMediator implements TaskMediator
{
    @Override
    public List<PropertyValueError> check(Task task)
    {
        List<PropertyValueError> errorList = Lists.newArrayList();
        
        // Both rules always run, so a single call reports every failed rule instead of stopping at
        // the first.
        errorList.addAll(checkBooleanProperty(task, "SelectionPrompt.allowMulti", false, "branch.source.required.false"));
        errorList.addAll(checkBooleanProperty(task, "forceSelect", true, "branch.source.required.true"));
        
        return errorList;
    }
    
    /**
     * Returns an empty list, never null, when the property is absent, not a BooleanPropertyValue,
     * or already equal to expected. For example, forceSelect set to false against expected true
     * yields one error with id branch.source.required.true.
     */
    private Collection<PropertyValueError> checkBooleanProperty(Task task, String propertyId, boolean expected, String errorId)
    {
        List<PropertyValueError> list = Lists.newArrayList();
        
        Property property = task.getProperty(propertyId);
        if (property != null)
        {
            PropertyValue value = property.getValue();
            if (value instanceof BooleanPropertyValue)
            {
                BooleanPropertyValue booleanValue = (BooleanPropertyValue) value;
                if (expected != booleanValue.getValueAsBoolean()) 
                {
                    list.add(new PropertyValueError(property, 2, errorId));
                }
            }
        }
        
        return list;
    }
}
