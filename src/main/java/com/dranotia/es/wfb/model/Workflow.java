/*
 * Holds an editable workflow: a task graph whose root node carries a system task with the fixed id
 * "system", a registry of top-level tasks, a registry of user labels and an id service. The system
 * task has to exist before the platform can be set or read, because the platform is kept as that
 * task's "platform" property and task creation reads it back. Most mutators set the modified flag,
 * and task creation and deletion also notify Observable observers with a WorkflowEvent. The nested
 * Builder rebuilds a workflow from a MetaProfile in a fixed order: system settings, then nodes and
 * tasks, then links, then the id counter is reset.
 */
package com.dranotia.es.wfb.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.generated.ExportElement;
import com.dranotia.es.wfb.generated.MetaBranch;
import com.dranotia.es.wfb.generated.MetaBranchSource;
import com.dranotia.es.wfb.generated.MetaConditional;
import com.dranotia.es.wfb.generated.MetaNextNode;
import com.dranotia.es.wfb.generated.MetaNode;
import com.dranotia.es.wfb.generated.MetaProfile;
import com.dranotia.es.wfb.generated.MetaProperty;
import com.dranotia.es.wfb.generated.MetaTask;
import com.dranotia.es.wfb.generated.MetaVectoredPropertyValue;
import com.dranotia.es.wfb.generated.MetaVendorInfo;
import com.dranotia.es.wfb.generated.types.MetaConditionalExpressionType;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.model.license.Validatable;
import com.dranotia.es.wfb.model.navigation.NavigatorConfigurationException;
import com.dranotia.es.wfb.model.navigation.TaskFlow;
import com.dranotia.es.wfb.model.navigation.TaskGraph;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.TaskNodeFactory;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.conditionals.EqualsConditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.navigation.paths.PathFactory;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.DatePropertyValue;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.ImagePropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.tasks.TaskFactory;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.Vector;

/**
 * Validation runs over the nodes of the root task flow and keeps its errors in one shared list,
 * which the getters then report.
 */
public class Workflow extends Observable implements Validatable {

  private String _filename;
  /**
   * Stored and returned as given; no other method here reads it.
   */
  private String _userPassphrase = null;
  private boolean _askPassphrase = false;

  /**
   * Set to true by most mutating methods and cleared at the end of Builder.build.
   */
  protected boolean _workflowModified;
  
  private static final WBLogger _logger = WBLogger.getInstance(Workflow.class);
  
  /**
   * Its root is set in the constructor to a node holding the system task.
   */
  private final TaskGraph _taskGraph = new TaskGraph();
  /**
   * Supplies fresh ids for tasks, nodes, branch paths and subtask id suffixes; Builder.build moves
   * its counter to the value saved in the profile.
   */
  private final IdService _idService = new IdService();
  /**
   * Holds tasks registered through registerTask; subtasks are never added here, which is why
   * getTask also scans subtasks.
   */
  private final TaskRegistry _taskRegistry = new TaskRegistry();
  private final UserLabelRegistry _userLabelRegistry = new UserLabelRegistry();
  /**
   * Cleared at the start of each validation run, so errors never pile up across runs.
   */
  private final List<ValidationError> _validationErrors = Lists.newArrayList();

  public Workflow() {
    this(WorkflowConstants.DEFAULT_PLATFORM);
  }

  /**
   * The system task gets the id "system" and is registered before setPlatform runs, because
   * setPlatform writes the platform through getSystemProperty, which looks that id up in the
   * registry.
   */
  public Workflow(final Platform pPlatform) {
    try {
      // The platform argument is passed straight to the factory because getPlatform cannot be read
      // until the system task exists.
      Task systemTask = TaskFactory.getInstance().createTask(pPlatform, "System");
      initializeTask(systemTask, "system");
      registerTask(systemTask);
      _taskGraph.setRoot(createTaskNode(systemTask));
      systemTask.setWorkflow(this);
    } catch (WorkflowException e) {
      // If the factory fails, the stack trace is printed and construction still goes on to
      // setPlatform.
      e.printStackTrace();
    }
    setPlatform(pPlatform);
  }

  public static Workflow loadFromMetaProfile(final MetaProfile metaProfile) throws WorkflowException {
    return new Builder(metaProfile).build();
  }
  
  /**
   * Registers the task under a new id but puts it in no node; createTaskNode and insertNode place
   * it in the graph.
   */
  public Task createTask(final String pTaskType) throws WorkflowException {
    Task task = createAndRegisterTaskInternal(pTaskType, _idService.getNewId());
    setWorkflowModified(true);
    _logger.debug("Workflow: Notifying observers about task creation.");
    // Observable.notifyObservers does nothing unless setChanged was called first.
    setChanged();
    notifyObservers(new WorkflowEvent(WorkflowEvent.Type.TASK_CREATED, task));
    return task;
  }

  /**
   * Takes an explicit id so that Builder can recreate tasks under the ids stored in a profile.
   */
  private Task createAndRegisterTaskInternal(final String pTaskType, final String pTaskId)
      throws WorkflowException {
    Task task = createTaskInternal(pTaskType, pTaskId);
    registerTask(task);
    return task;
  }

  /**
   * Creates and initializes a task without registering it; Builder uses it this way for subtasks.
   */
  private Task createTaskInternal(final String pTaskType, final String pTaskId)
      throws WorkflowException {
    // Relies on the "platform" system property, so the system task must already be registered.
    Task task = TaskFactory.getInstance().createTask(getPlatform(), pTaskType);
    initializeTask(task, pTaskId);
    return task;
  }

  /**
   * Each call takes a new id from the id service, and the node holds only the given task.
   */
  public TaskNode createTaskNode(final Task pTask) {
    return createTaskNodeInternal(_idService.getNewId(), pTask);
  }
  
  private TaskNode createTaskNodeInternal(final String pNodeId, final Task pTask) {
    TaskNode node = TaskNodeFactory.getInstance().createTaskNode(pNodeId);
    node.addTask(pTask);
    return node;
  }
  
  public Path createBranchPath(final String pBranchName) {
    return createBranchPathInternal(_idService.getNewId(), pBranchName);
  }

  private Path createBranchPathInternal(final String pPathId, final String pBranchName) {
    return PathFactory.getInstance().createBranchPath(pPathId, pBranchName);
  }
  
  public TaskNode getRootNode() {
    return _taskGraph.getRoot();
  }
  
  public TaskFlow getRootTaskFlow() {
    return _taskGraph.getRootTaskFlow();
  }
  
  /**
   * Each call uses up one id from the service.
   */
  public String getNextId() {
    return _idService.getNewId();
  }
  
  private void initializeTask(final Task pTask, final String pTaskId) {
    pTask.setTaskId(pTaskId);
    pTask.setWorkflow(this);
  }

  private void registerTask(final Task pTask) {
    _taskRegistry.addTask(pTask);
  }

  /**
   * This method creates an instance of a subtask, assigns a unique id to the subtask using an id
   * based on the parent task id, and adds it to the specified task's list of subtasks.
   * 
   * @param pSubTaskType The type of subtask to create.
   * @param pParentTaskId The id of the task that is to be the parent.
   * @param pPosition The position within the subtask list that the subtask should be added.
   * @param pBaseLabel The base user label from which the subtask's unique label is derived.
   * @return The newly created subtask instance.
   * @throws WorkflowException If there was an error creating the subtask instance.
   */
  public Task createSubtask(final String pSubTaskType, final String pParentTaskId,
      final int pPosition, final String pBaseLabel) throws WorkflowException {
    // Checked explicitly so a null fails with a clear message before the factory is called.
    if (pSubTaskType == null) {
      throw new NullPointerException("The subtaskType parameter cannot be null.");
    }
    if (pParentTaskId == null) {
      throw new NullPointerException("The parentTaskId parameter cannot be null.");
    }
    Task subtask = TaskFactory.getInstance().createTask(getPlatform(), pSubTaskType);
    // Uses getTask, so the parent may itself be a subtask found by the subtask scan.
    Task parentTask = getTask(pParentTaskId);
    // The subtask id is the parent id, a period and a new id; a parent "t5" with a new id "9"
    // gives "t5.9".
    subtask.setTaskId(pParentTaskId + "." + _idService.getNewId());
    String defaultTaskLabel = assignUniqueTaskName(subtask, pBaseLabel);
    subtask.setUserLabel(defaultTaskLabel);
    // The subtask joins whatever workflow its parent belongs to.
    subtask.setWorkflow(parentTask.getWorkflow());
    // The subtask is attached to the parent only and never enters the task registry.
    parentTask.addSubtask(subtask, pPosition);
    return subtask;
  }

  /**
   * Moves a node by splicing it out of its current place and into the given path.
   */
  public void moveTask(final TaskNode pNodeToMove, final Path pPathToNode)
      throws NavigatorConfigurationException {
    //Can't move a node to be between itself and its current child
    if (pNodeToMove.equals(pPathToNode.getNextNode())) {
      return;
    }
    // Removing first closes the gap at the old position before the node is linked at the new one.
    removeNode(pNodeToMove);
    insertNode(pNodeToMove, pPathToNode);
    setWorkflowModified(true);
  }

  /**
   * Splices a node out: the path that led into it now leads to its default child, so A→N→B becomes
   * A→B. The code changes only the incoming and default paths; embedded and branch paths are left
   * alone.
   */
  public void removeNode(final TaskNode pNodeToRemove) throws NavigatorConfigurationException {
    if (pNodeToRemove == null) {
      return;
    }
    //Remove this node as an incoming branch
    Path incomingPath = pNodeToRemove.getIncomingPath();
    if (incomingPath != null) {
      incomingPath.setNextNode(pNodeToRemove.getDefaultChildNode());
      pNodeToRemove.setIncomingPath(null);
    }
    //Remove this node as a child from its default path
    pNodeToRemove.removeDefaultPath();
    setWorkflowModified(true);
  }

  public void insertNode(final TaskNode pNodeToAdd, final Path pPathToNode)
    throws NavigatorConfigurationException {
    TaskNode nextNode = pPathToNode.getNextNode();
    pPathToNode.setNextNode(pNodeToAdd);
    if (nextNode != null) {
      pNodeToAdd.setDefaultChildNode(nextNode);
    }
    setWorkflowModified(true);
  }

  public String getFilename() {
    return _filename;
  }

  public boolean getAskPassphrase() {
    return _askPassphrase;
  }

  public String getUserPassphrase() {
    return _userPassphrase;
  }

  /**
   * Gathers prerequisites from registered tasks only, into a list, so duplicates are kept.
   */
  public Collection<Prerequisite> getPrerequisites() {
    List<Prerequisite> prerequisites = Lists.newArrayList();
    for (Task task : _taskRegistry.getAllTasks()) {
      prerequisites.addAll(task.getPrerequisites());
    }
    return prerequisites;
  }

  /**
   * Returns null when there is no system task or it has no property with this id.
   */
  public Property getSystemProperty(final String pPropId) {
    Task systemTask = _taskRegistry.getTaskById("system");
    if (systemTask == null) {
      return null;
    }

    return systemTask.getProperty(pPropId);
  }

  /**
   * ASCII letters, digits, '_', '.' and '-' are kept; a char above 255 becomes "u" plus lowercase
   * hex ('€' becomes "u20ac"); every other char, including spaces and accented Latin-1 letters,
   * becomes a space.
   */
  private String getValidAppIdChar(final char ch) {
    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
        || ch == '_' || ch == '.' || ch == '-') {
      return "" + ch;
    } else if ((int) ch > 255) {
      return "u" + Integer.toHexString(ch);
    }
    return " ";
  }

  /**
   * "My App!" becomes "My App " and, only on the MFP platform, "My_App_".
   */
  private String createAppId(final String pOrigID) {
    String id = pOrigID;
    id = replaceSpecialCharacters(id);
    if(getPlatform() == Platform.MFP) {
      id = replaceSpacesWithUnderscores(id);
    }
    return id;
  }

  private String replaceSpacesWithUnderscores(final String pInput) {
    // The regex \s matches any whitespace character, including tabs and newlines.
    return pInput.replaceAll("\\s", "_");
  }

  private String replaceSpecialCharacters(final String pInput) {
    StringBuilder appId = new StringBuilder();
    for (int i = 0; i < pInput.length(); i++) {
      char ch = pInput.charAt(i);
      appId.append(getValidAppIdChar(ch));
    }
    return appId.toString();
  }

  /**
   * The prefix is the vendorPrefix value, or "SC_" when that is empty; the id is appId when that
   * property exists, otherwise it is derived from appName. With an empty prefix, no appId and
   * appName "Field Log" on MFP, the result is "SC_Field_Log".
   */
  public String getSolutionId() {
    Property idProp = getSystemProperty("appId");
    String prefix = getSystemProperty("vendorPrefix").getValueAsString();
    if (prefix.equals("")) {
      prefix = "SC_";
    }
    if (null == idProp) {
      Property nameProp = getSystemProperty("appName");
      String id = createAppId(nameProp.getValueAsString());
      return prefix + id;
    }
    return prefix + idProp.getValueAsString();
  }

  /**
   * Returns distinct names for non-hidden tasks. A task's export structure, when present, takes
   * priority; otherwise the export node of each property is used.
   */
  public Collection<String> getExportSubtasks() {
    Set<String> typeHash = Sets.newHashSet();
    for (Task t : _taskRegistry.getAllTasks()) {
      if (!t.hasAttribute(Task.Attributes.IS_HIDDEN_TASK)) {
        if (t.getExportStructure() != null) {
          for (ExportElement exportEl: t.getExportStructure().getExportElement()) {
            typeHash.addAll(getExportSubTasksFromExportElement(exportEl));
          }
        } else {
          //Add subtasks from Property 'exportNode' values.
          for (Property property : t.getProperties()) {
            String exportNode = property.getExportNode(false);
            // Only the text before the first period is kept, so "Address.Street" yields "Address";
            // empty export nodes are skipped.
            int idxOfPeriod = exportNode.indexOf(".");
            if (-1 != idxOfPeriod) {
              exportNode = exportNode.substring(0, idxOfPeriod);
            }

            if (exportNode.length() > 0) {
              typeHash.add(exportNode);
            }
          }
        }
      }
    }
    return typeHash;
  }

  /**
   * Walks the export tree depth-first, collecting the names of elements flagged as export
   * subtasks; the children of unflagged elements are still visited.
   */
  private Set<String> getExportSubTasksFromExportElement (final ExportElement element) {
    Set<String> subTasks = Sets.newHashSet();
    
    if (element.isExportSubTask()) {
      subTasks.add(element.getName());
    }
    for (final ExportElement exportEl: element.getExportElement()) {
      subTasks.addAll(getExportSubTasksFromExportElement(exportEl));
    }
    return subTasks;
  }

  
  /**
   * Unlike getTaskExportTypes, hidden tasks are included, along with one level of subtasks of each
   * registered task.
   */
  public Set<String> getExportTasks() {
    Set<String> typeHash = Sets.newHashSet();
    for (Task task : _taskRegistry.getAllTasks()) {
      typeHash.add(task.getExportName());
      for (Task subtask : task.getSubTasks()) {
        typeHash.add(subtask.getExportName());
      }
    }
    return typeHash;
  }

  /**
   * Gets the task or subtask with the given id.
   * @param pTaskId the id of the task to look up
   * @return the Task if found; null otherwise.
   */
  public Task getTask(final String pTaskId) {
    if (pTaskId == null) {
      throw new NullPointerException("getTask() was given a null task id!");
    }
    
    // Registered tasks are checked first, then the direct subtasks of each registered task; deeper
    // nesting is not searched.
    Task task = _taskRegistry.getTaskById(pTaskId);
    
    if (task == null) {
      for (Task task1 : _taskRegistry.getAllTasks()) {
        SUBTASKLOOP: for (Task subtask : task1.getSubTasks()) {
          if (subtask.getTaskId().equals(pTaskId)) {
            task = subtask;
            // The labeled break leaves only the subtask loop; the outer scan goes on, so if
            // several subtasks share the id, the last one found is returned.
            break SUBTASKLOOP;
          }
        }
      }
    }
    return task;
  }

  public Collection<Task> getAllTasks() {
    return _taskRegistry.getAllTasks();
  }

  public Set<String> getAllUserLabels() {
    return _userLabelRegistry.getAllUserLabels();
  }

  public TaskGraph getTaskGraph() {
    return _taskGraph; 
  }
  
  /**
   * Counts only registered, non-hidden tasks, and none of their subtasks.
   */
  public Collection<String> getTaskExportTypes() {
    Set<String> typeHash = Sets.newHashSet();
    for (Task task : _taskRegistry.getAllTasks()) {
      if (!task.hasAttribute(Task.Attributes.IS_HIDDEN_TASK)) {
        typeHash.add(task.getExportName());
      }
    }
    return typeHash;
  }

  public int getTaskCount(final Task.Attributes pAttribute) {
    int taskCount = 0;
    for (Task task : _taskRegistry.getAllTasks()) {
      if (task.hasAttribute(pAttribute)) {
        taskCount++;
      }
    }
    return taskCount;
  }

  /**
   * Strips each variable provided by the source task from every property of every other registered
   * task; the properties of subtasks and of the source task itself are not visited.
   */
  public void removeReferences(final Task pVariableSource ) {
    for (Task task : _taskRegistry.getAllTasks()) {
      if (!task.equals(pVariableSource)) {
        for (Property property : task.getProperties()) {
          for (Variable variable : pVariableSource.getVariablesProvided()) {
            property.removeVariable(variable);
          }
        }
      }       
    }
  }

  /**
   * Removes a task from the solution.
   * 
   * @param pTaskId the id of the task to remove
   * @throws NavigatorConfigurationException
   */
  public void removeTask(final String pTaskId)
                  throws NavigatorConfigurationException {

    Task task = getTask(pTaskId);

    // A subtask is detached from its parent; a top-level task has its node spliced out of the
    // graph.
    if (task.hasAttribute(Task.Attributes.IS_SUB_TASK)) {
      Task parentTask = task.getParentTask();
      parentTask.removeSubtask(task);
    } else {
      removeNode(task.getTaskNode());
    }

    _logger.debug("Task has been deleted. Notifying observers.", Trail.WORKFLOW);
    // Observers are notified while the task is still registered and still holds its workflow, so
    // they can still look it up.
    setChanged();
    notifyObservers(new WorkflowEvent(WorkflowEvent.Type.TASK_DELETED, task));
    // Frees the label so it can be reused, then drops the task from the registry and clears its
    // workflow.
    _userLabelRegistry.removeLabel(task.getUserLabel());
    _taskRegistry.removeTask(task);
    task.setWorkflow(null);
  }

  public String assignUniqueTaskName(final Task pTask, final String pLabel) {
    // The registry may change the label to make it unique, so callers must use the returned value
    // rather than the one they passed in.
    String labelToAssign = _userLabelRegistry.transformLabel(pLabel);
    pTask.setUserLabel(labelToAssign);
    return labelToAssign;
  }
  
  public void removeUserLabelFromRegistry(final String pLabel) {
    _userLabelRegistry.removeLabel(pLabel);
  }

  /**
   * Builder calls this to reserve each loaded label exactly as stored.
   */
  public void addUserLabelToRegistry(final String pLabel) {
    _userLabelRegistry.registerLabel(pLabel);
  }

  public void setFilename(final String filename) {
    _filename = filename;
  }
  
  public void setAskPassphrase(final boolean askPassphrase) {
    _askPassphrase = askPassphrase;
  }
  
  public void setUserPassphrase(final String userPassphrase) {
    _userPassphrase = userPassphrase;
  }
  
  /**
   * The String, Date and boolean overloads wrap the value and defer to the PropertyValue overload.
   */
  public void setSystemProperty(final String pPropId, final String pValue) {
    setSystemProperty(pPropId, new StringPropertyValue(pValue));
  }
  
  public void setSystemProperty(final String pPropId, final Date pValue) {
    setSystemProperty(pPropId, new DatePropertyValue(pValue));
  }

  public void setSystemProperty(final String pPropId, final boolean pValue) {
    setSystemProperty(pPropId, new BooleanPropertyValue(pValue));
  }
  
  public void setSystemProperty(final String pPropId, final PropertyValue pValue) {
      // An unknown property id is ignored silently, and the modified flag is set only when a value
      // is actually applied.
      Property property = getSystemProperty(pPropId);
      if (property != null) {
        setWorkflowModified(true);
        property.setValue(pValue);
      }
  }
  
  public void setSystemProperty(final String propId, final ImagePropertyValue value) {
    Task systemTask = getTask("system");
    Property property = systemTask.getProperty(propId);
    // The value is applied only when the property is an ImageProperty.
    if ((property != null) && (property instanceof ImageProperty)) {
      setWorkflowModified(true);
      property.setValue(value);
    }
  }

  
  public void setWorkflowModified(final boolean modified) {
    _workflowModified = modified;
  }  
  
  public boolean isWorkflowModified() {
    return _workflowModified;
  }

  public void setPlatform(final Platform pPlatform) {
    // The menu bar is told first; the platform is then stored as its enum name and parsed back by
    // getPlatform.
    MenuBar.getInstance().indicatePlatformChange(pPlatform);
    setSystemProperty("platform", pPlatform.name());
  }
  
  public Platform getPlatform() {
    // Platform.valueOf throws IllegalArgumentException if the stored text is not the name of a
    // constant.
    return Platform.valueOf(getSystemProperty("platform").getValueAsString());
  }
  
  /**
   * Validates every root-flow node, including the system task's node; validate() skips that node.
   */
  public Collection<ValidationError> validateForDeploy() {
    return validate(false);
  }
  
  @Override
  public Collection<ValidationError> validate() {
    return validate(true);
  }

  /**
   * Clears the shared list, adds each node's errors, and returns a read-only view of that list.
   */
  private Collection<ValidationError> validate(final boolean pExcludeSystemTask) {
    _validationErrors.clear();
    for (TaskNode taskNode : getRootTaskFlow().getNodes()) {
      if (pExcludeSystemTask && taskNode.getTask().getTaskClassification() == Task.TaskClassification.SYSTEM) {
        continue;
      }
      _validationErrors.addAll(taskNode.validate());
    }
    return getValidationErrors();
  }

  /**
   * Reflects only the most recent validation run; it is false before any run.
   */
  @Override
  public boolean hasValidationErrors() {
    return !_validationErrors.isEmpty();
  }

  @Override
  public Collection<ValidationError> getValidationErrors() {
    return Collections.unmodifiableCollection(_validationErrors);
  }
  
  //The nested Builder handles the loading of a workflow from a MetaProfile,
  //  using Workflow methods that return 'internal' objects
  //  (e.g. 'createAndRegisterTaskInternal').
  private static class Builder {
    private final MetaProfile _metaProfile;
    private final Workflow _workflow;

    public Builder(final MetaProfile pMetaProfile) {
      _metaProfile = pMetaProfile;
      // The platform in the profile is mapped to Platform by constant name, and the workflow's
      // system task is created with it.
      _workflow = new Workflow(Platform.valueOf(_metaProfile.getMetaWorkflow().getPlatform().name()));
    }

    /**
     * Nodes must be loaded before connectNodes, because connectNodes finds nodes through the id
     * map that loadNodes fills. The id counter is reset afterwards so that new ids follow the
     * saved ones, and the modified flag is cleared because the loading setters set it.
     */
    public Workflow build() throws WorkflowException {
      loadSystemSettings();
      loadNodes();
      connectNodes();
      _workflow._idService.resetNextIdTo(_metaProfile.getMetaWorkflow().getNextIdServiceId());
      _workflow.setWorkflowModified(false);
      return _workflow;
    }

    private void loadSystemSettings() {
      _workflow.setSystemProperty("version", _metaProfile.getMetaWorkflow().getVersion());
      _workflow.setSystemProperty("appDesc", _metaProfile.getMetaWorkflow().getDescription());
      _workflow.setSystemProperty("appName", _metaProfile.getMetaWorkflow().getName());
      
      // The expiration date is written only when present and is converted with toDate.
      if (_metaProfile.getSolutionExpirationDate() != null) {
        _workflow.setSystemProperty("solutionExpirationDate", 
            new DatePropertyValue(_metaProfile.getSolutionExpirationDate().toDate()));
      }
      _workflow.setSystemProperty("solutionExpirationMessage", _metaProfile.getSolutionExpirationMessage());
      _workflow.setSystemProperty("isSolutionSavable", _metaProfile.getSolutionIsSavable());
      
      if (_metaProfile.getMobileNetworkRestriction() != null) {
        // Passing the name through MobileNetworkRestriction.valueOf means an unknown name throws
        // here rather than being stored.
        _workflow.setSystemProperty("mobileNetworkRestriction", 
            MobileNetworkRestriction.valueOf(_metaProfile.getMobileNetworkRestriction().name()).name());        
      }
      MetaVendorInfo metaVendorInfo = _metaProfile.getMetaVendorInfo();
      // Vendor fields are written only when vendor info is present; otherwise they keep their
      // defaults.
      if (metaVendorInfo != null) {
        _workflow.setSystemProperty("vendorEmail", metaVendorInfo.getEmail());
        _workflow.setSystemProperty("vendorName", metaVendorInfo.getName());
        _workflow.setSystemProperty("vendorPhone", metaVendorInfo.getPhone());
        _workflow.setSystemProperty("vendorPrefix", metaVendorInfo.getPrefix());
        _workflow.setSystemProperty("vendorWebsite", metaVendorInfo.getWebsite());
      }
    }

    private void loadNodes() throws WorkflowException {
      for (MetaNode metaNode : _metaProfile.getMetaWorkflow().getMetaNode()) {
        //Create the taskNode and its embedded task
        TaskNode node = TaskNodeFactory.getInstance().createTaskNode(metaNode.getNodeId());
        _idToTaskNodeMap.put(node.getTaskNodeId(), node);
        for (MetaTask metaTask : metaNode.getMetaTask()) {
          // Tasks are created under their stored ids and registered; each label is then reserved
          // as it stands, without being made unique.
          Task task = _workflow.createAndRegisterTaskInternal(metaTask.getTaskType(), metaTask.getId());
          node.addTask(task);
          task.setUserLabel(metaTask.getUserLabel());
          _workflow.addUserLabelToRegistry(task.getUserLabel());
          // Properties are loaded before subtasks.
          loadTaskProperties(metaTask, task);
          loadSubTasks(metaTask, task);
        }
      }
    }
    
    /**
     * Subtasks are created without registration, placed at positions 0, 1, 2 in profile order, and
     * given their parent explicitly.
     */
    private void loadSubTasks(final MetaTask pMetaTask, final Task pParentTask) 
        throws WorkflowException {
      int index = 0;
      for (MetaTask metaSubTask : pMetaTask.getMetaTask()) {
        Task subTask = _workflow.createTaskInternal(metaSubTask.getTaskType(), metaSubTask.getId());
        subTask.setUserLabel(metaSubTask.getUserLabel());
        _workflow.addUserLabelToRegistry(metaSubTask.getUserLabel());
        subTask.setParentTask(pParentTask);
        pParentTask.addSubtask(subTask, index++);
        loadTaskProperties(metaSubTask, subTask);
      }
    }
    
    /**
     * Property ids the task doesn't know are skipped. A property with neither a single value nor
     * vectored values keeps its current value.
     */
    private void loadTaskProperties(final MetaTask pMetaTask, final Task pTask) {
      for (MetaProperty metaProperty : pMetaTask.getMetaProperty()) {
        Property property = pTask.getProperty(metaProperty.getId());
        if (property != null) {
          if (null != metaProperty.getMetaPropertyValue()){
            property.setValue(getPropertyValueFromString(property, metaProperty.getMetaPropertyValue().getValue()));
          } else if (metaProperty.getMetaVectoredPropertyValueCount() > 0) {
            Vector<PropertyValue> values = 
              new Vector<PropertyValue>(metaProperty.getMetaVectoredPropertyValueCount());
            for (MetaVectoredPropertyValue metaVectoredPropertyValue : 
              metaProperty.getMetaVectoredPropertyValue()) {
              // Vector.add(int, E) inserts and shifts later entries, and throws
              // ArrayIndexOutOfBoundsException if an index exceeds the count already added;
              // indexes 0, 1, 2 given in order keep that order.
              values.add(
                  Long.valueOf(metaVectoredPropertyValue.getIndex()).intValue(), 
                  getPropertyValueFromString(
                      property,
                      metaVectoredPropertyValue.getPropertyValue()));
            }
            property.setValue(new VectoredPropertyValue(values));
          }
        }
      }
    }
    
    private PropertyValue getPropertyValueFromString(final Property pProperty, final String pValue) {
      // For "boolean" properties, Boolean.valueOf gives true only for "true" in any case; any
      // other text, or null, gives false.
      if (pProperty.getType().equals("boolean")){
        return new BooleanPropertyValue(Boolean.valueOf(pValue));
      } else {
        return new StringPropertyValue(pValue);
      }
    }

    /**
     * Makes a second pass over the meta nodes, wiring each node's embedded child, default child
     * and branch paths from the stored ids. An id missing from the map gives a null node.
     */
    private void connectNodes() throws NavigatorConfigurationException {
      boolean isFirst = true;
      for (MetaNode metaNode : _metaProfile.getMetaWorkflow().getMetaNode()) {
        TaskNode currentNode = _idToTaskNodeMap.get(metaNode.getNodeId());
        
        //Connect the first node to the parent taskFlow's default path
        if (isFirst) {
          TaskNode parent = _workflow.getRootNode();
          // insertNode splices the node in right after the root, so any earlier default child of
          // the root becomes this node's default child.
          _workflow.insertNode(currentNode, parent.getDefaultPath());
          isFirst = false;
        }
        
        //Set this taskNode's embedded child taskNode (if any) to the parent node's embedded taskNode path
        if (metaNode.getEmbeddedNextNodeId() != null) {
          TaskNode child = _idToTaskNodeMap.get(metaNode.getEmbeddedNextNodeId());
          _workflow.insertNode(child, currentNode.getEmbeddedPath());
        }
        
        //Set this taskNode's default child taskNode (if any)
        MetaNextNode metaNextNode = metaNode.getMetaNextNode();
        if (metaNextNode.getDefaultNextNodeId() != null) {
          TaskNode child = _idToTaskNodeMap.get(metaNextNode.getDefaultNextNodeId());
          _workflow.insertNode(child, currentNode.getDefaultPath());
        }
        
        //Set this taskNode's branch paths (if any)
        if (metaNextNode.getMetaBranchSource() != null) {
          MetaBranchSource metaBranchSource = metaNextNode.getMetaBranchSource(); 
          // The branch source task is found with getTask, so it may be a subtask.
          Task sourceTask = _workflow.getTask(metaBranchSource.getTaskId());
          currentNode.setNavigatorSourceVariable(sourceTask.getVariable(metaBranchSource.getVariableId()));
          for (MetaBranch metaBranch : metaBranchSource.getMetaBranch()) {
            //Add a branch path to the node and connect it to its child
            Path path = _workflow.createBranchPathInternal(metaBranch.getBranchId(), metaBranch.getBranchName());
            currentNode.addPath(path);
            TaskNode child = _idToTaskNodeMap.get(metaBranch.getMappedNodeId());
            // Linked directly rather than with insertNode, so the child's own default path is left
            // unchanged.
            path.setNextNode(child);
            for (MetaConditional metaConditional : metaBranch.getMetaConditional()) {
              // Only EQUALS expressions become conditionals; other expression types are skipped.
              if (metaConditional.getExpression().equals(MetaConditionalExpressionType.EQUALS)){
                Conditional conditional = new EqualsConditional(metaConditional.getRightHandValue());
                currentNode.addConditionalToPath(conditional, path);
              }
            }
          }
        }
      }
    }

    /**
     * Field initializers run before the constructor body, so the map exists before loadNodes fills
     * it, even though it is declared last.
     */
    private final Map<String, TaskNode> _idToTaskNodeMap = Maps.newHashMap();
  }
}
