package com.dranotia.es.wfb.model.properties;

/**
 * Placeholder value whose label and value are both "boxDefault".
 */
public class BoxDefaultValue extends PossibleValue
{

	public BoxDefaultValue()
	{
		super("boxDefault","boxDefault");
	}
	
	/**
	 * Returns true since this is a boxDefault value.
	 */
	public boolean isBoxDefault() {
		return true;
	}

	public boolean isVectoredValue() {
		return false;
	}
}
