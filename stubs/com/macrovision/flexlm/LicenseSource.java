// Stand-in for the FlexLM Java client's LicenseSource (com.macrovision.flexlm); the real library
// is not available to this build.
package com.macrovision.flexlm;

/**
 * Where licences are read from. The stand-in cannot read or verify any licence, so no source is
 * ever made: a stored licence is refused just like a missing one.
 */
public class LicenseSource {

    private LicenseSource() {
    }

    /**
     * The first argument is inline licence text between triple braces or a file path; neither can
     * be read here.
     */
    public static LicenseSource createLicenseSource(String pathOrText, VendorInfo vendorInfo, String hostIdPath)
        throws FlexlmException {
        throw new FlexlmException(NO_LICENSING);
    }

    static final String NO_LICENSING = "Licensing is not available in this build; no licence can be read.";
}
