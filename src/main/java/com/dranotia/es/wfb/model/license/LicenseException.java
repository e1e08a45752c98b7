package com.dranotia.es.wfb.model.license;

/**
 * Exception thrown when the installed licence does not allow an operation,
 * such as opening a workflow for an unlicensed platform.
 */
public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message is taken, so no cause is carried.
     */
    public LicenseException(String message) {
        super(message);
    }
}
