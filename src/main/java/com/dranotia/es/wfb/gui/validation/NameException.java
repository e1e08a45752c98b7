/*
 * A checked exception that carries the message for a rejected name.
 */
package com.dranotia.es.wfb.gui.validation;

public class NameException extends Exception
{

	public NameException(String error)
	{
		super(error);
	}

}
