/*
 * Requires a multi-destination scan task to have at least one subtask, reporting the absence on
 * its destinations property.
 */
package com.dranotia.es.wfb.model.tasks.mediators;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.TaskMediator;

import java.util.List;
import java.util.Vector;

public class ScanToMultiMediator implements TaskMediator {

    @Override
    public List<PropertyValueError> check(Task task) {
        Vector<PropertyValueError> valueErrors = new Vector<PropertyValueError>();
        Task[] subtasks = task.getSubTasks();
        // No subtasks means no destinations, which is reported as one error.
        if (subtasks.length < 1) {
            Property p = task.getProperty("destinations");
            valueErrors.add(new PropertyValueError(p, 3, "validation.ScanToMulti.noDestinations"));
        }
        // Unlike the single-destination mediators here, this returns an empty Vector rather than
        // null when the task is valid.
        return valueErrors;
    }

}
