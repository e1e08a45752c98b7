package com.dranotia.es.wfb.model.properties;

/**
 * Implementations of this interface perform validation on a Property. Validator is designated in the properties
 * definitions file and referenced in the Property instances.
 */
public interface PropertyValidator
{
    /**
     * interface method to validate a property
     * 
     * @param property
     *            the property to validate
     * @return the validation error for the property
     */
    public PropertyValueError validate(Property property);
}
