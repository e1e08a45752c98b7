package com.dranotia.es.wfb.model.tasks;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;

/**
 * Branch task supports the branching construct
 */
public class BranchTask  extends CoreTask 
{
	@Override
	public Task.TaskClassification getTaskClassification() 
	{		
		return Task.TaskClassification.BRANCH;
	}
	
	/**
	 * No task can follow a branch task in a workflow
	 */
	@Override
	public boolean canBeFollowedBy(Task task) 
	{
		// A branch ends its path, so nothing can follow it.
		return false;
	}

	@Override
	public boolean canBePrecededBy(Task task) 
	{
		TaskNode taskNode = task.getTaskNode();
		// Also allowed when the predecessor's node has no default child yet, even if that task
		// rejects the branch as its follower.
		return task.canBeFollowedBy(this) || ((taskNode != null) && (taskNode.getDefaultChildNode() == null));
	}

	@Override
	public boolean canContain(Task task) 
	{
		// A branch can contain any task except one equal to itself.
		return !equals(task);
	}
}
