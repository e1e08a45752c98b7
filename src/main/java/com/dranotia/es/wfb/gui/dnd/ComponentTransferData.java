/*
 * Holds one dragged component's action, task id, task type and task classification, which
 * ComponentTransfer writes into drag bytes and reads back.
 */
package com.dranotia.es.wfb.gui.dnd;

import com.dranotia.es.wfb.model.Task;

/**
 * This class is used as a temporary storage during UI drag operations.
 *
 */
public class ComponentTransferData
{
	private int _action;
	private String _taskId;
	private String _taskType;
	private Task.TaskClassification _taskClassification;

	public int getAction()
	{
		return _action;
	}

	public String getTaskId()
	{
		// A missing id reads as an empty string, so serializing it writes a zero-length id instead
		// of failing on null.
		return _taskId != null ? _taskId : "";
	}

	public String getTaskType()
	{
		return _taskType;
	}
	
	public void setAction(int action)
	{
		_action = action;
	}

	public void setTaskId(String taskId)
	{
		_taskId = taskId;
	}

	public void setTaskType(String taskType)
	{
		_taskType = taskType;
	}
	
	public Task.TaskClassification getTaskClassification()
	{
		return _taskClassification;
	}

	public void setTaskClassification(Task.TaskClassification taskClassification)
	{
		_taskClassification = taskClassification;
	}
}
