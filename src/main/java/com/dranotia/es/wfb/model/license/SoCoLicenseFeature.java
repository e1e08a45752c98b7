/*
 * Lists the licensable features. Each constant carries the feature name and minimum version that
 * the validator passes to the licensing library, plus a description. LicenseManager validates and
 * caches a status for every constant, so adding one adds a checked feature.
 */
package com.dranotia.es.wfb.model.license;

public enum SoCoLicenseFeature {
    MOBILE("BSS.SolutionComp.Mobile", "2.0", "Mobile");

    SoCoLicenseFeature(String name, String minimumVersion, String description) {
        _name = name;
        _minimumVersion = minimumVersion;
        _description = description;
    }

    public String getName() {
        return _name;
    }

    public String getMinimumVersion() {
        return _minimumVersion;
    }

    public String getDescription() {
        return _description;
    }

    private final String _name;
    private final String _minimumVersion;
    private final String _description;
}
