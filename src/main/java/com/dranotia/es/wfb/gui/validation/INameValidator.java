/*
 * A contract for a name check that signals failure by throwing NameException.
 */
package com.dranotia.es.wfb.gui.validation;

public interface INameValidator
{
	public void validate() throws NameException;
}
