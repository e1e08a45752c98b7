package com.dranotia.es.wfb;

/**
 * Represents an error that results in WFB being unable to run.
 * 
 */
public class WfbFatalError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String[] _messages;

    /**
     * Creates an empty WfbFatalError.
     */
    public WfbFatalError() {
        super();
    }

    /**
     * Creates a WfbFatalError with the given message.
     * 
     * @param message
     *            The message.
     */
    public WfbFatalError(String message) {
        super(message);
        _messages = new String[1];
        _messages[0] = message;
    }

    /**
     * Creates a WfbFatalError with the given messages.
     * 
     * @param messages
     *            The messages.
     */
    public WfbFatalError(String[] messages) {
        // An empty array throws ArrayIndexOutOfBoundsException; only the first entry becomes
        // getMessage().
        super(messages[0]);
        _messages = messages;
    }

    /**
     * Returns null for the no-argument constructor, and the caller's array itself for the array
     * constructor.
     */
    public String[] getMessages() {
        return _messages;
    }
}
