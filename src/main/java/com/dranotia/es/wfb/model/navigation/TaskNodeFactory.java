package com.dranotia.es.wfb.model.navigation;

/**
 * Allows for clients to obtain an object that implements the TaskNode contract
 * without knowing or needing to know what actual class is being used.
 */
public class TaskNodeFactory
{
	public static TaskNodeFactory getInstance()
	{
		return _instance;
	}
	
	private static final TaskNodeFactory _instance = new TaskNodeFactory();
	
	private TaskNodeFactory()
	{
		// Singleton
	}
	
	public TaskNode createTaskNode (String nodeId)
	{
		return new CoreTaskNode(nodeId);
	}
}
