package com.dranotia.es.wfb.control;

/**
 * Exception thrown when an invalid value is passed to or validated by a
 * Controller object.
 * 
 */
public class InvalidValueException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The text is used as the exception message.
     */
    public InvalidValueException(String string) {
        super(string);
    }

}
