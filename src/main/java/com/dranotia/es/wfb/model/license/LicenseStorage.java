/*
 * Persistence contract for raw license text, which LicenseManager writes on update and the
 * validator reads back when registering.
 */
package com.dranotia.es.wfb.model.license;

import java.io.File;
import java.io.IOException;

/**
 * Persists and retrieves licenses
 */
public interface LicenseStorage {

    void storeLicense(File licenseFile) throws IOException;

    void storeLicense(String licenseData);

    void removeLicense();

    String getLicenseData();

    boolean licenseExists();

}
