/*
 * Holds the same two strings as MetaPlatformType, "MFP" and "MOBILE", as a separate type.
 * fromValue resolves exact strings through a map filled at class load and throws for anything
 * else.
 */
package com.dranotia.es.wfb.generated.types;

import java.util.HashMap;
import java.util.Map;

public enum SupportedPlatformsType {

    MFP("MFP"),
    MOBILE("MOBILE");
    private final String value;
    private static final Map<String, SupportedPlatformsType> enumConstants = new HashMap<String, SupportedPlatformsType>();

    static {
        for (SupportedPlatformsType c: values()) {
            enumConstants.put(c.value, c);
        }
    }

    /**
     * Only the constant declarations call this, so each constant's string is fixed.
     */
    private SupportedPlatformsType(final String value) {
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

    public static SupportedPlatformsType fromValue(final String value) {
        final SupportedPlatformsType c = enumConstants.get(value);
        if (c!= null) {
            return c;
        }
        throw new IllegalArgumentException(value);
    }

}
