// Stand-in for the FlexLM Java client's VendorInfo (com.macrovision.flexlm); the real library is
// not available to this build.
package com.macrovision.flexlm;

import java.security.PublicKey;

/**
 * The vendor data a licence is checked against. The stand-in checks nothing, so it only keeps the
 * shape subclasses fill in.
 */
public abstract class VendorInfo {

    public VendorInfo() throws FlexlmException {
    }

    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int strength);

    public abstract int[] getEncryptionSeeds();

    public abstract int[] getVendorKeys();

    public abstract int[] getCroKeys();

    public abstract int getDefaultStrength();

    /**
     * The stand-in has no native host id library, so there is nothing to load.
     */
    public void useNativeHostIds(boolean useNative, String libraryPath) throws FlexlmException {
    }
}
