/*
 * The root of the validator hierarchy: validate either returns normally or throws
 * ValidationException with the reason.
 */
package com.dranotia.es.wfb.gui.validation;

public abstract class Validator
{
	public abstract void validate() throws ValidationException;
}
