/*
 * Maps the single XML string "EQUALS" to its enum constant and back. fromValue finds the constant
 * through a lookup table built once at class load, and value and toString return the same string.
 */
package com.dranotia.es.wfb.generated.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Generation of conditional expressions for meta-element control
 */
public enum MetaConditionalExpressionType {

    EQUALS("EQUALS");
    private final String value;
    private static final Map<String, MetaConditionalExpressionType> enumConstants = new HashMap<String, MetaConditionalExpressionType>();

    static {
        // This runs after every constant is constructed, so values() is complete here; a
        // constructor could not fill the static map.
        for (MetaConditionalExpressionType c: values()) {
            enumConstants.put(c.value, c);
        }
    }

    private MetaConditionalExpressionType(final String value) {
        this.value = value;
    }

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

    public static MetaConditionalExpressionType fromValue(final String value) {
        final MetaConditionalExpressionType c = enumConstants.get(value);
        if (c!= null) {
            return c;
        }
        throw new IllegalArgumentException(value);
    }

}
