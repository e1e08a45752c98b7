// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Something a device reports: named string properties and named lists of child features.
 */
public class Feature
{
	/**
	 * A name with no features gives an empty list.
	 */
	public List<Feature> getFeatures(String name)
	{
		List<Feature> features = _features.get(name);
		return null == features ? new ArrayList<Feature>() : features;
	}

	public void setFeatures(String name, List<Feature> features)
	{
		_features.put(name, features);
	}

	public String getStringProperty(String name)
	{
		return _properties.get(name);
	}

	public void setStringProperty(String name, String value)
	{
		_properties.put(name, value);
	}

	private final Map<String, List<Feature>> _features = new HashMap<String, List<Feature>>();
	private final Map<String, String> _properties = new HashMap<String, String>();
}
