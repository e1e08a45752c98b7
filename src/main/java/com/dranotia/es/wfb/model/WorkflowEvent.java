package com.dranotia.es.wfb.model;

/** 
 * A convenience class which groups together workflow modeling event data.
 */
@SuppressWarnings("PMD.SingularField")
public class WorkflowEvent {

  /** 
   * A workflow modeling event, up to and including a task moving within the
   * workflow (Service Activity).  Note that a <code>PropertyChangeEvent</code>
   * is sufficient to handle name changes, etc.  If a response in a
   * <code>Form</code> (Service Choice) is added or removed, then the 
   * <code>Task</code> that contains the <code>Form</code> will issue a 
   * <code>PropertyChangeEvent</code> so that its <code>UserLabel</code> is 
   * updated to reflect the change.
   *
   */
  public enum Type {
    /** A new task was created */
    TASK_CREATED("Task created"),
    /** A task was deleted */
    TASK_DELETED("Task deleted"),
    /** An existing task was moved within a workflow */
    TASK_MOVED("Task moved"),
    /** The workflow is being/has completed validation */
    VALIDATION_STARTED("Task validation started");

    /**
     * Display text returned by toString, so it appears in log output and messages.
     */
    private String description;

    /**
     * Enum constructors are implicitly private; each constant supplies its description here.
     */
    Type(String descriptionIn) {
      this.description = descriptionIn;
    }

    /**
     * Returns the human readable description rather than the constant name.
     */
    @Override
    public String toString() {
      return description;
    }
  }

  /**
   * May be null, as for validation events that do not concern a single task.
   */
  public Task task;

  /**
   * Never null after construction; the constructor rejects a null type.
   */
  public Type type;

  /**
   * @param eventType The type of workflow modeling event being represented.
   * @param eventTask The task the event refers to, may be null.
   */
  public WorkflowEvent(final Type eventType, final Task eventTask) {
    // Fail fast so toString and listeners can rely on a type always being present.
    if (eventType == null) {
      throw new NullPointerException("type cannot be null");
    }
    this.type = eventType;
    this.task = eventTask;
  }

  /**
   * @param eventType The type of workflow modeling event being represented.
   */
  public WorkflowEvent(Type eventType) {
    // Convenience form for events not tied to a task, leaving task null.
    this(eventType, null);
  }

  @Override
  public String toString() {
    // Prints "null" for the task when none is set instead of dereferencing it.
    StringBuffer message = new StringBuffer();
    message.append("WorkflowEvent: ");
    message.append("Type: [" + type + "] ");
    message.append("Task: [" + (task == null ? null : task.getUserLabel()) + "]");
    return message.toString();
  }

}
