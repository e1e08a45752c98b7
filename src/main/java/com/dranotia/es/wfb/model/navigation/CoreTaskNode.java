/*
 * Holds one task in a navigation graph and hands its outgoing paths, conditionals and source
 * variable to a NodeNavigator that the node owns. Each node links back to its parent through its
 * incoming path, and it owns an embedded path whose next node starts a nested flow. Linear
 * TaskFlows are built by following single paths forward from a node. Validation rebuilds a
 * per-node error list from the task, the embedded flow, the navigator and, for multi-exit nodes,
 * each outgoing flow. Because child nodes validate themselves in the same way, errors gather
 * recursively up the graph.
 */
package com.dranotia.es.wfb.model.navigation;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.navigation.paths.PathFactory;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * An implementation of TaskNode.
 */
public class CoreTaskNode implements TaskNode
{
  /**
   * The field initializer has already built _nodeNavigator with this node before the body runs, so
   * the navigator is created before _nodeId is assigned.
   */
  public CoreTaskNode(String nodeId)
  {
    _nodeId = nodeId;
    // The embedded path id is "embedded" plus the node id, so node "7" gets path "embedded7".
    _embeddedPath = PathFactory.getInstance().createEmbeddedPath("embedded" + nodeId);
    _embeddedPath.setParentNode(this);
  }

  //------------------------------------------------------
  //TASK NODE INTERFACE IMPLEMENTATION
  //------------------------------------------------------
  @Override
  public Task getTask()
  {
    return _task;
  }

  @Override
  public void addTask(Task task)
  {
    _task = task;
    // Sets the task's back-reference to this node, so a null task throws NullPointerException
    // here.
    _task.setTaskNode(this);
  }

  @Override
  public String getTaskNodeId()
  {
    return _nodeId;
  }

  @Override
  public TaskNode getParent()
  {
    // The parent is the node that owns the path leading into this one, and a root node with no
    // incoming path has no parent.
    if (_incomingPath != null)
      return _incomingPath.getParentNode();
    return null;
  }

  @Override
  public void setDefaultChildNode(TaskNode node) throws NavigatorConfigurationException
  {
    // A null node does not clear the default path's target: it removes the default path itself.
    if (node != null)
      _nodeNavigator.getDefaultPath().setNextNode(node);
    else
      removeDefaultPath();
  }

  @Override
  public TaskNode getDefaultChildNode()
  {
    Path path = getDefaultPath();
    if (path != null)
      return path.getNextNode();
    return null;
  }

  @Override
  public Path getDefaultPath()
  {
    return _nodeNavigator.getDefaultPath();
  }

  @Override
  public void removeDefaultPath()
  {
    _nodeNavigator.removeDefaultPath();
  }

  @Override
  public Collection<Path> getAllPaths()
  {
    return _nodeNavigator.getAllPaths();
  }

  @Override
  public Collection<Path> getConditionalPaths()
  {
    return _nodeNavigator.getConditionalPaths();
  }

  @Override
  public Path getPath(String pathId)
  {
    return _nodeNavigator.getPath(pathId);
  }

  @Override
  public void addPath(Path path) throws NavigatorConfigurationException
  {
    _nodeNavigator.addPath(path);
  }

  @Override
  public void removePath(String pathId)
  {
    _nodeNavigator.removePath(pathId);
  }

  @Override
  public void removePath(Path path)
  {
    _nodeNavigator.removePath(path);
  }

  @Override
  public Path getIncomingPath()
  {
    return _incomingPath;
  }

  @Override
  public void setIncomingPath(Path path)
  {
    _incomingPath = path;
  }

  @Override
  public void addConditionalToPath(Conditional conditional, Path path) throws NavigatorConfigurationException
  {
    _nodeNavigator.addConditionalToPath(conditional, path);
  }

  @Override
  public void removeConditionalFromPath(Conditional conditional, Path path) throws NavigatorConfigurationException
  {
    _nodeNavigator.removeConditionalFromPath(conditional, path);
  }

  @Override
  public void setNavigatorSourceVariable(Variable variable) throws NavigatorConfigurationException
  {
    _nodeNavigator.setNavigationSourceVariable(variable);
  }

  @Override
  public Variable getNavigatorSourceVariable()
  {
    return _nodeNavigator.getNavigationSourceVariable();
  }

  @Override
  public NodeNavigator.NAVIGATION_TYPE getNavigationType()
  {
    return _nodeNavigator.getNavigationType();
  }

  @Override
  public int getChildCount()
  {
    // Counts every path the navigator reports, whether or not it has a next node.
    return getAllPaths().size();
  }

  @Override
  public void setVisited(boolean b)
  {
    _visited = b;
  }

  @Override
  public boolean getVisited()
  {
    return _visited;
  }

  @Override
  public Collection<Conditional> getConditionals()
  {
    return _nodeNavigator.getConditionals();
  }

  @Override
  public void refreshSourceConditionals()
  {
    _nodeNavigator.refreshSourceConditionals();
  }

  //------------------------------------------------------------------
  //TaskFlow-Specific Operations
  //------------------------------------------------------------------

  /**
   * <p/>
   * From this TaskNode, build representations of the subsequent Workflows to which this node may lead by
   * examining the navigation type of this node. <ul><li>If the navigation type is not multi-exit, the
   * subsequent taskflow is constructed starting at this node and following its single path forward until a
   * node with no path or more than one path is encountered.</li> <li>If the navigation type is a
   * multi-exit type, then each path is treated as a Workflow starting at its next node, and that Workflow
   * is built as described above.</li></ul>
   *
   * @return A collection of TaskFlows
   */
  @Override
  public Collection<TaskFlow> getTaskFlows()
  {
    List<TaskFlow> flows = Lists.newArrayList();
    // In a multi-exit node, each path gives its own flow that starts at the path's next node and
    // carries the path's user label, so this node is not part of those flows.
    if (_nodeNavigator.getNavigationType().isMultiExit())
    {
      for (Path path : getAllPaths())
        flows.add(new TaskFlow(buildLinearFlowNodeListFromRoot(path.getNextNode()), path.getUserLabel()));
    }
    else
    {
      // Otherwise a single unlabeled flow starts with this node itself.
      flows.add(new TaskFlow(buildLinearFlowNodeListFromRoot(this), ""));
    }

    return flows;
  }


  /**
   * Builds a linear list of TaskNodes followed from the given TaskNode
   */
  private List<TaskNode> buildLinearFlowNodeListFromRoot(TaskNode source)
  {
    List<TaskNode> nodes = Lists.newArrayList();
    addNodeToFlow(source, nodes);
    return nodes;
  }

  private void addNodeToFlow(TaskNode node, List<TaskNode> nodes)
  {
    // A path with no next node ends the flow.
    if (node == null)
      return;
    nodes.add(node);
    Collection<Path> paths = node.getAllPaths();
    // The flow goes on only through a node with exactly one path, so a node with zero or several
    // paths is the last entry. For A→B→C where C has two paths, the list is [A, B, C].
    if (paths.size() == 1)
      addNodeToFlow(Iterables.getOnlyElement(paths).getNextNode(), nodes);
  }

  @Override
  public Path getEmbeddedPath()
  {
    return _embeddedPath;
  }

  /**
   * <p>The embedded TaskFlow of a TaskNode starts at its embedded Path&apos;s nextNode.  This method builds
   * the linear TaskFlow that starts at that node, whatever that node&apos;s navigation type.</p>
   *
   * @return The embedded TaskFlow, or null if the embedded Path has no next node.
   */
  @Override
  public TaskFlow getEmbeddedTaskFlow()
  {
    // The flow always includes the next node itself, even when that node is multi-exit.
    if (_embeddedPath.getNextNode() != null)
      return new TaskFlow(buildLinearFlowNodeListFromRoot(_embeddedPath.getNextNode()), "");
    else
      return null;
  }

  @Override
  public void setWrapperTaskNode(TaskNode wrapperTaskNode)
  {
    _wrapperTaskNode = wrapperTaskNode;
  }

  @Override
  public TaskNode getWrapperTaskNode()
  {
    return _wrapperTaskNode;
  }

  @Override
  public boolean equals(Object o)
  {
    // Equality uses only the node id and the task, so two nodes with the same id and task are
    // equal even when their paths differ.
    if (this == o)
      return true;
    if (!(o instanceof CoreTaskNode))
      return false;
    CoreTaskNode that = (CoreTaskNode) o;
    if (_nodeId != null
        ? !_nodeId.equals(that._nodeId)
        : that._nodeId != null)
      return false;
    if (_task != null
        ? !_task.equals(that._task)
        : that._task
          != null)
      return false;
    return true;
  }

  @Override
  public int hashCode()
  {
    int result = _task != null
        ? _task.hashCode()
        : 0;
    // Uses the same two fields as equals, so equal nodes always hash alike: 31 times the task hash
    // plus the id hash.
    result = 31 * result
        + (_nodeId != null
        ? _nodeId.hashCode()
        : 0);
    return result;
  }

  @Override
  public Set<Variable> getAvailableVariables() throws WorkflowException
  {
    final Set<Variable> variables = Sets.newHashSet();

    // For each node the traversal visits, the adapter collects the variables of its task and of
    // that task's direct subtasks.
    TaskGraphTraversalService traversalService = TaskGraphTraversalService.getServiceForAdapter(new TaskGraphTraversalAdapter()
        {
          @Override
          public void processTaskNode(TaskNode node) throws WorkflowException
          {
            Task task = node.getTask();
            variables.addAll(task.getAllVariables());
            for (Task subTask : task.getSubTasks())
              variables.addAll(subTask.getAllVariables());
          }
        });

    Path pathToUse = getIncomingPath();
    // A node inside an embedded flow starts from its wrapper's incoming path, so the variables
    // come from the wrapper's ancestors.
    if (getWrapperTaskNode() != null)
      pathToUse = getWrapperTaskNode().getIncomingPath();
    traversalService.traverseGraphToTop(pathToUse, true);
    return variables;
  }

  //------------------------------------------------------------------
  //Validation
  //------------------------------------------------------------------

  @Override
  public Collection<ValidationError> validate()
  {
    // Clearing first means each call replaces the previous results instead of adding to them.
    _validationErrors.clear();
    validateTask();
    validateEmbeddedTasks();
    validateNavigator();
    // The order fixes where errors appear in the result: task, embedded flow, navigator, then the
    // flows that follow.
    validateSubsequentTaskFlows();
    return getValidationErrors();
  }

  @Override
  public boolean hasValidationErrors()
  {
    return !_validationErrors.isEmpty();
  }

  @Override
  public Collection<ValidationError> getValidationErrors()
  {
    // This is a read-only view of the live list, so a later validate call changes what an earlier
    // caller holds.
    return Collections.unmodifiableCollection(_validationErrors);
  }

  private void validateTask()
  {
    if (_task != null)
      _validationErrors.addAll(_task.validate());
  }

  private void validateEmbeddedTasks()
  {
    validateSingleTaskFlow(getEmbeddedTaskFlow());
  }

  private void validateSingleTaskFlow(TaskFlow taskFlow)
  {
    if (taskFlow != null)
    {
      for (TaskNode taskNode : taskFlow.getNodes())
      {
        // Each node's validate call rebuilds that node's own list, which already holds the errors
        // of its embedded and multi-exit flows.
        _validationErrors.addAll(taskNode.validate());
      }
    }
  }

  private void validateNavigator()
  {
    if (_nodeNavigator != null)
      _validationErrors.addAll(_nodeNavigator.validate());
  }

  private void validateSubsequentTaskFlows()
  {
    // Only multi-exit nodes validate their downstream flows here; a single-exit node leaves its
    // following nodes out of this check.
    if (getNavigationType().isMultiExit())
    {
      for (TaskFlow taskFlow : getTaskFlows())
        validateSingleTaskFlow(taskFlow);
    }
  }

  @Override
  public String toString()
  {
    // Requires a task; with none this throws NullPointerException.
    return _task.getUserLabel() + " TaskNode";
  }

  private Task _task;
  private Path _incomingPath;
  /**
   * A mark for graph traversals; this class only stores it.
   */
  private boolean _visited = false;
  private final String _nodeId;
  private final NodeNavigator _nodeNavigator = new NodeNavigator(this);
  private final Path _embeddedPath;
  /**
   * The node whose embedded path leads into this node's flow; getAvailableVariables walks upward
   * from that node instead of this one.
   */
  private TaskNode _wrapperTaskNode;
  private final List<ValidationError> _validationErrors = Lists.newArrayList();
}
