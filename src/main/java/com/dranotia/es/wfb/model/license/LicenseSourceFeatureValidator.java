/*
 * Per-feature license queries used by LicenseManager, which always calls registerLicenseStorage
 * before the queries, so implementations may rely on a registered storage.
 */
package com.dranotia.es.wfb.model.license;

import com.macrovision.flexlm.FlexlmException;

public interface LicenseSourceFeatureValidator {

    void registerLicenseStorage(LicenseStorage licenseStorage) throws FlexlmException;

    boolean hasAccess(SoCoLicenseFeature feature) throws FlexlmException;

    String getExpirationDate(SoCoLicenseFeature feature) throws FlexlmException;

    boolean isDemo(SoCoLicenseFeature feature) throws FlexlmException;
}
