/*
 * Keeps the license text as one string value under the preferences key given at construction,
 * through SoCoPreferences. A license file is read whole into that string before it is stored.
 */
package com.dranotia.es.wfb.model.license;

import com.dranotia.es.wfb.model.SoCoPreferences;

import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;

import org.apache.commons.io.FileUtils;

/**
 * Persists the license data in preferences to be stored  
 */
public class PreferencesLicenseStorage implements LicenseStorage {

    public PreferencesLicenseStorage(String licenseLocationKey) {
        _licenseLocationKey = licenseLocationKey;
    }

    @Override
    public void storeLicense(File licenseFile) throws IOException {
        // This one-argument readFileToString decodes with the platform default encoding.
        String licenseString = FileUtils.readFileToString(licenseFile);
        storeLicense(licenseString);
    }

    @Override
    public void storeLicense(String licenseData) {
        // Removes the old value before writing the new one, then flushes so it reaches the backing
        // store. A flush failure is only printed, and the method returns normally.
        SoCoPreferences.remove(_licenseLocationKey);
        SoCoPreferences.putStringValue(_licenseLocationKey, licenseData);
        try {
            SoCoPreferences.flush();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeLicense() {
        SoCoPreferences.remove(_licenseLocationKey);
    }

    @Override
    public String getLicenseData() {
        // Returns null when nothing is stored, which licenseExists relies on.
        return SoCoPreferences.getStringValue(_licenseLocationKey, null);
    }

    @Override
    public boolean licenseExists() {
        return getLicenseData() != null;
    }

    private final String _licenseLocationKey;

}
