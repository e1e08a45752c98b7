/*
 * Saves and restores the last used Platform by enum name under the LastUsedPlatform preference,
 * defaulting to DEFAULT_PLATFORM.
 */
package com.dranotia.es.wfb.model;

public class LastPlatformUsed {

    public static Platform getLastPlatformUsed() {
        String platformString = SoCoPreferences.getStringValue("LastUsedPlatform", WorkflowConstants.DEFAULT_PLATFORM.name());
        // valueOf throws IllegalArgumentException if the stored text names no constant.
        return Platform.valueOf(platformString);
    }
    
    public static void setLastPlatformUsed(Platform platform) {
        SoCoPreferences.putStringValue("LastUsedPlatform", platform.name());
    }
    
}
