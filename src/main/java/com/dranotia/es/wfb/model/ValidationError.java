package com.dranotia.es.wfb.model;

/**
 * The abstraction for an object representing some definition
 * error in an SM.
 */
public abstract class ValidationError {

    /**
     * TaskValidationError always reports TASK_ERROR; subclasses pick the category they report.
     */
    public static enum ValidationErrorType {
        PROPERTY_VALUE_ERROR, VARIABLE_REFERENCE_ERROR, NAVIGATION_ERROR, CONDITIONAL_NAVIGATION_ERROR, PATH_NAVIGATION_ERROR, TASK_ERROR
    }

    public abstract ValidationErrorType getType();

    public abstract String getMsgId();

    /**
     * Codes are numbered per subclass, so read them together with getType().
     */
    public abstract int getErrorCode();

    public abstract String getSourceLabel();

    public abstract String getCause();

}
