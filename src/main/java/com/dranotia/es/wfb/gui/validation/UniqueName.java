/*
 * A decorator that runs the wrapped validator first, then rejects the new name if it is among the
 * wrapped validator's conflicting names, with the name formatted into the duplicate message. For
 * example, new UniqueName(new NameNotEmpty(new NameValidator(name, existing))) checks for
 * emptiness before uniqueness.
 */
package com.dranotia.es.wfb.gui.validation;

import com.dranotia.es.wfb.gui.Messages;

import java.text.MessageFormat;
import java.util.Collection;

public class UniqueName extends NameValidator
{
	private NameValidator _nameValidator;

	public UniqueName(NameValidator nameValidator)
	{
		super(nameValidator.getNewName(), nameValidator.getConflictingNames());
		_nameValidator = nameValidator;
	}

	@Override
	public void validate() throws ValidationException
	{
		_nameValidator.validate();
		Collection<String> conflictingNames = _nameValidator.getConflictingNames();

		// A null collection skips the uniqueness check entirely.
		if (conflictingNames != null && conflictingNames.contains(getNewName()))
		{
			throw new ValidationException(MessageFormat.format(Messages
					.getString("error.name.duplicate"), getNewName()));
		}
	}
}
