/*
 * A checked exception that carries the localized reason a Validator check failed.
 */
package com.dranotia.es.wfb.gui.validation;

public class ValidationException extends Exception
{

	public ValidationException(String error)
	{
		super(error);
	}

}
