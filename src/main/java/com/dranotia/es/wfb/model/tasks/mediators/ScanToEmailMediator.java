/*
 * Requires a scan-to-email task either to name a recipient in ScanToEmail.to or to have its showUi
 * flag true. If neither holds, one error is reported on the recipient property. Null is returned
 * when the task is valid.
 */
package com.dranotia.es.wfb.model.tasks.mediators;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.TaskMediator;

import java.util.List;
import java.util.Vector;

public class ScanToEmailMediator implements TaskMediator {

    @Override
    public List<PropertyValueError> check(Task task) {

        Vector<PropertyValueError> valueErrors = new Vector<PropertyValueError>();

        // Applications with a show user interface option are not required to
        // have a to email address
        Property emailToProperty = task.getProperty("ScanToEmail.to");
        PropertyValue emailToVal = emailToProperty.getValue();
        // The recipient counts as set only if its string form is non-empty and it is not the box
        // default; the default check overrides a non-empty string.
        boolean emailToIsSet = emailToVal.toString().length() > 0;
        if (emailToVal.isBoxDefault()) emailToIsSet = false;

        boolean showUiIsSet = false;
        Property showUiProperty = task.getProperty("showUi");
        // A missing showUi property, or one whose value is not a BooleanPropertyValue, leaves
        // showUiIsSet false, so the recipient becomes mandatory.
        if (null != showUiProperty) {
            PropertyValue showUiVal = showUiProperty.getValue();
            if (showUiVal instanceof BooleanPropertyValue) {
                BooleanPropertyValue boolVal = (BooleanPropertyValue) showUiVal;
                showUiIsSet = boolVal.getValueAsBoolean();
            }
        }

        // Both conditions must fail for an error; for example, an empty recipient with showUi true
        // passes.
        if (!emailToIsSet && !showUiIsSet) {
            valueErrors.add(new PropertyValueError(emailToProperty, 2,
                    "validation.scanToEmail.emailToNotSet"));
        }

        // Null, not an empty list, signals no errors.
        return (valueErrors.size() == 0) ? null : valueErrors;

    }

}
