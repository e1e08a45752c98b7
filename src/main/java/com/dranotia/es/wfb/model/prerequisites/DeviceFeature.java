package com.dranotia.es.wfb.model.prerequisites;

/*
 * These classes are populated in the DeviceInfoFactory from the device_info resource files,
 * unlike the rest of the prerequisites classes.
 *  
 */
public class DeviceFeature
{
    // The enumeration order does not correspond to "restrictiveness"!
    public enum SupportLevel {
        /**
         * STANDARD, OPTIONAL and LICENSED come from the support attribute; any other text maps to
         * NO_SUPPORT.
         */
        STANDARD,
        OPTIONAL, // conditionally true
        LICENSED, // conditionally true
        NO_SUPPORT    
    };
    
    /**
     * @return the featureId
     */
    public String getId() {
        return _id;
    }

    /**
     * @return the supportLevel
     */
    public SupportLevel getSupportLevel() {
        return _supportLevel;
    }
    
    /*
     * Convenience constructor for use in the device-to-feature factory.
     * 
     */
    public DeviceFeature(String id, String supportLevel) {
        _id = id;
        // Matching ignores case, so "Standard" and "STANDARD" both give STANDARD.
        if( supportLevel.equalsIgnoreCase( "standard" ))
        {
            _supportLevel = SupportLevel.STANDARD;
        }
        else if( supportLevel.equalsIgnoreCase( "licensed" ))
        {
            _supportLevel = SupportLevel.LICENSED;
        }
        else if( supportLevel.equalsIgnoreCase( "optional" ))
        {
            _supportLevel = SupportLevel.OPTIONAL;
        }
        else
        {
            _supportLevel = SupportLevel.NO_SUPPORT;
        }
    }

    private final String _id;
    private final SupportLevel _supportLevel;

}
