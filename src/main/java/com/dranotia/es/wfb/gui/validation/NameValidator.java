/*
 * The base of the name-check chain. It holds the proposed name and the optional names it must not
 * equal. Its own validate accepts everything, so it ends a chain of NameNotEmpty and UniqueName
 * wrappers.
 */
package com.dranotia.es.wfb.gui.validation;

import java.util.Collection;

public class NameValidator extends Validator
{
	private String _newName;
	private Collection<String> _conflictingNames;

	public NameValidator(String newName)
	{
		this(newName, null);
	}

	public NameValidator(String newName, Collection<String> conflictingNames)
	{
		_newName = newName;
		setConflictingNames(conflictingNames);
	}

	protected String getNewName()
	{
		return _newName;
	}

	@Override
	public void validate() throws ValidationException
	{

	}

	public Collection<String> getConflictingNames()
	{
		return _conflictingNames;
	}

	public void setConflictingNames(Collection<String> conflictingNames)
	{
		_conflictingNames = conflictingNames;
	}
}
