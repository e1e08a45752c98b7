/*
 * Adapts a model Property for the property-sheet GUI: most Property methods are forwarded to the
 * wrapped _property, while the descriptor itself holds only the owning task and an export name.
 * Subclasses implement createPropertyEditor to build a JFace CellEditor that receives the
 * descriptor rather than the raw property. The label shown to users is passed through
 * Messages.getString, and validate runs ModelFacade before reading the property's errors. With the
 * no-argument constructor, setProperty must be called before setTask or any forwarding method,
 * because those dereference _property.
 */
package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyGroup;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.List;
import java.util.Observer;

public abstract class PropertyDescriptor implements IPropertyDescriptor
{

	/**
	 * This is the target of all delegation; it stays null after the no-argument constructor until
	 * setProperty is called.
	 */
	private Property _property;
	
    /**
     * Leaves both task and property null, so callers must call setProperty and then setTask.
     */
    public PropertyDescriptor() {}

    public PropertyDescriptor( Task task, Property property )
    {
    	super();
    
        // Both arguments are checked before either field is assigned, so a descriptor built this
        // way never holds a null task or property.
        if ( task == null )
            throw new NullPointerException( "PropertyDescriptor cannot be instantiated with a null task!");
        if ( property == null )
            throw new NullPointerException( "PropertyDescriptor cannot be instantiated with a null property!");
        
        _task = task;
        _property = property;
    }
    
	public String getValueAsString() {
		return _property.getValueAsString();
	}
	public Task getTask()
	{
		return _task;
	}
   
    /**
     * Keeps the descriptor's task and the property's task in step; _property must already be set.
     */
    public void setTask(Task task)
    {
    	_task = task;
		_property.setTask(task);
	}
    /**
     * This field is protected so that subclasses can read it directly, as several
     * createPropertyEditor methods do for logging or for observer registration.
     */
    protected Task _task = null;
    
    
    /**
     * Observers are attached to the wrapped property, not to the task that the subclasses register
     * their editors with.
     */
    public void addObserver(Observer observer) {
		_property.addObserver(observer);
	}
    /**
     * Delegates to the wrapped property's clone instead of copying this descriptor, so the
     * descriptor's task and export name play no part in the result.
     */
    public Object clone() throws CloneNotSupportedException {
		return _property.clone();
	}
    
    public void deleteObserver(Observer observer) {
		_property.deleteObserver(observer);
	}
    public void deleteObservers() {
		_property.deleteObservers();
	}
    
    /**
     * The category id is the label of the property's group; for example, a property in a group
     * labelled "Output" reports "Output".
     */
    public String getCategoryId() {
    	return _property.getPropertyGroup().getLabel();
	}
    
    public PropertyGroup getPropertyGroup() {
		return _property.getPropertyGroup();
	}
    
    public PropertyValue getDefaultValue() {
		return _property.getDefaultValue();
	}
    
    public String getExportId() {
		return _property.getExportId();
	}
    public String getExportNode(boolean fullPath) {
		return _property.getExportNode(fullPath);
	}
    public String getFilter() {
		return _property.getFilter();
	}
    public String getId() {
		return _property.getId();
	}
    public int getMax() {
		return _property.getMax();
	}
    public int getMaxLength() {
		return _property.getMaxLength();
	}
    public int getMaxLines() 
    {
		return _property.getMaxLines();
	}
    public int getMaxVectorSize() {
		return _property.getMaxVectorSize();
	}
    public int getMin() {
		return _property.getMin();
	}
    public int getMinLength() {
		return _property.getMinLength();
	}
    public Collection<PossibleValue> getPossibleValues() {
		return _property.getPossibleValues();
	}
    public String getType() {
		return _property.getType();
	}
    /**
     * The stored label is used as a key for Messages.getString, so the GUI sees the looked-up text
     * rather than the raw label.
     */
    public String getUserLabel() {
    	return Messages.getString(_property.getUserLabel());
	}
    public Collection<ValidationError> getValidationErrors() {
		return _property.getValidationErrors();
	}
    public String getValidationMessage() {
		return _property.getValidationMessage();
	}
    public PropertyValue getValue() {
		return _property.getValue();
	}
    
    public List<Variable> getVariablesReferenced() {
		return _property.getVariablesReferenced();
	}
    
    public boolean hasAttribute(Attrs attribute) {
		return _property.hasAttribute(attribute);
	}
    
    public boolean hasBoxDefault() {
		return _property.hasBoxDefault();
	}
    
    public boolean isPassword() {
		return _property.isPassword();
	}
    public boolean isRequired() {
		return _property.isRequired();
	}
    
    public boolean isVectoredProperty() {
		return _property.isVectoredProperty();
	}
    public void removeVariable(Variable var) {
		_property.removeVariable(var);
	}
    
    public void restoreValue(byte[] data) {
		_property.restoreValue(data);
	}
    public void setRequired(boolean required) {
		_property.setRequired(required);
	}
    
    public void setValue(PropertyValue value) {
		_property.setValue(value);
	}
    
    /**
     * Runs the facade's validation on the wrapped property first, then returns that property's
     * error collection.
     */
    public Collection<ValidationError> validate() {
    	ModelFacade.getInstance().validateProperty(_property);
    	return _property.getValidationErrors();
	}
    /**
     * Reads the current errors without revalidating, so the result reflects only what the last
     * validate or addValidationError left.
     */
    public boolean hasValidationErrors() {
    	return !getValidationErrors().isEmpty();
    }
    public void addValidationError(ValidationError validationError) {
    	_property.addValidationError(validationError);
    }
    public boolean valueIsDefault() {
    	return _property.valueIsDefault();	
    }
    public Property getProperty()
    {
    	return _property;
    }
    
    /**
     * getExportNode still answers from the wrapped property, so the export node cannot be changed
     * through a descriptor.
     */
    public void setExportNode(String exportNode) {
        // Intentionally a no-op.
	}
    /**
     * getPropertyGroup and getCategoryId keep reading the wrapped property's group whatever is
     * passed here.
     */
    public void setPropertyGroup(PropertyGroup propertyGroup) {
        // Intentionally a no-op.
	}
    
    public Variable getPairedVariable()
    {
    	return _property.getPairedVariable();
    }
    public void setPairedVariable(Variable v)
    {
    	_property.setPairedVariable(v);
    }
    public PropertyValue getDefaultValue(DefaultValueType type)
    {
    	return _property.getDefaultValue(type);
    }
    
    public String getDynamicValue()
    {
    	return _property.getDynamicValue();	
    }
    public void setDynamicValue(String newValue)
    {
    	_property.setDynamicValue(newValue);
    }

    /**
     * Replaces the wrapped property without touching _task or the new property's own task; call
     * setTask afterwards if the two must match.
     */
    public void setProperty(Property property)
    {
    	_property = property;
    }
    /**
     * Unlike the other export getters, the export name is stored on the descriptor rather than
     * forwarded to the property.
     */
    private String _exportName;
    public void setExportName(String exportName) {
		_exportName = exportName;
	}
	public String getExportName() {
		return _exportName;
	}
	public int getIncrement() {
		return _property.getIncrement();
	}
	public String getExportedTrueValue() {
		return _property.getExportedTrueValue();
	}
	public boolean getOnlyExportIfTrue() {
		return _property.getOnlyExportIfTrue();
	}
    
    @Override
    public String toString()
    {
		// Produces three lines such as "Task: [Scan]", "Property: [Resolution]" and "Value:
		// [300]", each ending in a newline; both task and property must be set.
		StringBuffer output = new StringBuffer();
		
		output.append( "Task: [" + _task.getUserLabel() + "]\n" + 
					   "Property: [" + Messages.getString(_property.getUserLabel()) + "]\n" + 
					   "Value: [" + _property.getValueAsString() + "]\n");
		
		return output.toString();
    }
}
