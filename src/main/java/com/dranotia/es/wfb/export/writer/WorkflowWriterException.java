/*
 * Wraps failures from the syntax writers as a WorkflowException, so formatter methods that declare
 * WorkflowException pass writer errors up unchanged.
 */
package com.dranotia.es.wfb.export.writer;

import com.dranotia.es.wfb.model.tasks.WorkflowException;

/**
 * Exception thrown when an exception occurs writing a workflow
 */
public class WorkflowWriterException extends WorkflowException {
    public WorkflowWriterException(String aString) {
        super(aString);
    }

    public WorkflowWriterException(String aString, Throwable aThrowable) {
        super(aString, aThrowable);
    }

    public WorkflowWriterException(Throwable aThrowable) {
        super(aThrowable);
    }
}
