/*
 * Represents a variable that a task uses or owns, identified by a unique id that alone drives
 * equals and hashCode. For USER variables the unique id is the task id and the variable id joined
 * by a period, and setParentTask rebuilds it when the variable moves. Other types use the bare
 * variable id. The Task object is looked up lazily from the workflow through ModelFacade when only
 * a task id was given. The label key starts from the variable id and is replaced by the paired
 * property's id when a property is set.
 */
package com.dranotia.es.wfb.model.variables;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.VariableIntent;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.properties.Property;

import java.text.MessageFormat;

/** This is as implementation of Variable to represent variables associated with a particular task. It may
 * represent a variable used in a task, or one that is owned by a task. */
public class TaskVariable implements Variable {
	private String _dynamicValue = null;
	private final String _format;
	private String _label;
	private Property _pairedProperty = null;
	private Task _task;
	private String _taskId;				//	The ID of the task. May be "system" if the the variable is system variable, or "<task>.<subtask#>" if

	//	the TaskVariable is an instance of some particular subtask.
	private final WorkflowConstants.VARIABLE_TYPE _type;
	private VariableIntent _variableIntent = VariableIntent.STANDARD;
	private AttributeSet<Attrs> _attributes;
	private String _uniqId;				//	taskId.variableId for user variables, otherwise variableId
	private final String _variableId;	//	"variable-name"
	private final boolean _isBranchable;

	public TaskVariable(final String taskId, final String variableId, final WorkflowConstants.VARIABLE_TYPE type, final boolean isBranchable) {
		if (taskId == null)
			throw new NullPointerException("TaskVariable taskId parameter cannot be null!");

		if (variableId == null)
			throw new NullPointerException("TaskVariable variableId parameter cannot be null!");

		if (type == null)
			throw new NullPointerException("TaskVariable type parameter cannot be null!");

		this._taskId = taskId;
		// Default label key, for example variable id "response" gives "variable.response.label";
		// setPairedProperty may later replace it.
		this._label = "variable." + variableId + ".label";
		this._attributes = new AttributeSet<Attrs>(Attrs.values());
		this._isBranchable = isBranchable;
		this._variableId = variableId;

		// Example: task "ask-number" with variable "response" gives "ask-number.response" for
		// USER, but only "response" for any other type.
		if (type.equals(WorkflowConstants.VARIABLE_TYPE.USER))
            this._uniqId = taskId + "." + this._variableId;
		else
            this._uniqId = this._variableId;

        this._type = type;
		this._format = type.getFormat();
		this._pairedProperty = null;
	}

	public TaskVariable(Task task, final String variableId, final WorkflowConstants.VARIABLE_TYPE type, final boolean isBranchable) {
		// The task must be non-null and have a non-null id, or this throws NullPointerException.
		this(task.getTaskId(), variableId, type, isBranchable);
		this._task = task;
	}

	@Override
    public Variable clone(final Task parent) {
		// The copy takes the new parent's task id, so a USER copy gets a new unique id; the
		// dynamic value and paired property are not carried over, and the label returns to the
		// variable-id default.
		TaskVariable newVariable = new TaskVariable(parent, this._variableId, this._type, this._isBranchable);

		newVariable.setVariableIntent(this._variableIntent);
		// Uses the attribute set's clone instead of the same reference, so the copy's flags are
		// set through its own set.
		newVariable._attributes = this._attributes.clone();

		return newVariable;
	}

	@Override
    public boolean equals(Object o) {
		// Matches any Variable implementation with the same unique id, which keeps equals
		// consistent with hashCode; a null unique id on the other variable throws
		// NullPointerException.
		if (o instanceof Variable) {
			Variable v = (Variable)o;
            String vUniqId = v.getUniqId();

            return vUniqId.equals(this._uniqId);
		}
        else
        	return false;
	}

	@Override
    public String getDynamicValue() {
		return this._dynamicValue;
	}

	@Override
    public String getFormattedId() {
		// The unique id is passed as the only argument to the type's message format pattern.
		return MessageFormat.format(this._type.getMessageFormat(), this._uniqId);
	}

	@Override
    public String getId() {
		return this._variableId;
	}

	@Override
	public String getLabel() {
		return this._label;
	}

	@Override
	public Property getPairedProperty() {
		return this._pairedProperty;
	}

	@Override
	public Task getTask() {
		// If the workflow has no task with this id, the field stays null and the lookup runs again
		// on the next call.
		if (this._task == null) 
			this._task = ModelFacade.getInstance().getWorkflow().getTask(this._taskId);
		
		return this._task;
	}

	@Override
    public String getTaskId() {
		return this._taskId;
	}

	@Override
    public WorkflowConstants.VARIABLE_TYPE getType() {
		return this._type;
	}

	@Override
	public String getUniqId() {
		return this._uniqId;
	}

	@Override
    public int hashCode() {
		return this._uniqId.hashCode();
	}

	public void setVariableIntent(VariableIntent variableIntent) {
		this._variableIntent = variableIntent;
	}

	@Override
	public VariableIntent getVariableIntent() {
		return this._variableIntent;
	}

	public void setAttribute(Attrs attribute, boolean newValue) {
		this._attributes.setAttribute(attribute, newValue);
	}

	@Override
	public void setDynamicValue(String newValue) {
		this._dynamicValue = newValue;
	}

	@Override
	public void setPairedProperty(Property property) {
		this._pairedProperty = property;

		// A null property clears the pairing but leaves the current label unchanged.
		if (null != property) {
			String variableId = property.getId();

			this._label = "variable." + variableId + ".label";
		}
	}

	@Override
	public void setParentTask(Task newParentTask) {
		this._task = newParentTask;
		this._taskId = newParentTask.getTaskId();

		// Only USER unique ids include the task id. Because the unique id feeds hashCode, a USER
		// variable moved while held in a hash-based collection can no longer be found there.
		if (this._type.equals(WorkflowConstants.VARIABLE_TYPE.USER))
            this._uniqId = this._taskId + "." + this._variableId;
	}

	@Override
    public String toString() {
		return "TaskVariable [variable=" + this._taskId + "." + getId() 
		+ ",_format=" + this._format + ", _label=" + this._label
		+ ", _type=" + this._type + ", _variableIntent=" + this._variableIntent + "]";
	}

	@Override
	public boolean hasAttribute(Attrs attribute) {
		return this._attributes.getAttribute(attribute);
	}

	@Override
	public boolean isBranchable() {
		return this._isBranchable;
	}
}
