package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;

/**
 * Interface describing the contract for classes that act as wrappers of one or more values for a property. <br>
 * <p>
 * The value can be delivered in either object or String form.
 */
public interface PropertyValue
{
    /**
     * Flags a value may carry. cloneAndSetAttribute sets or clears one of them on a copy and
     * leaves the original unchanged, which lets shared values such as cached defaults be reused
     * without change.
     */
    public static enum Attributes
    {
        /**
         * Marks a value entered by the user rather than picked from the possible values.
         */
        IS_CUSTOM_VALUE,
        IS_LOCKED
    };

    /**
     * Returns a copy of this property value with the given attribute set or cleared.
     * 
     * @param attribute
     * @param present : set this attribute if true
     * @return copy of this property value
     */
    public PropertyValue cloneAndSetAttribute(Attributes attribute, boolean present);

    /**
     * Performs a deep copy of this PropertyValue.
     * 
     * @return PropertyValue copy of this property value
     */
    public PropertyValue getCopy();
    
    /**
     * Returns any prerequisites identified for this property value.
     * 
     * @return prerequisite object
     */
    public List<Prerequisite> getPrerequisites();

    /**
     * Returns the current set property value. This may be a custom value.
     * 
     * @return Property value
     */
    public Object getValue();

    /**
     * Returns the current value of the property in a String representation.
     * 
     * @return Property value
     */
    public String getValueAsString();

    /**
     * Returns true if this property value has the given attribute.
     * 
     * @param attribute
     * @return boolean true if the attribute is present
     */
    public boolean hasAttribute(Attributes attribute);

    /**
     * Returns true if this value is a default for a "box" (device).
     * 
     * @return boolean true if default
     */
    public boolean isBoxDefault();
    
    /**
     * Returns true if this property value represents a value coming from a defined list of possible 
     * values, as opposed to a custom value.
     * 
     * @return boolean true if possible value
     */
    public boolean isPossibleValue();

    /**
     * Returns true if this property value is vectored.
     */
    public boolean isVectoredValue();

    /**
     * Removes the prerequisite identified by the string parameter.
     * 
     * @param prereqId
     *            String representing the id of the prerequisite to remove.
     */
    public void removePrerequisite(String prereqId);

    /**
     * call function to inform the property value that it is using a specific prerequisite id
     * @param prereqId
     */
    public void addPrerequisite(String prereqId);

    /**
     * Returns the variables referenced by this property value
     * 
     * @param workflow
     *            the Workflow
     * @return List<Variable> List of the variables referenced
     */
    public List<Variable> getVariablesReferenced(Workflow workflow);
}
