package com.dranotia.es.wfb.model.tasks;

/**
 * Callbacks from the graph model to the UI layer, identified by task name.
 */
public interface TaskListener {
	
	/**
	 * Fired when a new task has been created and added to the graph model.
	 * 
	 * @param taskName
	 */
	public void taskCreated(String taskName);
	
	/**
	 * Selects the named task and notifies listeners.
	 * @param taskName
	 */
	public void taskSelected(String taskName);

	/**
	 * Fired when a task has been removed from the graph model.
	 * 
	 * @param taskName
	 */
	public void taskRemoved(String taskName);
	
	
	/**
	 * Fired when a workflow has been created and added to the graph model.
	 */
	public void workflowCreated();
	
	/**
	 * Fired when something has occurred to require the UI layer to rebuild its branches.
	 */
	public void workflowRefresh();

	/**
	 * Sent when this task has been renamed.
	 */
	public void taskRenamed(String oldTaskName);
}
