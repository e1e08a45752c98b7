package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.List;

/**
 * Class used to wrap a String representation of a property value.
 */
public class StringPropertyValue extends AbstractPropertyValue
{
    private String _value;

    /**
     * Return a copy of this object in PropertyValue form.
     * 
     * @return copy of 'this'
     */
    public PropertyValue getCopy()
    {
        StringPropertyValue copy = new StringPropertyValue(_value);
        copy.copyAttributes(this);
        return copy;
    }

    /**
     * Returns if this object is equal to another StringPropertyValue. Both the attributes and the value must match
     * for the objects to be equal.
     * 
     * @param object
     * @return <code>true</code> if equal, <code>false</code> if not.
     */
    public boolean equals(Object object)
    {
        if (object instanceof StringPropertyValue)
        {
            StringPropertyValue other = (StringPropertyValue) object;

            if (!compareAttributes(other))
            {
                return false;
            }

            // _value is never null because the constructor replaces null with an empty string.
            return _value.equals(other.getValue());
        }

        return false;
    }

    public Object getValue()
    {
        return _value;
    }

    /**
     * In this class the value is always available as a String
     */
    public String getValueAsString()
    {
        return _value;
    }

    /**
     * Returns the hash code value for this object.
     */
    public int hashCode()
    {
        // Uses only the value. Equal objects have equal values, so this stays consistent with
        // equals even though attributes are ignored here.
        return _value.hashCode();
    }

    /**
     * Returns false for this object.
     */
    public boolean isBoxDefault()
    {
        return false;
    }

    /**
     * Returns false for this object.
     */
    public boolean isPossibleValue()
    {
        return false;
    }

    /**
     * Returns false for this object.
     */
    public boolean isVectoredValue()
    {
        return false;
    }

    /**
     * Get String representation of the Property value.
     * 
     * @return String
     */
    public String toString()
    {
        return this.getValueAsString();
    }

    /**
     * Constructs a customized PropertyValue object.
     * 
     * @param value
     *            value of property
     */
    public StringPropertyValue(String value)
    {
        // never return null value from PropertyValue.getValueXXX() calls...
        _value = (value != null) ? value : ""; //$NON-NLS-1$
    }

    @Override
    public List<Variable> getVariablesReferenced(Workflow workflow)
    {
        // The list is reset on each call and then replaced with the parser's result, so earlier
        // results are not kept.
        _variablesReferenced.clear();

        // Since Variables consist of specially formatted Strings, we use the
        // string representation of the value to search for variables
        VariableParser variableParser = new VariableParser("\ufffc", workflow); //$NON-NLS-1$
        String valueStr = getValueAsString();
        // Always true, since the constructor never stores null.
        if (valueStr != null)
        {
            variableParser.parse(valueStr);
            _variablesReferenced = variableParser.getVariables();
        }

        return _variablesReferenced;
    }
}
