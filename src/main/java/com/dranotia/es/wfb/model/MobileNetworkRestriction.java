package com.dranotia.es.wfb.model;

/**
 * Enumeration holding values for the mobile device network preference.
 */
public enum MobileNetworkRestriction {

    /**
     * Export strings are written into workflows, so changing them changes exported output.
     */
    NONE("none"),
    WIFI("wifi");

    private final String _exportString;

    private MobileNetworkRestriction(String exportString) {
        this._exportString = exportString;
    }

    /**
     * @return A string to use when exporting the workflow.
     */
    public String getExportString() {
        return _exportString;
    }
 
}
