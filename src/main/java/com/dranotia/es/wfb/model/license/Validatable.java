/*
 * Contract for objects that check themselves and report the resulting validation errors.
 */
package com.dranotia.es.wfb.model.license;

import com.dranotia.es.wfb.model.ValidationError;

import java.util.Collection;

public interface Validatable {
    Collection<ValidationError> validate();

    boolean hasValidationErrors();

    Collection<ValidationError> getValidationErrors();
}
