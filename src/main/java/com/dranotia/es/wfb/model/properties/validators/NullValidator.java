package com.dranotia.es.wfb.model.properties.validators;

import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValidator;
import com.dranotia.es.wfb.model.properties.PropertyValueError;

/**
 * Utility class that never returns an error.
 * 
 * Used when you need the validator but don't want any actual validation performed.
 * 
 */
public class NullValidator implements PropertyValidator
{
    /**
     * Always returns null, so no error is ever reported.
     */
    @Override
    public PropertyValueError validate(Property p)
    {
        return null;
    }
}
