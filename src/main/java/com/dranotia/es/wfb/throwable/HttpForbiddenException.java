package com.dranotia.es.wfb.throwable;

/**
 * Exception thrown when the printer answers an HTTP request with 403 (Forbidden),
 * so that the caller can retry the request with POST.
 */
public class HttpForbiddenException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Carries only a message; the 403 itself is implied by the exception type, not stored.
     */
    public HttpForbiddenException(String message) {
        super(message);
    }
}
