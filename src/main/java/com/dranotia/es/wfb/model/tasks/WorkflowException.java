package com.dranotia.es.wfb.model.tasks;

/**
 * Exception thrown when a workflow cannot be built, navigated, loaded or written.
 */
public class WorkflowException extends Exception {

    /**
     * Fixed because Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public WorkflowException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null if the cause is null.
     */
    public WorkflowException(Throwable cause) {
        super(cause);
    }

    public WorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
