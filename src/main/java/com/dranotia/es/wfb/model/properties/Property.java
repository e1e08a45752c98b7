package com.dranotia.es.wfb.model.properties;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.license.Validatable;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.List;
import java.util.Observer;

public interface Property extends Validatable, Cloneable
{
   /**
    * Selects which kind of default getDefaultValue(type) returns.
    */
   public
   enum DefaultValueType
   {
      FIRST_VALUE,
      POSSIBLE_VALUE,
      STRING_VALUE
   };

	/**
	 * Flags a property can carry; each implementation keeps its own set and reports them through
	 * hasAttribute.
	 */
	public
	enum Attrs
	{
		CAN_USE_VARIABLE_AS_PASSWORD,
		DO_NOT_EXPORT,
		EXCLUDE_FROM_SAVE_FILE,
		EXPORT_AS_WDL_ELEMENT,
		HAS_BOX_DEFAULT,
		HAS_POSSIBLE_VALUES,
		IS_COMPOSITE_PROPERTY,
		IS_EMAIL_ADDRESS_LIST,
      IS_BARCODE_TEMPLATE_LIST,
		IS_IP_ADDRESS_LIST,
		IS_FAX_NUMBER_LIST,
		IS_HIDDEN_FROM_USER,
		IS_LOCKABLE,
		IS_OPT_LIST,
		IS_PASSWORD,
		IS_REQUIRED,
		IS_SUB_PROPERTY,
		IS_USER_VARIABLE,
		IS_VECTORED_PROPERTY,
		PRESERVE_SPECIAL_CHARACTERS
	}

	public
	void addObserver
	(
		Observer observer
	);

	/**
	 * Redeclared as public so callers can clone through this interface; Object.clone is protected.
	 */
	public
	Object clone
	(
	)
	throws CloneNotSupportedException;

	public
	void deleteObserver
	(
		Observer observer
	);

	public
	void deleteObservers
	(
	);

	String getCategoryId();

	public
	PropertyValue getDefaultValue();
	
	public
	PropertyValue getDefaultValue(DefaultValueType type);

	String getDynamicValue();

	public
	String getExportId();

	public
	String getExportNode
	(
		boolean getFullPath
	);

	public
	String getFilter();

	public
	String getId();

	public
	int getIncrement();

	public
	int getMax();

	public
	int getMaxLength();

	public
	int getMaxLines();

	public
	int getMaxVectorSize();

	public
	int getMin();

	public
	int getMinLength();

	public
	Variable getPairedVariable();

	public
	Collection<PossibleValue> getPossibleValues();

	PropertyGroup getPropertyGroup();

	public
	Task getTask();

	public
	String getType();

	public
	String getUserLabel();

	String getValidationMessage();

	public
	PropertyValue getValue();

	public
	String getValueAsString();

	public
	List<Variable> getVariablesReferenced();

	public
	boolean hasAttribute
	(
		Attrs attribute
	);

	public
	boolean hasBoxDefault
	(
	);

	public
	boolean isPassword
	(
	);

	public
	boolean isRequired
	(
	);

	public
	boolean isVectoredProperty
	(
	);

	public
	void removeVariable
	(
		Variable var
	);

	/**
	 * Replaces the current property value with one restored from the given data.
	 */
	public
	void restoreValue
	(
		byte[] data
	);

	void setDynamicValue(String newValue);

	public
	void setExportNode
	(
		String exportNode
	);

   public
   void setPairedVariable(Variable variable);

   void setPropertyGroup(PropertyGroup propertyGroup);

	public
	void setRequired
	(
		boolean required
	);

	public
	void setTask
	(
		Task task
	);

	/**
	 * Implementations may accept only some value types; others may be ignored.
	 */
	public
	void setValue
	(
		PropertyValue value
	);

	/**
	 * True while no value has been set explicitly.
	 */
	public
	boolean valueIsDefault
	(
	);
	
	void addValidationError(ValidationError pve);  
	
	/**
	 * Set the property's export name.
	 * 
	 * @param exportName  The export name.
	 */
	void setExportName(String exportName);
	
	/**
	 * Returns the property's export name.
	 * 
	 * @return  The property's export name.
	 */
	String getExportName();

	/**
	 * Returns the value to export for export nodes that export only a
	 * true value, or an empty string otherwise.
	 * 
	 * @return  The value to export when the property is true.
	 */
	String getExportedTrueValue();
	
   /**
    * Returns whether the value should be exported only when it is true.
    * 
    * @return  True when the value should be exported only when it is
    *  true, false otherwise.
    */
   boolean getOnlyExportIfTrue();
}
