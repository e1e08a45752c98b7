package com.dranotia.es.wfb.model;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Class for storing and retrieving information like the last used folder for import or export. This is supposed to be a thin wrapper.
 */
public class SoCoPreferences {

    private static final String NODE_NAME = "/com/dranotia/soco";

    /**
     * All keys share this user-level node, so names must be unique across callers.
     */
    private static final Preferences PREFERENCES = Preferences.userRoot().node(NODE_NAME);

    /**
     * Gets the String value for the specified {@code key} with the default value of {@code defaultValue}.
     * @param key The key to get the value for.
     * @param defaultValue The default value.
     * @return A string value if the key is found, otherwise the supplied default value is returned.
     */
    public static String getStringValue(String key, String defaultValue) {
        // Changes may stay in memory until flush is called or the store syncs them itself.
        return PREFERENCES.get(key, defaultValue);
    }

    /**
     * Stores the supplied {@code value} for the specified {@code key}.
     * @param key The key to store the value under.
     * @param value The value to store.
     */
    public static void putStringValue(String key, String value) {
       PREFERENCES.put(key, value); 
    }

    /**
     * Removes the specified {@code key} and the associated value.
     * @param key The key to remove.
     */
    public static void remove(String key) {
        PREFERENCES.remove(key);
    }

    /**
     * Ensures that any preference updates are written into the backing store.
     * @throws BackingStoreException If there was an error when updating the backing store.
     */
    public static void flush() throws BackingStoreException {
        PREFERENCES.flush();
    }

}
