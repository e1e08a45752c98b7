/*
 * Keeps the deploy timeout, in seconds, in the user preferences node for this package. The node is
 * loaded lazily on first use, and the last value read or written is cached in a static field.
 * Reads fall back to 30 when no value is stored.
 */
package com.dranotia.es.wfb.deploy;

import java.util.prefs.Preferences;

public class DeployPreferences {
	
	private static Preferences _prefs = null;
	
	private static final int DEFAULT_TIMEOUT = 30;
	private static int _timeout = DEFAULT_TIMEOUT;
	
	public static int getTimeout()
	{
		if (null == _prefs)
		{
			_prefs = Preferences.userNodeForPackage(DeployPreferences.class);
		}
		
		if (null != _prefs)
		{
			// The value is read again from the node on every call, so a timeout stored through
			// setTimeout is seen at once.
			_timeout = _prefs.getInt("timeout", DEFAULT_TIMEOUT);
		}
		
		// If we can't get the preference, _timeout will have a default value
		return _timeout;
	}
	
	public static int getDefaultTimeout()
	{
		return DEFAULT_TIMEOUT;
	}
	
	public static void setTimeout(int timeout)
	{
		if (null == _prefs)
		{
			_prefs = Preferences.userNodeForPackage(DeployPreferences.class);
		}
		
		if (null != _prefs)
		{
			// A negative timeout is ignored: neither the cached value nor the stored value
			// changes. Zero is accepted.
			if (timeout >= 0)
			{
				_timeout = timeout;
				_prefs.putInt("timeout", _timeout);
			}
		}
		
	}
}
