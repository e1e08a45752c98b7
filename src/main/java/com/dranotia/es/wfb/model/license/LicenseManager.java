/*
 * Keeps a cached status for every SoCoLicenseFeature: whether the stored license grants access,
 * its expiration date, and whether it is a demo. Construction and updateLicenseSource run the same
 * sequence. They reset the cached statuses, then hand the storage to the validator so it can build
 * its license source from the stored text. They then query the validator feature by feature and
 * put a LicenseFeatureAccessStatus into _featureAccessMap. The query methods only read that map,
 * so they report the last validation, not the live license, and observers are told when the
 * license is replaced.
 */
package com.dranotia.es.wfb.model.license;

import com.google.common.collect.Maps;
import com.macrovision.flexlm.FlexlmException;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Observable;

/**
 * Manages Solution Composer licensing
 */
public class LicenseManager extends Observable {

    /**
     * Passed as the argument to observers by updateLicenseSource.
     */
    public enum LicenseEvent {

        LICENSE_SOURCE_UPDATED
    }

    /**
     * Immutable snapshot of one feature's validation outcome; the message stays blank unless the
     * validator threw for that feature.
     */
    public class LicenseFeatureAccessStatus {

        public LicenseFeatureAccessStatus(boolean hasAccess, String exceptionMessage, String expirationDate, boolean isDemo) {
            _hasAccess = hasAccess;
            _exceptionMessage = exceptionMessage;
            _expirationDate = expirationDate;
            _isDemo = isDemo;
        }

        public boolean isHasAccess() {
            return _hasAccess;
        }

        public String getExceptionMessage() {
            return _exceptionMessage;
        }

        public String getExpirationDate() {
            return _expirationDate;
        }

        public boolean isDemo() {
            return _isDemo;
        }

        private final boolean _hasAccess;
        private final String _exceptionMessage;
        private final String _expirationDate;
        private final boolean _isDemo;
    }

    /**
     * Creates the shared instance lazily on first call. If the validator's constructor throws, the
     * exception is only printed and null is returned, and the next call tries again because
     * _ourInstance is still null.
     */
    public static LicenseManager getInstance() {
        if (_ourInstance == null) {
            try {
                _ourInstance = new LicenseManager(new NativeLicenseSourceFeatureValidator(),
                                                  new PreferencesLicenseStorage("SolutionComposerLicenseKey"));
            } catch (FlexlmException e) {
                e.printStackTrace();
            }
        }
        return _ourInstance;
    }

    /**
     * Accepts any validator and storage implementation. A failure to register the storage is only
     * printed, and validateFeatureAccess still runs, recording a per-feature error message for
     * each feature whose queries then fail.
     */
    protected LicenseManager(LicenseSourceFeatureValidator licenseSourceFeatureValidator,
                             LicenseStorage licenseStorage) {
        _licenseStorage = licenseStorage;
        _licenseSourceFeatureValidator = licenseSourceFeatureValidator;
        try {
            initializeFeatureValidator();
        } catch (FlexlmException e) {
            e.printStackTrace();
        }
        validateFeatureAccess();
    }

    private void initializeFeatureValidator() throws FlexlmException {
        // During construction the map is still empty, so this loop resets nothing. On later calls
        // it marks every previously validated feature as having no access before the license
        // source is rebuilt.
        for (SoCoLicenseFeature feature : _featureAccessMap.keySet()) {
            _featureAccessMap.put(feature, new LicenseFeatureAccessStatus(false, "", "", false));
        }
        // The validator reads the license text from storage here, so the text must already be
        // stored before this call.
        _licenseSourceFeatureValidator.registerLicenseStorage(_licenseStorage);
    }

    /**
     * If storeLicense throws, nothing else happens and observers are not notified. Once the
     * license is stored, observers are notified in the finally block even when registration
     * throws. In that case the statuses stay reset to no access and the exception still reaches
     * the caller.
     */
    public void updateLicenseSource(File licenseFile) throws IOException, FlexlmException {
        _licenseStorage.storeLicense(licenseFile);
        try {
            initializeFeatureValidator();
            validateFeatureAccess();
        } finally {
            setChanged();
            notifyObservers(LicenseEvent.LICENSE_SOURCE_UPDATED);
        }
    }

    /**
     * Reads only the cached status. After construction the map holds an entry for every enum
     * constant.
     */
    public boolean hasAccessToFeature(SoCoLicenseFeature feature) {
        return _featureAccessMap.get(feature).isHasAccess();
    }

    public String getFeatureAccessExceptionMessage(SoCoLicenseFeature feature) {
        return _featureAccessMap.get(feature).getExceptionMessage();
    }

    public String getFeatureExpirationDate(SoCoLicenseFeature feature) {
        return _featureAccessMap.get(feature).getExpirationDate();
    }

    public boolean isDemoFeature(SoCoLicenseFeature feature) {
        return _featureAccessMap.get(feature).isDemo();
    }

    /**
     * Returns the raw stored license text, or null when the manager was built without a storage.
     */
    public String getLicenseString() {
        if (_licenseStorage != null) {
            return _licenseStorage.getLicenseData();
        } else {
            return null;
        }
    }

    /**
     * Queries expiration date, then access, then demo flag. If one call throws, the later values
     * keep their defaults (no access, not demo) and the exception's basic message is stored.
     * Example: if getExpirationDate succeeds but hasAccess throws, the status keeps that date with
     * hasAccess false and isDemo false.
     */
    private void validateFeatureAccess() {
        for (SoCoLicenseFeature feature : SoCoLicenseFeature.values()) {
            boolean hasAccess = false;
            boolean isDemo = false;
            String exceptionMessage = "";
            String expirationDate = "";
            try {
                if (_licenseSourceFeatureValidator != null) {
                    expirationDate = _licenseSourceFeatureValidator.getExpirationDate(feature);
                    hasAccess = _licenseSourceFeatureValidator.hasAccess(feature);
                    isDemo = _licenseSourceFeatureValidator.isDemo(feature);
                }
            } catch (FlexlmException e) {
                exceptionMessage = e.getBasicMessage();
                e.printStackTrace();
            }
            _featureAccessMap.put(feature, new LicenseFeatureAccessStatus(hasAccess, exceptionMessage, expirationDate,
                                                                          isDemo));
        }
    }

    /**
     * Returns true as soon as one cached expiration date lies before now plus numDays. Dates
     * already in the past also count. Example: with numDays 30, a date 10 days ahead is earlier
     * than windowDate, so the result is true; a date 40 days ahead is not.
     */
    public boolean hasFeaturesExpiringWithin(final int numDays) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, numDays);
        final Date windowDate = calendar.getTime();

        boolean hasFeaturesExpiring = false;

        // The pattern expects a two-digit day, an abbreviated month name and a four-digit year
        // separated by hyphens. Month names are parsed in the default locale.
        DateFormat format = new SimpleDateFormat("dd-MMM-yyyy");

        for (LicenseFeatureAccessStatus licenseFeatureAccessStatus : _featureAccessMap.values()) {
            String expirationDateString = licenseFeatureAccessStatus.getExpirationDate();

            if (expirationDateString == null) {
                continue;
            }

            try {

                Date expirationDate = format.parse(expirationDateString);
                if (windowDate.after(expirationDate)) {
                    hasFeaturesExpiring = true;
                    break;
                }

            } catch (ParseException e) {
                // unparseable dates are skipped
            }
        }

        return hasFeaturesExpiring;
    }

    /**
     * Filled by validateFeatureAccess with one entry per SoCoLicenseFeature; sized to the enum.
     */
    private final Map<SoCoLicenseFeature, LicenseFeatureAccessStatus> _featureAccessMap =
        Maps.newHashMapWithExpectedSize(SoCoLicenseFeature.values().length);
    /**
     * Protected and static, so a subclass can assign it directly instead of going through
     * getInstance.
     */
    protected static LicenseManager _ourInstance;
    private final LicenseStorage _licenseStorage;
    private LicenseSourceFeatureValidator _licenseSourceFeatureValidator;

}
