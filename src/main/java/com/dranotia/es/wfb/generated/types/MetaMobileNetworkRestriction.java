/*
 * Converts between the strings "NONE" and "WIFI" and their constants. value and toString give back
 * the string, and fromValue finds the constant through a map filled at class load.
 */
package com.dranotia.es.wfb.generated.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Generation of network restrictions for meta-elements
 */
public enum MetaMobileNetworkRestriction {

    NONE("NONE"),
    WIFI("WIFI");
    private final String value;
    private static final Map<String, MetaMobileNetworkRestriction> enumConstants = new HashMap<String, MetaMobileNetworkRestriction>();

    static {
        for (MetaMobileNetworkRestriction c: values()) {
            enumConstants.put(c.value, c);
        }
    }

    private MetaMobileNetworkRestriction(final String value) {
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

    public static MetaMobileNetworkRestriction fromValue(final String value) {
        // The lookup is exact and case-sensitive, so "wifi" or null finds nothing and the
        // exception carries the rejected text.
        final MetaMobileNetworkRestriction c = enumConstants.get(value);
        if (c!= null) {
            return c;
        }
        throw new IllegalArgumentException(value);
    }

}
