/*
 * Pairs a required event kind with an optional related object. The one-argument constructor leaves
 * relatedObject null, and a null type throws NullPointerException.
 */
package com.dranotia.es.wfb.model.tasks;

public class TaskEvent {
	
	public static enum Type {
		TASK_RENAMED,
		PROPERTY_CHANGED,
		VARIABLE_ADDED,
		BAD_VARIABLE_REFERENCE,
		PROPERTY_VALUE_ERROR,
		SUBTASK_ADDED
	}
	
	public Object relatedObject;
	public TaskEvent.Type type;
	
	public TaskEvent(TaskEvent.Type type, Object relatedObject) {
		if(type == null)
			throw new NullPointerException("type cannot be null");
		this.type = type;
		this.relatedObject = relatedObject;
	}
	
	public TaskEvent(TaskEvent.Type type) {
		this(type, null);
	}
}
