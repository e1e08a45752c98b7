package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.generated.ExportStructure;
import com.dranotia.es.wfb.gui.warnings.PrerequisiteSupplier;
import com.dranotia.es.wfb.gui.warnings.TaskRelationshipRules;
import com.dranotia.es.wfb.model.license.Validatable;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.List;
import java.util.Observer;
import java.util.Set;

/**
 * Interface for all tasks.
 */
public interface Task extends Cloneable, Validatable, PrerequisiteSupplier, TaskRelationshipRules {

    /**
     * Fixed flags a task can carry, tested through hasAttribute.
     */
    public enum Attributes { CAN_BE_SUBTASKED, IS_FILE_TASK, IS_HIDDEN_TASK, IS_PARENT_TASK, IS_PROMPT_TASK, IS_SCAN_TASK, IS_SUB_TASK }

    /**
     * Broad grouping of tasks returned by getTaskClassification.
     */
    public enum TaskClassification {CORE, SYSTEM, BRANCH, FORM}

    public void addObserver(Observer observer);

    /**
     * Adds the specified task as a subtask for this task at the specified {@code index}.
     *
     * @param task The task to add as a subtask.
     * @param index The index to add the subtask.
     * @return True if the subtask was successfully added, false otherwise.
     */
    public boolean addSubtask(Task task, int index);

    public void deleteObserver(Observer observer);

    public String getCategoryId();

    public String getExportName();

    /**
     * Gets the parent task for this task.
     * @return The parent task, or null if
     * this is the top level task.
     */
    public Task getParentTask();

    /**
     * @return The list of properties for this task inside of a list.
     */
    public List<Property> getProperties();

    /**
     * Finds the property for this task with the specified {@code name}.
     *
     * @param name The name of the property.
     * @return The specified property.
     */
    public Property getProperty(String name);

    /**
     * Finds the property for this task with the specified {@code exportId}.
     *
     * @param exportId The export ID of the property.
     * @return The specified property, or null if the property wasn't found.
     */
    public Property getPropertyByExportId(String exportId);

    /**
     * Finds a property that has errors and gets it to report them.
     *
     * @return A collection of ValidationErrors containing a list of fields on this Task that may need
     * to be changed
     */
    public Collection<ValidationError> getPropertyErrors();

    public boolean getPropertyStatus();

    /** Gets the task type this task extends, or an empty string if not extending a task listed in taskMapping.xml. */
    public String getRunner();

    /**
     * Child tasks in their order within this task.
     */
    public Task[] getSubTasks();

    public String getTaskId();

    TaskNode getTaskNode();

    void setTaskNode(TaskNode node);

    /** Gets the task type name.
     * N.b. this typically identifies a task in taskMapping.xml.
     * however, not all specs, e.g. branches, have an entry in this file.
     * In this case the userLabel can be used (it is not translatable).
     */
    public String getTaskType();

    /**
     * Gets the print name for this task, if configured by the user, or a default locale-sensitive name if not configured.
     */
    public String getUserLabel();

    /**
     * Task type names this task accepts as subtasks.
     */
    public String[] getValidSubtaskTypes();

    public Variable getVariable(String variableId);

    public Collection<Variable> getVariablesProvided();

    public Collection<Variable> getAllVariables();

    public Collection<Variable> getBranchableVariables();

    public Collection<Variable> getDocumentVariables();

    /**
     * Variables this task uses, as opposed to those it provides through getVariablesProvided.
     */
    public Collection<Variable> getVariablesReferenced();

    public Workflow getWorkflow();

    public boolean hasAttribute(Attributes toTest);

    /**
     * Removes the specified {@code task} from this task's list of subtasks.
     *
     * @param task The subtask to remove.
     * @return True if the subtask was successfully removed, false otherwise.
     */
    public boolean removeSubtask(Task task);

    /**
     * Sets the parent task for this task.
     *
     * @param parentTask The parent task, or null if this is the top level task.
     */
    public void setParentTask(Task parentTask);

    /**
     * Sets the task Id for the task.
     *
     * @param taskId The Id to set for the task.
     */
    public void setTaskId(String taskId);

    /**
     * Sets the print name. This value will be ignored if we store the type in taskMapping.xml and are able to localize it.
     */
    public void setUserLabel(String userLabel);

    /** Sets the workflow that this task is a part of. */
    public void setWorkflow(Workflow workflow);

    /**
     * Whether this task can be used in a workflow for the given platform.
     */
    boolean supportsPlatform(Platform platform);

    Platform getPlatform();

    String getExportFunctionClassName();

    /**
     * Names of wrapper tasks this task may be placed inside.
     */
    Set<String> getSupportedWrapperTaskNames();

    boolean isBranchSource();

    /**
     * Errors that stop this task from acting as a branch source; meaningful together with
     * isBranchSource.
     */
    Collection<PropertyValueError> validateAsBranchSource();

    TaskClassification getTaskClassification();

    /**
     * Initializes any stock properties of this task from a UCF file. The properties passed in are the initial properties
     * from which the user will start to edit this task in the UI.
     * @param tcf The UCF task from which we will initialize the stock properties of this task.
     */
    void initialize(com.dranotia.es.wfb.generated.Task tcf);

    /**
     * Structure used when this task is written out during export.
     */
    ExportStructure getExportStructure();

}
