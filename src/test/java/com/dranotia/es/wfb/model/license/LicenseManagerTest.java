package com.dranotia.es.wfb.model.license;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

class LicenseManagerTest
{
    @ParameterizedTest
    @NullSource
    @ValueSource(strings = "FEATURE BSS.SolutionComp.Mobile dranotia 2.0 permanent uncounted HOSTID=ANY SIGN=0")
    void refusedLicenceDoesNotGrantMobile(String storedLicence) throws Exception
    {
        LicenseManager manager = new LicenseManager(new NativeLicenseSourceFeatureValidator(),
                                                    new StoredText(storedLicence));

        assertFalse(manager.hasAccessToFeature(SoCoLicenseFeature.MOBILE));
        assertFalse(manager.getFeatureAccessExceptionMessage(SoCoLicenseFeature.MOBILE).isEmpty());
    }

    /** Holds the licence text in memory, so the test leaves the user's preferences alone. */
    private static class StoredText implements LicenseStorage
    {
        StoredText(String licenseData)
        {
            _licenseData = licenseData;
        }

        public void storeLicense(File licenseFile)
        {
            throw new UnsupportedOperationException();
        }

        public void storeLicense(String licenseData)
        {
            _licenseData = licenseData;
        }

        public void removeLicense()
        {
            _licenseData = null;
        }

        public String getLicenseData()
        {
            return _licenseData;
        }

        public boolean licenseExists()
        {
            return _licenseData != null;
        }

        private String _licenseData;
    }
}
