package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.gui.Messages;

/**
 * Enumeration of supported Platforms.
 */
public enum Platform {
    
    MFP("mfp"), MOBILE("mobile");

    private final String _xmlAttributeId;
    private final String _displayString;

    /**
     * The display string is resolved from the message bundle when the enum is loaded, so it
     * follows the locale at that time and lookup by display string depends on it.
     */
    private Platform(String xmlAttributeId) {
        this._xmlAttributeId = xmlAttributeId;
        this._displayString = Messages.getString("menu.file.new." + xmlAttributeId);
    }

    public String getXMLAttributeId() {
        return _xmlAttributeId;
    }

    public String getDisplayString() {
        return _displayString;
    }

    /**
     * Gets the {@link Platform} enum with the specified {@code xmlAttributeId}.
     * @param xmlAttributeId The xml attribute id.
     * @return The platform with the specified xml attribute id.
     */
    public static Platform getValueByXMLAttributeId(String xmlAttributeId) {

        for (Platform platform : Platform.values()) {
            if (platform.getXMLAttributeId().equals(xmlAttributeId)) {
                return platform;
            }
        }
        // Unknown ids fail loudly rather than returning null.
        throw new IllegalArgumentException("No Platform found with XML Attribute Id of [" + xmlAttributeId + "]");
    }
    
    /**
     * Gets the {@link Platform} enum with the specified {@code displayString}.
     * 
     * @param displayString The display string.
     * @return The platform with the specified display string.
     */
     public static Platform getValueByDisplayString(String displayString) {

        for (Platform platform : Platform.values()) {
            if (platform.getDisplayString().equals(displayString)) {
                return platform;
            }
        }
        throw new IllegalArgumentException("No Platform found with display string of [" + displayString + "]");
    }
}
