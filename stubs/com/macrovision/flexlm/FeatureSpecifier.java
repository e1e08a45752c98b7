// Stand-in for the FlexLM Java client's FeatureSpecifier (com.macrovision.flexlm); the real library
// is not available to this build.
package com.macrovision.flexlm;

/**
 * Names a licensed feature and the lowest version that satisfies a request for it.
 */
public class FeatureSpecifier {

    public FeatureSpecifier(String featureName, String version) {
        _featureName = featureName;
        _version = version;
    }

    @Override
    public String toString() {
        return _featureName + " " + _version;
    }

    private final String _featureName;
    private final String _version;
}
