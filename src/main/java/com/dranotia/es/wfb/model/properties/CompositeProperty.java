/*
 * Property that groups other properties of the same task, which it names by id. It has no value of
 * its own: value getters return null or an empty string, setters do nothing, and setValue throws.
 * Member lookups go through the owning task, so setTask must be called before getMemberProperties,
 * getPropertyByName, getVariablesReferenced or validate can see any members. validate runs an
 * optional validator class that is loaded by name, then adds the validation errors each member
 * already holds. Its attribute set always has IS_COMPOSITE_PROPERTY set.
 */
package com.dranotia.es.wfb.model.properties;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.ClassCreationUtility;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.Vector;

public class CompositeProperty extends PropertyBase 
{
	private AttributeSet<Attrs> _attributes;
	private PropertyGroup _propertyGroup;
	private final String _propertyId;
	private String _exportNode = "";
	private final String _userLabel;
	private final String _validator;
	private final String _propertyEditorName;
	/**
	 * Ids of member properties. The list is shared, not copied, with every clone.
	 */
	private final Vector<String> _members;
	private final String _validationMsg;
	/**
	 * Null until setTask is called. While it is null, member lookups return null.
	 */
	private Task _owningTask;
	
	private final List<ValidationError> _validationErrors = Lists.newArrayList();
	
	public CompositeProperty(String propertyId, String exportNode,
			PropertyGroup propertyGroup, String validator,
			String validationMsg, String propertyEditorName,
			Vector<String> members) 
	{
		_propertyId = propertyId; 
		_exportNode = exportNode; 
		_propertyGroup = propertyGroup;
		// The user label is a message key built from the id. For example, the id "a.b" gives
		// "property.a.b.label".
		_userLabel = "property." +  _propertyId + ".label";
		_validator = validator;
		_validationMsg = validationMsg;
		_members = members;
		_attributes = new AttributeSet<Attrs>(Attrs.values());
		_attributes.setAttribute(Attrs.IS_COMPOSITE_PROPERTY, true);
		_propertyEditorName = propertyEditorName;
		_owningTask = null;
	}

	@Override
	public void addObserver(Observer observer) 
	{
		// @TODO this is a no-op at the present time.
	}

	/**
	 * @return a minimal composite property.  Note that members aren't cloned.
	 */
	@Override
	public Property clone() 
	{
		// The owning task, the attributes other than IS_REQUIRED, and the collected validation
		// errors are not carried over to the new object.
		CompositeProperty newProp = new CompositeProperty(_propertyId, _exportNode, _propertyGroup, 
				_validator, _validationMsg, _propertyEditorName, _members);
		// @TODO clone/copy the validation errors
		newProp.setRequired(this.hasAttribute(Attrs.IS_REQUIRED));
		return newProp;
	}

	@Override
	public void deleteObserver(Observer observer) 
	{
		// @TODO this is a no-op at the present time.
	}

	@Override
	public void deleteObservers() 
	{
		// @TODO this is a no-op at the present time.
	}

	@Override
	public String getCategoryId() 
	{
		// The category is the label of the property group, so calling this before a group is set
		// fails on the null reference.
		return _propertyGroup.getLabel();
	}

	@Override
	public PropertyValue getDefaultValue() 
	{
		return null;
	}

	@Override
	public String getDynamicValue() 
	{
		return null;
	}

	/**
	 * For example, "task.group.name" gives "name", and an id with no dot is returned as it is.
	 */
	@Override
	public String getExportId() {
		// The export id is the last dot-separated part of the property id.
		int idx = _propertyId.lastIndexOf('.');
		if (-1 == idx) {
			return _propertyId; 
		}
		return _propertyId.substring(idx+1);
	}

	@Override
	public String getExportNode(boolean fullPath) {
		if (fullPath) {
			return _exportNode;
		}
		
		// Only the part before the first slash is dropped. For example, "root/a/b" gives "a/b".
		int slashIndex =_exportNode.indexOf("/"); 
		if (-1 != slashIndex) {
			return _exportNode.substring(slashIndex+1);
		}
		return _exportNode;
	}

	@Override
	public String getFilter() {
		return null;
	}

	@Override
	public String getId() {
		return _propertyId;
	}

	@Override
	public PropertyValue getDefaultValue(DefaultValueType type) {
		return null;
	}

	@Override
	public int getMax() {
		return 0;
	}

	@Override
	public int getMaxLength() {
		return 0;
	}

	@Override
	public int getMaxLines() {
		return -1;
	}

	@Override
	public int getMaxVectorSize() {
		return 1;
	}

	@Override
	public int getMin() {
		return 0;
	}

	@Override
	public int getMinLength() {
		return 0;
	}

	@Override
	public Variable getPairedVariable() {
		return null;
	}

	@Override
	public Collection<PossibleValue> getPossibleValues() {
		return null;
	}

	public String getPropertyEditor() {
		return _propertyEditorName;
	}

	@Override
	public PropertyGroup getPropertyGroup() {
		return _propertyGroup;
	}

	@Override
	public String getType() {
		return "composite";
	}

	@Override
	public String getUserLabel() {
		return _userLabel;
	}

	@Override
	public Collection<ValidationError> getValidationErrors() {
		return Collections.unmodifiableCollection(_validationErrors);
	}

	@Override
	public String getValidationMessage() {
		return _validationMsg;
	}

	@Override
	public PropertyValue getValue() {
		return null;
	}

	@Override
	public String getValueAsString() {
		return "";
	}

	@Override
	public Vector<Variable> getVariablesReferenced() {
		// Merges the referenced variables of each member that the owning task resolves. Duplicates
		// across members are kept.
		Vector<Variable> variables = new Vector<Variable>(1);
		Vector<Property> memberProperties = getMemberProperties();
		for (Property property : memberProperties) {
			List<Variable> variablesReferenced = property.getVariablesReferenced();
			variables.addAll(variablesReferenced);
		}
		return variables;
	}

	@Override
	public boolean hasAttribute(Attrs attribute) {
		return _attributes.getAttribute(attribute);
	}

	@Override
	public boolean hasBoxDefault() {
		return false;
	}

	@Override
	public boolean isPassword() {
		return false;
	}

	@Override
	public boolean isRequired() {
		return this.hasAttribute(Attrs.IS_REQUIRED);
	}

	@Override
	public boolean isVectoredProperty() {
		return false;
	}

	@Override
	public void removeVariable(Variable var) {
		// no-op
	}

	@Override
	public void restoreValue(byte[] data) {
		// no-op
	}

	@Override
	public void setDynamicValue(String newValue) {
		// no-op
	}

	@Override
	public void setPairedVariable(Variable v) {
		// no-op
	}

	@Override
	public void setExportNode(String exportNode) {
		_exportNode = exportNode;
	}

	@Override
	public void setPropertyGroup(PropertyGroup propertyGroup) {
		_propertyGroup = propertyGroup;
	}

	@Override
	public void setRequired(boolean required) {
		_attributes.setAttribute(Attrs.IS_REQUIRED, required);
	}

	@Override
	public void setValue(PropertyValue value) 
	{
		throw new IllegalStateException("Cannot set value on composite property directly.");
	}
	
	@Override
	public Collection<ValidationError> validate()
	{
		// Errors are rebuilt from scratch on each call, which also drops any added earlier through
		// addValidationError.
		_validationErrors.clear();
		// First run any  validator.
		PropertyValueError rc = null;
		PropertyValidator validator = null;
		
		if (null != _validator) {
			// The validator class is loaded by name with this class's own class loader on every call; a
			// missing or wrong-typed class means no validator runs.
			ClassLoader loader = CompositeProperty.class.getClassLoader();
			Object validatorObject = ClassCreationUtility.createInstanceOfClass(_validator, loader);
			if (null != validatorObject && validatorObject instanceof PropertyValidator) {
				validator = (PropertyValidator) validatorObject;
			}
		}
		
		if (validator != null) {
			rc = validator.validate(this);
		}
		if (rc != null) {
			_validationErrors.add(rc);
		}
			
		// Pull in any validation errors from member properties.		
		Vector<Property> memberProperties = this.getMemberProperties();
		// Null means no task has been set yet, so no member errors are collected in that case.
		if (null != memberProperties) {
			for (Property prop : memberProperties ) {
				_validationErrors.addAll(prop.getValidationErrors());
			}
		}
		
		// Returns an unmodifiable view of the live list, so the view changes if validate runs
		// again.
		return this.getValidationErrors();
	}
	
	public boolean hasValidationErrors()
	{
		return ! ( getValidationErrors().isEmpty() );
	}
	

	@Override
	public void addValidationError(ValidationError validationError) {
		_validationErrors.add(validationError);
	}

	@Override
	public boolean valueIsDefault() {
		return false;
	}

	/**
	 * Returns a property only when the id is one of the members. Other properties of the same task
	 * give null.
	 */
	public Property getPropertyByName(String propertyId)
	{
		if (null == _owningTask) {
			return null;
		}
		
		for (String id : _members) {
			if (id.equals(propertyId)) {
				return _owningTask.getProperty(propertyId);
			}
		}
		return null;
	}
	
	public Vector<Property> getMemberProperties()
	{
		if (null == _owningTask) {
			return null;
		}
		
		// build the vector.
		Vector<Property> propertyList = new Vector<Property>(_members.size());
		// Member ids that the task cannot resolve are skipped, so the list can be shorter than
		// _members.
		for (String id : _members) {
			Property p = _owningTask.getProperty(id);
			if (null != p) {
				propertyList.add(p);
			}
		}
		
		return propertyList;
	}

	@Override
	public void setTask(Task task) 
	{
		_owningTask = task;
	}
	
	public Task getTask()
	{
		return _owningTask;
	}

	@Override
	public int getIncrement() 
	{
		return -1;
	}
	
}
