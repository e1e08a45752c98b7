package com.dranotia.es.wfb.model.properties.validators;

/**
 * Variant of email validator that only accepts one address
 */
public class SingleEmailAddressValidator extends EmailAddressValidator
{

    public SingleEmailAddressValidator()
    {
        // A limit of one address gives the max1Address message when the limit is exceeded.
        super(1);
    }

}
