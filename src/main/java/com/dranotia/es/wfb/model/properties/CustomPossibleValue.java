/*
 * A possible value with its IS_CUSTOM_VALUE attribute set when it is constructed.
 */
package com.dranotia.es.wfb.model.properties;

public class CustomPossibleValue extends PossibleValue
{
	public CustomPossibleValue(String label, String value)
	{
		super(label, value);
		_attributes.setAttribute(Attributes.IS_CUSTOM_VALUE, true);
	}
}
