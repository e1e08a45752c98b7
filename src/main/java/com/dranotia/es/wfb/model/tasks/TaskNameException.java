package com.dranotia.es.wfb.model.tasks;

/**
 * Exception Class that holds invalid task name
 *
 */
public class TaskNameException extends Exception {

	/**
	 * Carries only a message describing the invalid task name.
	 */
	private static final long serialVersionUID = 1L;

	public TaskNameException(String exceptionText) {
		super(exceptionText);
	}
}
