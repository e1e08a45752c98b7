package com.dranotia.es.wfb.model.tasks;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.PropertyValueError;

import java.util.List;

/**
 * We use a mediator pattern to ensure complex rules work on top of many interacting
 * rules.  For example, canBefollowedBy, isTaskMisconfigured, validate, etc. all need to
 * work at the same time.
 */
public interface TaskMediator {
	/**
	 * Returns the property errors found for the task, as combined across the interacting rules.
	 */
	public List<PropertyValueError> check(Task task);
}
