/*
 * A decorator that runs the wrapped validator's checks first, then rejects an empty new name with
 * a localized message, so checks chain by nesting.
 */
package com.dranotia.es.wfb.gui.validation;

import com.dranotia.es.wfb.gui.Messages;

public class NameNotEmpty extends NameValidator 
{

	private NameValidator _nameValidator;

	public NameNotEmpty(NameValidator nameValidator)
	{
		super(nameValidator.getNewName(), nameValidator.getConflictingNames());
		_nameValidator = nameValidator;
	}

	@Override
	public void validate() throws ValidationException
	{
		_nameValidator.validate();
		String newName = getNewName();

		if (newName.equals(""))
		{
			throw new ValidationException(Messages.getString("error.name.empty"));
		}
	}

}
