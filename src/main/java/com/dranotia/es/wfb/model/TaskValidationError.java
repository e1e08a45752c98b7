/*
 * Reports a task-level validation failure. The TYPE constant supplies the message key, the task
 * supplies the label shown as the source, and the cause text is looked up from that key.
 */
package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.gui.Messages;

/**
 * Represents a validation error with a specific task.
 */
public class TaskValidationError extends ValidationError {

    public static enum TYPE {

        EMPTY_FORM("validation.task.emptyForm");

        private final String _msgId;

        private TYPE(final String theMsgId) {
            _msgId = theMsgId;
        }

        public String getMsgId() {
            return _msgId;
        }
    }

    private final Task _task;
    private final TYPE _type;

    public TaskValidationError(final Task theTask, final TYPE theType) {
        _task = theTask;
        _type = theType;
    }

    @Override
    public ValidationErrorType getType() {
        return ValidationErrorType.TASK_ERROR;
    }

    @Override
    public String getMsgId() {
        return _type.getMsgId();
    }

    @Override
    public int getErrorCode() {
        // The code is the enum ordinal, so EMPTY_FORM is 0, and reordering or inserting TYPE
        // constants changes the codes.
        return _type.ordinal();
    }

    @Override
    public String getSourceLabel() {
        return _task.getUserLabel();
    }

    @Override
    public String getCause() {
        return Messages.getString(getMsgId());
    }

}
