/*
 * Contract for a node in the task graph. A node wraps a task, owns a default path and conditional
 * paths to child nodes, records the path it was reached by, and may hold an embedded flow of
 * nodes. Navigation type, conditionals and task flows all come from this path setup, and traversal
 * code moves through the graph only by these methods.
 */
package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.license.Validatable;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Set;

public interface TaskNode extends Validatable
{
	public Task getTask();
	
	public void addTask (Task task);
	
	public void setDefaultChildNode (TaskNode defaultChildNode) throws NavigatorConfigurationException;
	
	public Path getDefaultPath();
	
	public TaskNode getDefaultChildNode();
	
	public void removeDefaultPath();
	
	public void setNavigatorSourceVariable (Variable variable) throws NavigatorConfigurationException;
	
	public Variable getNavigatorSourceVariable();
	
	public TaskNode getParent();
	
	public Collection<Path> getAllPaths();
	
	public Collection<Path> getConditionalPaths();
	
	public Path getPath (String pathId);
	
	public void addPath (Path path) throws NavigatorConfigurationException;
	
	public void removePath (String pathId);
	
	public void removePath (Path path);
	
	/**
	 * Link back toward the parent. Upward traversal follows it until it returns null.
	 */
	public Path getIncomingPath();
	
	public void setIncomingPath (Path incomingPath);
	
	public void addConditionalToPath (Conditional conditional, Path desiredPath) throws NavigatorConfigurationException;
	
	public void removeConditionalFromPath (Conditional conditional, Path desiredPath) throws NavigatorConfigurationException;
	
	public NodeNavigator.NAVIGATION_TYPE getNavigationType();

	public int getChildCount();
	
	public void setVisited (boolean isVisited);
	
	public boolean getVisited();
	
	public Collection<Conditional> getConditionals();
	
	public void refreshSourceConditionals();
	
	/**
	 * TaskFlow calls this on a flow's last node to find the flows that follow. TaskGraph expects
	 * the root to give at most one flow.
	 */
	public Collection<TaskFlow> getTaskFlows();
	
	public String getTaskNodeId();

	@Override
	public String toString();
	
	public Path getEmbeddedPath();
	
	public TaskFlow getEmbeddedTaskFlow();
	
	public void setWrapperTaskNode(TaskNode wrappingNode);
	
	public TaskNode getWrapperTaskNode();
	
	/**
	 * Can throw WorkflowException. NodeNavigator catches it while checking that its source
	 * variable is among these.
	 */
	public Set<Variable> getAvailableVariables() throws WorkflowException;
}
