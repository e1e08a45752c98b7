package com.dranotia.es.wfb.model.tasks;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.variables.Variable;

/**
 * ReferenceError - represents an error generated because of an invalid reference to a
 * Variable that is used within a string property.
 * 
 */
public class ReferenceError extends ValidationError
{
	
	// A reference to a variable that does not exist
    public static final int MISSING_TARGET = 1;
        
    // This variable is before the source which writes to it within the workflow
    public static final int TARGET_NOT_SET = 2;

    private int _errorCode;
    private final String _msgId;

    private Variable _destinationVariable;
    private final Property _usingProperty; // Property (using variable) containing error
    
    @Override
    public int getErrorCode()
    {
		return _errorCode;
	}

    @Override
    public String getMsgId()
    {
        return _msgId;
    }

	/**
	 * Set error code
	 * @param ec
	 */
	public void setErrorCode(int ec)
	{
		// Codes outside 1 to 2 are ignored and the current code is kept; the message ID does not
		// change.
		if ((ec >= MISSING_TARGET) && (ec <= TARGET_NOT_SET))
			_errorCode = ec;
	}
	
	/**
	 * Return the destination variable of this reference
	 * 
	 * @return destination variable
	 */
	public Variable getDestinationVariable()
    {
    	return _destinationVariable;
    }
    		
	/**
	 * Constructor
	 * 
	 * @param ec - error code
	 * @param var - destination variable
	 * @param property - property (string) that is using the variable that is causing the error
	 */
    public ReferenceError(int ec, Variable var, Property property)
    {
    	_errorCode = ec;
    	_destinationVariable = var;
    	// Any code other than 1 gets the not-yet-set message.
    	switch( ec )
    	{
    	case 1: _msgId = "validation.targetVariable.missing"; break;
    	default: _msgId = "validation.targetVariable.notYetSet"; break;
    	}
    	    	
    	_usingProperty = property;
    }
    
    @Override
    public ReferenceError clone()
    {
    	// A shallow copy that shares the same variable and property references.
    	return new ReferenceError(_errorCode, _destinationVariable, _usingProperty);
    }
    
    /**
     * Do we use the same variable or not.  Should this verify the owning property as well?
     * @param e
     * @return true if the same destination variable
     */
    public boolean equals(ReferenceError e)
    {
    	return _destinationVariable.equals(e._destinationVariable);
    }
    
    @Override
    public String toString()
    {
        String destVarString = _destinationVariable.getFormattedId();

        if (MISSING_TARGET == _errorCode)
            return destVarString + (": Invalid Reference");
        else if (TARGET_NOT_SET == _errorCode)
            return destVarString + (": Reference before set");
        else
            return "";
    }

    @Override
    public ValidationErrorType getType()
    {
        return ValidationErrorType.VARIABLE_REFERENCE_ERROR;
	}

    @Override
    public String getSourceLabel()
    {
        StringBuilder label = new StringBuilder();
        if (_usingProperty != null)
        {
            Task task = _usingProperty.getTask();
            if (task != null)
            {
                label.append(task.getUserLabel()).append(".");
            }
            label.append(Messages.getString(_usingProperty.getUserLabel()))
                    .append(" ");
        }

        label.append("[");
        // The bracketed target reads "[task.label]" and uses "unknown" when the variable has no
        // owning task.
        if (_destinationVariable.getTask() != null)
        {
            label.append(_destinationVariable.getTask().getUserLabel());
        }
        else
        {
            label.append("unknown");
        }
        label.append(".")
                .append(Messages.getString(_destinationVariable.getLabel()))
                .append("]");

        return label.toString();
    }

    @Override
    public String getCause()
    {
        return Messages.getString(getMsgId());
    }
}
