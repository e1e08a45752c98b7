// Stand-in for the FlexLM Java client's FlexlmException (com.macrovision.flexlm); the real library
// is not available to this build.
package com.macrovision.flexlm;

/**
 * A licence failure. The stand-in library throws it on every checkout, so it is the only outcome
 * callers see.
 */
public class FlexlmException extends Exception {

    private static final long serialVersionUID = 1L;

    public FlexlmException(int errCode, int minor) {
        this("Licence error " + errCode + "," + minor);
    }

    FlexlmException(String message) {
        super(message);
    }

    public String getBasicMessage() {
        return getMessage();
    }
}
