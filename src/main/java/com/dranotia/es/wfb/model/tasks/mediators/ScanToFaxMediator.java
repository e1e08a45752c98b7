/*
 * Requires a scan-to-fax task either to have a fax number in toFax or to have showUi set to true.
 * Otherwise it reports a single error against the fax number property and returns it in a list.
 * Null is returned when nothing is wrong.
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

public class ScanToFaxMediator implements TaskMediator {

    @Override
    public List<PropertyValueError> check(Task task) {

        Vector<PropertyValueError> valueErrors = new Vector<PropertyValueError>();

        // Applications with a show user interface option are not required to
        // have a fax number
        Property faxNumberProperty = task.getProperty("toFax");
        PropertyValue faxNumberVal = faxNumberProperty.getValue();
        // A fax number is treated as present only when its text is non-empty and the value is not
        // the box default.
        boolean faxNumberIsSet = faxNumberVal.toString().length() > 0;
        if (faxNumberVal.isBoxDefault())
            faxNumberIsSet = false;

        boolean showUiIsSet = false;
        Property showUiProperty = task.getProperty("showUi");
        // showUi is optional; when it is absent or holds a non-boolean value, the fax number is
        // required.
        if (null != showUiProperty) {
            PropertyValue showUiVal = showUiProperty.getValue();
            if (showUiVal instanceof BooleanPropertyValue) {
                BooleanPropertyValue boolVal = (BooleanPropertyValue) showUiVal;
                showUiIsSet = boolVal.getValueAsBoolean();
            }
        }

        // For example, a box-default fax number with showUi false yields the faxNumberNotSet
        // error.
        if (!faxNumberIsSet && !showUiIsSet) {
            valueErrors.add(new PropertyValueError(faxNumberProperty, 2,
                    "validation.scanToFax.faxNumberNotSet"));
        }

        // A valid task yields null rather than an empty Vector.
        return (valueErrors.size() == 0) ? null : valueErrors;

    }

}
