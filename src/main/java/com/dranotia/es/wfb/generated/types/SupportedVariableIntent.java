/*
 * Converts between the strings "STANDARD" and "DOCUMENT" and their constants. The static block
 * keys a map by each constant's string once, and fromValue returns the match or throws
 * IllegalArgumentException.
 */
package com.dranotia.es.wfb.generated.types;

import java.util.HashMap;
import java.util.Map;

public enum SupportedVariableIntent {

    STANDARD("STANDARD"),
    DOCUMENT("DOCUMENT");
    private final String value;
    private static final Map<String, SupportedVariableIntent> enumConstants = new HashMap<String, SupportedVariableIntent>();

    static {
        for (SupportedVariableIntent c: values()) {
            enumConstants.put(c.value, c);
        }
    }

    private SupportedVariableIntent(final String value) {
        this.value = value;
    }

    /**
     * Gives the same text as toString, which is also the key fromValue accepts.
     */
    public String value() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public void setValue(final String value) {
        ;
    }

    public static SupportedVariableIntent fromValue(final String value) {
        final SupportedVariableIntent c = enumConstants.get(value);
        if (c!= null) {
            return c;
        }
        throw new IllegalArgumentException(value);
    }

}
