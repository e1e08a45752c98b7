/*
 * Describes a validation error tied to one path of a task node. The nested TYPE gives a message
 * key, which getCause turns into text through Messages, and the constant's ordinal is used as the
 * error code.
 */
package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.paths.Path;

public class PathNavigationValidationError extends NavigationValidationError
{
	private final Path _path;
	
	private final TYPE _type;
	
	public static enum TYPE
	{
		PATH_UNREACHABLE("validation.path.unreachable"),
		NO_TASKS("validation.path.noNextTask");
		
		private final String _msgId;
		
		private TYPE (String msgId)
		{
			_msgId = msgId;
		}
		
		public String getMsgId()
		{
			return _msgId;
		}
	}
	
	public PathNavigationValidationError (TaskNode node, Path path, TYPE type)
	{
		super(node);
		_path = path;
		_type = type;
	}
	
	public Path getPath()
	{
		return _path;
	}
	
	@Override
	public ValidationError.ValidationErrorType getType()
	{
		return ValidationError.ValidationErrorType.PATH_NAVIGATION_ERROR;
	}
	
	@Override
	public String getMsgId()
	{
		return _type.getMsgId();
	}
	
	@Override
	public int getErrorCode()
	{
		// Codes follow enum declaration order: PATH_UNREACHABLE gives 0 and NO_TASKS gives 1, so
		// reordering or inserting constants changes existing codes.
		return _type.ordinal();
	}
	
	@Override
	public String getSourceLabel()
	{
		// Adds a dot and the path's user label to the node-level label that the superclass builds.
		return super.getSourceLabel() + "." + _path.getUserLabel();
	}
	
	@Override
	public String getCause()
	{
		return Messages.getString(getMsgId());
	}
}
