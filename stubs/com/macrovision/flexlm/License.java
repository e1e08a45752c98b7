// Stand-in for the FlexLM Java client's License (com.macrovision.flexlm); the real library is not
// available to this build. It refuses every checkout.
package com.macrovision.flexlm;

/**
 * A request for one feature from a licence source. The source may be null, as it is when no
 * licence could be read.
 */
public class License {

    public License(FeatureSpecifier featureSpecifier, LicenseSource licenseSource) {
        _featureSpecifier = featureSpecifier;
    }

    /**
     * Always refused: the stand-in has no licence to grant from, with or without a source.
     */
    public void checkout(int count) throws FlexlmException {
        throw new FlexlmException("Feature " + _featureSpecifier + " cannot be checked out. "
                                  + LicenseSource.NO_LICENSING);
    }

    /**
     * Nothing is ever checked out, so there is nothing to return.
     */
    public void checkin() {
    }

    /**
     * Null, as no feature is ever checked out.
     */
    public Feature getFeature() {
        return null;
    }

    private final FeatureSpecifier _featureSpecifier;
}
