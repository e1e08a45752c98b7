/*
 * Walks a task graph and passes each visited node to a single adapter. Downward walks process
 * every node of a flow in order, then recurse into the flows that follow the flow's last node. The
 * upward walk follows incoming paths from a node back toward the top.
 */
package com.dranotia.es.wfb.model.navigation;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TaskGraphTraversalService
{
	public static TaskGraphTraversalService getServiceForAdapter(TaskGraphTraversalAdapter adapter)
	{
		return new TaskGraphTraversalService(adapter);
	}
	
	private TaskGraphTraversalService (TaskGraphTraversalAdapter adapter)
	{
		_adapter = adapter;
	}
	
	private final TaskGraphTraversalAdapter _adapter;
	
	public void traverseGraphFromNode (TaskNode startingNode) throws WorkflowException
	{
		if (startingNode == null)
		{
			return;
		}
		
		// The start node itself goes to the adapter here only when its type is multi-exit. Nodes
		// inside its flows are processed by traverseTaskFlow.
		if (startingNode.getNavigationType().isMultiExit())
		{
			processNode(startingNode);
		}
		
		for (TaskFlow taskFlow : startingNode.getTaskFlows())
		{
			traverseTaskFlow(taskFlow);
		}
	}
	
	public void traverseGraphFromFlow (TaskFlow startingFlow) throws WorkflowException
	{
		traverseTaskFlow(startingFlow);
	}
	
	private void traverseTaskFlow (TaskFlow taskFlow) throws WorkflowException
	{
		for (TaskNode node : taskFlow.getNodes())
		{
			processNode(node);
		}
		
		for (TaskFlow flow : taskFlow.getSubsequentTaskFlows())
		{
			traverseTaskFlow(flow);
		}
	}
	
	private void processNode (TaskNode node) throws WorkflowException
	{
		_adapter.processTaskNode(node);
	}
	
	public void traverseGraphToTop (Path pathToStartingNode, boolean includeEmbeddedTasks) throws WorkflowException
	{
		// Holds the ids of paths already crossed. Only embedded paths are checked against this
		// set, so each embedded flow is processed at most once per walk.
		Set<String> visitedPathIds = Sets.newHashSet();
		Path currentPath = pathToStartingNode;
		
		while (currentPath != null)
		{
			visitedPathIds.add(currentPath.getId());
			TaskNode currentTaskNode = currentPath.getParentNode();
			
			if (includeEmbeddedTasks)
			{
				processEmbeddedNodes(currentTaskNode, visitedPathIds);
			}
			processNode(currentTaskNode);
			
			// The loop ends when a node's getIncomingPath returns null.
			currentPath = currentTaskNode.getIncomingPath();
		}
	}
	
	private void processEmbeddedNodes (TaskNode node, Set<String> visitedPathIds) throws WorkflowException
	{
		TaskFlow flow = node.getEmbeddedTaskFlow();
		
		if (flow != null && !visitedPathIds.contains(node.getEmbeddedPath().getId()))
		{
			visitedPathIds.add(node.getEmbeddedPath().getId());
			
			// Works on a copy so the flow's unmodifiable list is untouched. The nodes are reversed
			// so they are processed last to first, in keeping with the upward direction, before
			// the node that wraps them.
			List<TaskNode> nodes = Lists.newArrayList(flow.getNodes());
			Collections.reverse(nodes);
			
			for (TaskNode taskNode : nodes)
			{
				processNode(taskNode);
			}
		}
	}
}
