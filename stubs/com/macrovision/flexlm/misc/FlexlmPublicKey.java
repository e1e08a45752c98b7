// Stand-in for the FlexLM Java client's FlexlmPublicKey (com.macrovision.flexlm.misc); the real
// library is not available to this build.
package com.macrovision.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * A vendor's public key given as hex text. The stand-in verifies no licence, so the key is only
 * held.
 */
public class FlexlmPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    public FlexlmPublicKey(String vendorName, String hexKey) {
        _vendorName = vendorName;
        _encoded = new BigInteger(hexKey, 16).toByteArray();
    }

    @Override
    public String getAlgorithm() {
        return "FlexLM-" + _vendorName;
    }

    @Override
    public String getFormat() {
        return "RAW";
    }

    @Override
    public byte[] getEncoded() {
        return _encoded.clone();
    }

    private final String _vendorName;
    private final byte[] _encoded;
}
