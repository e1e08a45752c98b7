/*
 * Answers feature queries through the licensing library. Registration turns the stored license
 * text into a LicenseSource. Each query then builds a License for the feature's name and minimum
 * version against that source and checks one unit out and back in. Queries reuse the source from
 * the last registration, so registerLicenseStorage must run first. A refused checkout reaches the
 * caller as a FlexlmException.
 */
package com.dranotia.es.wfb.model.license;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.VendorInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Feature validation utilizing native dll libraries. Requires external dependencies.
 */
public class NativeLicenseSourceFeatureValidator implements LicenseSourceFeatureValidator {

    public NativeLicenseSourceFeatureValidator() throws FlexlmException {
        _vendorInfoInstance = new vendorInfo();

        try {
            // A failure to enable native host IDs is logged, and construction continues.
            _vendorInfoInstance.useNativeHostIds(true, null);
        } catch (FlexlmException e) {
            _logger.error("Unable to load native DLL", Trail.OTHER);
        }
    }

    @Override
    public void registerLicenseStorage(LicenseStorage licenseStorage) throws FlexlmException {
        try {
            _licenseSource = createLicenseSourceFromString(licenseStorage.getLicenseData());
        } catch (FlexlmException e) {
            _licenseSource = createLicenseSourceFromFile(licenseStorage.getLicenseData());
        }
    }

    private LicenseSource createLicenseSourceFromString(String licenseData) throws FlexlmException {
        return LicenseSource.createLicenseSource(buildLicenseString(licenseData), _vendorInfoInstance, null);
    }

    private LicenseSource createLicenseSourceFromFile(String licenseData) throws FlexlmException {
        if (licenseData != null) {
            try {
                // The temporary file is removed only when the JVM exits, not after loading. An
                // IOException is printed and null returned.
                File file = File.createTempFile("soco", "license");
                FileUtils.writeStringToFile(file, licenseData);
                file.deleteOnExit();
                return LicenseSource.createLicenseSource(file.getAbsolutePath(), _vendorInfoInstance, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean hasAccess(SoCoLicenseFeature feature) throws FlexlmException {
        FeatureSpecifier featureSpecifier = getFeatureSpecifier(feature);
        License license = getLicense(featureSpecifier);
        return hasAccess(license);
    }

    /**
     * Checks out one unit so the feature record is available, reads its expiration date and checks
     * the unit back in. Returns blank when the license has no feature record.
     */
    public String getExpirationDate(SoCoLicenseFeature feature) throws FlexlmException {
        FeatureSpecifier featureSpecifier = getFeatureSpecifier(feature);
        License license = getLicense(featureSpecifier);
        license.checkout(1);
        String expirationDate = "";
        if (license.getFeature() != null) {
            expirationDate = license.getFeature().getExpirationDate();
        }
        license.checkin();

        return expirationDate;
    }

    /**
     * A feature counts as a demo when its host ID string is DEMO, ignoring case.
     */
    public boolean isDemo(SoCoLicenseFeature feature) throws FlexlmException {
        FeatureSpecifier featureSpecifier = getFeatureSpecifier(feature);
        License license = getLicense(featureSpecifier);
        license.checkout(1);
        boolean demo = false;
        if (license.getFeature() != null) {
            demo = "DEMO".equalsIgnoreCase(license.getFeature().getHostIdString());
        }
        license.checkin();

        return demo;
    }

    /**
     * Example: text X becomes {{{X}}}, the form passed to the library as inline license text.
     */
    private static String buildLicenseString(String licenseString) {
        return "{{{" + licenseString + "}}}";
    }

    private FeatureSpecifier getFeatureSpecifier(SoCoLicenseFeature feature) throws FlexlmException {
        return new FeatureSpecifier(feature.getName(), feature.getMinimumVersion());
    }

    private License getLicense(FeatureSpecifier feature) throws FlexlmException {
        return new License(feature, getLicenseSource());
    }

    private LicenseSource getLicenseSource() {
        return _licenseSource;
    }

    /**
     * A refused checkout throws, so this method never returns false; access is shown by reaching
     * the return.
     */
    private boolean hasAccess(License license) throws FlexlmException {
        license.checkout(1);
        license.checkin();
        return true;
    }

    /**
     * Replaced on each registerLicenseStorage call; null when the file fallback had no text or
     * failed to write.
     */
    private LicenseSource _licenseSource;

    private final VendorInfo _vendorInfoInstance;

    private WBLogger _logger = WBLogger.getInstance(NativeLicenseSourceFeatureValidator.class);
}
