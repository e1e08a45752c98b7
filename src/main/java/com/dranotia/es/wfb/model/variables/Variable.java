package com.dranotia.es.wfb.model.variables;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.VariableIntent;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.properties.Property;

/** A variable, letting you use a value from one task in another. Task variables appear in task parameters in the form <code>%%$[<i>taskId</i>.<i>variable</i>]</code>, for example,
 * <code>%%$[ask-number.response]</code>, where "ask-number" is the task and "response" is the variable name. */
public interface Variable {
	/**
	 * Per-variable flags, read through hasAttribute.
	 */
	public static enum Attrs {
		IS_USER_RESPONSE, CAN_USE_AS_PASSWORD
	};

	/** Creates a new {@link Variable} with the same properties to become a child of a new Task. */
	public abstract Variable clone(Task parent);
	/**
	 * Value assigned at run time through setDynamicValue.
	 */
	public abstract String getDynamicValue();
	/**
	 * The unique id placed into the message format of this variable's type.
	 */
	public abstract String getFormattedId();

	/** Gets the name of this {@link Variable} */
	public abstract String getId();

	/** Gets a label for this {@link Variable}. */
	public abstract String getLabel();
	public abstract Property getPairedProperty();

	/** Gets the {@link Task} associated with this Variable. <p>This will be null if the Variable is
	 * provided by the device, rather than some Task in the current workflow. */
	public abstract Task getTask();

	/** Gets the id of the Task associated with this Variable. */
	public abstract String getTaskId();

	/** The Variable type determines what type of information you're tied to. The possible types are in {@link WorkflowConstants.VARIABLE_TYPE} */
	public abstract WorkflowConstants.VARIABLE_TYPE getType();
	/**
	 * Key for equality: "taskId.variableId" for USER variables, otherwise the bare variable id.
	 */
	public abstract String getUniqId();

	/** Used for general categorizing of the Variable within the overall program. */
	public abstract VariableIntent getVariableIntent();
	public abstract boolean hasAttribute(Attrs attribute);
	public abstract void setDynamicValue(String newValue);
	/**
	 * Accepts null to clear the pairing.
	 */
	public abstract void setPairedProperty(Property property);

	/** Moves this variable to a new parent task. */
	public abstract void setParentTask(Task newParentTask);

	/** True if this variable is allowed to be used as a branch variable. */
	public abstract boolean isBranchable();
}
