/*
 * Property value that wraps a Date, which may be null, and shows it as text with a fixed
 * day-month-year pattern. Copies share the same Date reference and get their attributes and
 * prerequisites through copyAttributes.
 */
package com.dranotia.es.wfb.model.properties;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePropertyValue extends AbstractPropertyValue
{
	private Date _date;
		
	/**
	 * The pattern gives a two-digit day, an abbreviated month name and a four-digit year, joined
	 * by hyphens. The month name follows the default locale.
	 */
	private final Format _format = new SimpleDateFormat("dd-MMM-yyyy");
	
	public DatePropertyValue(Date date)
	{
		_date = date;		
	}

	public PropertyValue getCopy() 
	{
		PropertyValue copy = new DatePropertyValue(_date);
		((AbstractPropertyValue) copy).copyAttributes(this);
		return copy;
	}

	public Object getValue() {
		return _date;
	}

	public String getValueAsString()
	{
		// A null date is shown as an empty string rather than throwing.
		if ( _date != null ) {
			return _format.format(_date);
		}
		return "";	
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
}
