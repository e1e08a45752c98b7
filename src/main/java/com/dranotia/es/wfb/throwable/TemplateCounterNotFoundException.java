package com.dranotia.es.wfb.throwable;

/**
 * Exception thrown when a barcode template properties file holds no template counter.
 */
public class TemplateCounterNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * No message and no cause; the exception type alone tells the caller what is missing.
     */
    public TemplateCounterNotFoundException() {
        super();
    }
}
