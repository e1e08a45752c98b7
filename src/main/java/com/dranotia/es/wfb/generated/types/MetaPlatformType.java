/*
 * Converts between the strings "MFP" and "MOBILE" and their constants, using a map keyed by each
 * constant's string and filled once when the class loads. fromValue reads the map, and value and
 * toString return the string.
 */
package com.dranotia.es.wfb.generated.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Generation of platform determination for meta-elements
 */
public enum MetaPlatformType {

    MFP("MFP"),
    MOBILE("MOBILE");
    private final String value;
    private static final Map<String, MetaPlatformType> enumConstants = new HashMap<String, MetaPlatformType>();

    static {
        for (MetaPlatformType c: values()) {
            enumConstants.put(c.value, c);
        }
    }

    private MetaPlatformType(final String value) {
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

    public static MetaPlatformType fromValue(final String value) {
        final MetaPlatformType c = enumConstants.get(value);
        if (c!= null) {
            return c;
        }
        // Any string that is not a key in the map, such as "mobile", ends here.
        throw new IllegalArgumentException(value);
    }

}
