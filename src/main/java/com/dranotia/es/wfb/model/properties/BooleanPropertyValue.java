/*
 * Immutable property value that wraps a single boolean. Two instances are equal only when both
 * their attributes and their booleans match. hashCode uses only the boolean, which keeps it
 * consistent with equals.
 */
package com.dranotia.es.wfb.model.properties;

public class BooleanPropertyValue extends AbstractPropertyValue
{	
	private final Boolean _value;

	public PropertyValue getCopy() 
	{
		BooleanPropertyValue copy = new BooleanPropertyValue(_value);
		copy.copyAttributes(this);
		return copy;
	}

	public boolean equals(Object object) 
	{
		if (object instanceof BooleanPropertyValue) {
			BooleanPropertyValue other = (BooleanPropertyValue) object;
			if (!this.compareAttributes(other)) {
				return false;
			}
			return _value.equals(other.getValue());
		}
		return false;
	}

	public Object getValue() {
		return _value;
	}
	
	/**
	 * Auto-unboxes _value. It cannot be null because the constructor always boxes a primitive.
	 */
	public boolean getValueAsBoolean() {
		return _value;
	}

	public String getValueAsString() {
		return _value.toString();
	}

	public int hashCode() {
		return _value.hashCode();
	}

	public boolean isBoxDefault() {
		return false;
	}

	public boolean isPossibleValue() {
		return false;
	}

	public boolean isVectoredValue() {
		return false;
	}

	public String toString()
	{
		return this.getValueAsString();
	}
	
	public BooleanPropertyValue(boolean value)
	{
		_value = new Boolean(value);
	}
}
