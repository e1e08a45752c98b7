/*
 * Holds an ordered run of task nodes under a label. The flows that follow it come from its last
 * node's task flows, except when the list is empty or that node's navigation type is END; then
 * none follow.
 */
package com.dranotia.es.wfb.model.navigation;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TaskFlow
{
	public TaskFlow (List<TaskNode> nodes, String flowLabel)
	{
		_nodes = nodes;
		_flowLabel = flowLabel;
	}
	
	private final List<TaskNode> _nodes;
	
	private final String _flowLabel;
	
	public List<TaskNode> getNodes()
	{
		return Collections.unmodifiableList(_nodes);
	}
	
	public Collection<TaskFlow> getSubsequentTaskFlows()
	{
		if (!_nodes.isEmpty())
		{
			TaskNode lastNode = Iterables.getLast(_nodes);

			if (lastNode != null && lastNode.getNavigationType() != NodeNavigator.NAVIGATION_TYPE.END)
			{
				return lastNode.getTaskFlows();
			}
		}
		
		return Collections.emptyList();
	}
	
	public String getFlowLabel()
	{
		return _flowLabel;
	}
}
