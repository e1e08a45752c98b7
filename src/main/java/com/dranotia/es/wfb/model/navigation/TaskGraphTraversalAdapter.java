/*
 * Callback that a graph traversal runs on each visited node.
 */
package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.model.tasks.WorkflowException;

public interface TaskGraphTraversalAdapter
{
	public void processTaskNode (TaskNode node) throws WorkflowException;
}
