/*
 * Defines one configurable setting of a task: its numeric limits, attribute flags, allowed and
 * predefined values, default and current value, export settings and validator. The nested Builder
 * collects the configuration. The constructor copies it, binds copies of the possible and
 * predefined values to the new property, and resolves the initial value according to the type
 * string. setValue checks a new value against the box-default and vector attributes, flags the
 * change and marks the owning workflow modified, then maps the value onto a possible value, a
 * predefined value or a boolean, depending on the type. getValue falls back to the default until a
 * value is set, and validate stores at most one error from a validator loaded by class name.
 */
package com.dranotia.es.wfb.model.properties;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.ClassCreationUtility;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.validators.DefaultValidator;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Observer;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class TaskProperty extends PropertyBase
{
    /**
     * Used only by restoreValue.
     */
    private WBLogger _logger = WBLogger.getInstance(TaskProperty.class);
    
	/**
	 * Fluent builder: each setter returns this, and build() hands the builder to the TaskProperty
	 * constructor. The numeric limits start at -1, minLength at 0 and maxVectorSize at 1, and they
	 * are passed on unchanged.
	 */
	public static class Builder 
	{

        private PropertyGroup propertyGroup = null;
        private PropertyValue initialComboRangeValue = null;
        private String exportNode = StringUtils.EMPTY;
        private String exportName = null;
        private String exportedTrueValue = StringUtils.EMPTY;
        private boolean onlyExportIfTrue = false;
        private String customValueExportId = null;
	    private String id = null;
	    private String userLabel;
	    private PropertyValue defaultValue;
	    private int increment = -1;
	    private int max = -1;
	    private int maxVectorSize = 1;
	    private int min = -1;
	    private int maxLength = -1;
	    private int minLength = 0;
	    private int maxLines = -1;
	    private String type = StringUtils.EMPTY;
	    private Vector<PossibleValue> possibleValues;
	    private AttributeSet<Property.Attrs> attributes;
	    private Vector<PropertyValue> predefinedValues = null;
	    private boolean boxDefaultIsDefaultValue = false;
	    private String filter = null;
	    private String validator = null;
	    private String validationMsg = null;
	    
	    /**
	     * The label key comes from the id, so id "scan.dpi" gives "property.scan.dpi.label".
	     * Possible values start empty, the attribute set is built over every Property.Attrs value,
	     * and the default value stays null unless defaultValue is called.
	     */
	    public Builder(String propId, String propType) 
	    {
	        this.id = propId;
	        this.type = propType;
	        userLabel = "property." + propId + ".label";
	        possibleValues = new Vector<PossibleValue>();
	        attributes = new AttributeSet<Property.Attrs>(Property.Attrs.values());
	    }
	    
	    /**
	     * When true, the constructor makes a new BoxDefaultValue the property's default, and the
	     * resolved builder default is kept only as the initial value.
	     */
	    public Builder boxDefaultIsDefaultValue(boolean newValue) 
	    {
	        boxDefaultIsDefaultValue = newValue;
	        return this;
	    }

	    public TaskProperty build() 
	    {
	        return new TaskProperty(this);
	    }
	    
	    /**
	     * Stores a clone of the given set in place of the current one, so flags set earlier
	     * through required, isPassword and similar setters are dropped. Call this before those
	     * setters.
	     */
	    public Builder attributes(AttributeSet<Property.Attrs> newValue) 
	    {
	        attributes = newValue.clone();
	        return this;
	    }
	    
	    /**
	     * The constructor resolves this value against the possible or predefined values, so the
	     * stored default can be a different object with the same string.
	     */
	    public Builder defaultValue(PropertyValue newValue) 
	    {
	        defaultValue = newValue;
	        return this;
	    }

	    /**
	     * Kept only when the type is one of the three combo types; for other types the constructor
	     * ignores it.
	     */
	    public Builder initialRangeComboValue(PropertyValue newValue) 
	    {
	    	initialComboRangeValue = newValue;
	    	return this;
	    }
	    
	    /**
	     * May hold a slash-separated path. getExportNode(false) drops everything up to and
	     * including the first slash.
	     */
	    public Builder exportNode(String newValue) 
	    {
	        exportNode = newValue;
	        return this;
	    }
	    
	    public Builder exportName(String newValue) 
	    {
	        exportName = newValue;
	        return this;
	    }
	    
	    public Builder customValueExportId(String newValue) 
	    {
	        customValueExportId = newValue;
	        return this;
	    }
	    
	    public Builder exportedTrueValue(String newValue) 
	    {
	        exportedTrueValue = newValue;
	        return this;
	    }
	    
	    public Builder onlyExportIfTrue(boolean newValue) 
	    {
	        onlyExportIfTrue = newValue;
	        return this;
	    }
	    
	    public Builder filter(String newValue)
	    {
	        filter = newValue;
	        return this;
	    }

	    public Builder validator(String newValue)
	    {
	        validator = newValue;
	        return this;
	    }

        public Builder validationMsg(String newValue)
        {
            validationMsg = newValue;
            return this;
        }

	    /**
	     * This and the other flag setters write into the builder's current attribute set, so a
	     * later attributes(...) call discards them.
	     */
	    public Builder doNotExport(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.DO_NOT_EXPORT, newValue);
	        return this;
	    }
	    
	    public Builder hasBoxDefault(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.HAS_BOX_DEFAULT, newValue);
	        return this;
	    }
	    
	    public Builder increment(int newValue) 
	    {
	        increment = newValue;
	        return this;
	    }
	    
	    /**
	     * A null string leaves the current increment as it is. Non-numeric text makes
	     * Integer.valueOf throw NumberFormatException.
	     */
	    public Builder increment(String newValue) 
	    {
	        if( newValue != null )
	        {
	            increment = Integer.valueOf(newValue);
	        }
	        return this;
	    }
	    
	    public Builder isLockable(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_LOCKABLE, newValue);
	        return this;
	    }
	    
	    public Builder exportAsWdlElement(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.EXPORT_AS_WDL_ELEMENT, newValue);
	        return this;
	    }
	    
	    public Builder isPassword(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_PASSWORD, newValue);
	        return this;
	    }

	    public Builder isSubproperty(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_SUB_PROPERTY, newValue);
	        return this;
	    }
	    
	    public Builder isHiddenFromUser(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_HIDDEN_FROM_USER, newValue);
	        return this;
	    }

        public Builder excludeFromSavefile(boolean newValue)
        {
            attributes.setAttribute(Property.Attrs.EXCLUDE_FROM_SAVE_FILE, newValue );
            return this;
        }

	    public Builder isEmailAddrList(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_EMAIL_ADDRESS_LIST, newValue);
	        return this;
	    }
	    
	    public Builder isBarcodeTemplateList(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_BARCODE_TEMPLATE_LIST, newValue);
	        return this;
	    }
	    
	    public Builder isIpAddressList(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_IP_ADDRESS_LIST, newValue);
	        return this;
	    }
	    
	    public Builder isFaxNumList(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_FAX_NUMBER_LIST, newValue);
	        return this;
	    }

	    public Builder isOptList(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_OPT_LIST, newValue);
	        return this;
	    }

	    public Builder isUserVariable(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.IS_USER_VARIABLE, newValue);
	        return this;
	    }

	    public Builder canUseVariableAsPassword(boolean newValue) 
	    {
	        attributes.setAttribute(Property.Attrs.CAN_USE_VARIABLE_AS_PASSWORD, newValue);
	        return this;
	    }

	    public Builder preserveSpecialCharacters(boolean newValue)
        {
            attributes.setAttribute(Property.Attrs.PRESERVE_SPECIAL_CHARACTERS, newValue);
            return this;
        }
	    
	    public Builder max(int newValue) 
	    {
	        max = newValue;
	        return this;
	    }

	    /**
	     * "-0" is a special marker: max("-0") stores Integer.MAX_VALUE (2147483647), while
	     * max("0") stores 0. Any other text is parsed as an int, and null keeps the current max.
	     */
	    public Builder max(String newValue) 
	    {
	        if( newValue != null )
	        {
	            if( newValue.equals("-0"))
	                max = Integer.MAX_VALUE;
	            else
	                max = Integer.valueOf(newValue);
	        }
	        return this;
	    }


	    public Builder maxLength(int newValue) 
	    {
	        maxLength = newValue;
	        return this;
	    }

	    public Builder maxLength(String newValue) 
	    {
	        if( newValue != null )
	        {
	            maxLength = Integer.valueOf(newValue);
	        }
	        return this;
	    }

	    public Builder minLength(int newValue) 
	    {
	        minLength = newValue;
	        return this;
	    }

	    public Builder minLength(String newValue) 
	    {
	        if( newValue != null )
	        {
	            minLength = Integer.valueOf(newValue);
	        }
	        return this;
	    }

	    public Builder min(int newValue) 
	    {
	        min = newValue;
	        return this;
	    }

	    public Builder maxLines(int newValue) 
	    {
	        maxLines = newValue;
	        return this;
	    }

	    public Builder maxLines(String newValue) 
	    {
	        if( newValue != null )
	        {
	            maxLines = Integer.valueOf(newValue);
	        }
	        return this;
	    }

	    /**
	     * setValue rejects a vectored value with more entries than this. With the default of 1, a
	     * vector of two values throws.
	     */
	    public Builder maxVectorSize(int newValue) 
	    {
	        maxVectorSize = newValue;
	        return this;
	    }

	    public Builder maxVectorSize(String newValue) 
	    {
	        if( newValue != null )
	        {
	            maxVectorSize = Integer.valueOf(newValue);
	        }
	        return this;
	    }

	    public Builder min(String newValue) 
	    {
	        if( newValue != null )
	        {
	            min = Integer.valueOf(newValue);
	        }
	        return this;
	    }

	    public Builder possibleValues(Vector<PossibleValue> newValues) 
	    {
	        // Vector.clone is shallow, so the elements are still shared with the caller until the
	        // constructor copies each one. A null argument throws NullPointerException.
	        possibleValues = (Vector<PossibleValue>) newValues.clone();
	        return this;
	    }
	    
	    /**
	     * Shallow clone as with possibleValues. The constructor copies each element and rebinds
	     * its prerequisites.
	     */
	    public Builder predefinedValues(Vector<PropertyValue> newValues) 
	    {
	        predefinedValues = (Vector<PropertyValue>) newValues.clone();
	        return this;
	    }

	    public Builder propertyGroup(PropertyGroup newValue) 
	    {
	        propertyGroup = newValue;
	        return this;
	    }

	    public Builder required(boolean newValue) 
	    {
            attributes.setAttribute(Property.Attrs.IS_REQUIRED, newValue );
	        return this;
	    }

	    public Builder isVectoredProperty(boolean newValue) 
	    {
            attributes.setAttribute(Property.Attrs.IS_VECTORED_PROPERTY, newValue ); 
	        return this;
	    }
	    
	}

    /**
     * The group is required by getCategoryId and can be replaced later through setPropertyGroup.
     */
    private PropertyGroup _propertyGroup;
    private final String _propertyId;
    private String _exportNode;
    private String _customValueExportId;
    private final PropertyValue _defaultValue;
    private final String _type;
    /**
     * Copied unchanged from the builder, including the -1 starting values and the
     * Integer.MAX_VALUE produced by max("-0").
     */
    private final int _min, _max, _increment, _maxLength, _minLength, _maxLines, _maxVectorSize;
    /**
     * Set once in the constructor from the resolved builder default. It is returned by
     * getDefaultValue(type) and passed as the default when cloning.
     */
    private PropertyValue _initialValue;
    private PropertyValue _initialComboRangeValue;
    /**
     * Stays null until setValue stores something, except for vectored properties, which start with
     * an empty vector value. While it is null, getValue returns _defaultValue.
     */
    private PropertyValue _value;
    private Vector<PossibleValue> _possibleValues;
    private Vector<PropertyValue> _predefinedValues;
    private boolean _boxDefaultIsDefaultValue;
    private AttributeSet<Property.Attrs> _attributes;
    /**
     * Rebuilt by calculateVariableReferences on each getVariablesReferenced call, and also after
     * setValue stores a value through checkPredefinedValues.
     */
    private List<Variable> _variableReferences = new Vector<Variable>();
    private final String _filter;
    private final String _validator;
    private final String _validationMsg;
    private final String _userLabel;
    /**
     * Can only be set when IS_USER_VARIABLE is on, because setPairedVariable throws otherwise.
     */
    private Variable _pairedVariable;
    private String _dynamicValue;
    
    private Task _owningTask;
    
    /**
    * The value with which the property is exported when it is only exported if true.
    */
    private String _exportedTrueValue;
    
    /**
    * Specifies if the value should only be exported if the property value is equal to the exportTrueValue.
    */
    private boolean _onlyExportIfTrue;
    
    /**
     * List of validation errors.
     */
    protected final List<ValidationError> _validationErrors = Lists.newArrayList();
    
    /**
     * The property validator.
     */
    private final PropertyValidator _propertyValidator;
    
	/**
	 * The order of steps matters. The attributes are cloned before the possible-value loop may add
	 * HAS_POSSIBLE_VALUES. Possible values are copied before the default is looked up among them.
	 * _initialValue is resolved before _defaultValue is chosen. _validator is assigned before
	 * initializeValidator reads it.
	 */
	public TaskProperty(Builder builder)
	{
	    _propertyGroup = builder.propertyGroup;
	    _propertyId = builder.id;
	    _exportNode = builder.exportNode;
	    setExportName(builder.exportName);
	    _customValueExportId = builder.customValueExportId;
	    _exportedTrueValue = builder.exportedTrueValue;
	    _onlyExportIfTrue = builder.onlyExportIfTrue;
	    _userLabel = builder.userLabel;
	    _type = builder.type;
	    _min = builder.min;
	    _max = builder.max;
	    _increment = builder.increment;
	    _maxLength = builder.maxLength;
	    _minLength = builder.minLength;
	    _maxLines = builder.maxLines;
	    _maxVectorSize = builder.maxVectorSize;
	    _attributes = builder.attributes.clone();
	
	    if( null != builder.possibleValues )
	    {
	        _possibleValues = new Vector<PossibleValue>( builder.possibleValues.size() );
    	    for( PossibleValue pval : builder.possibleValues )
    	    {
    	        // Each entry is copied with getCopy, and the copy, not the builder's entry, is
    	        // bound to this property before it is stored.
    	        PossibleValue newPval = (PossibleValue) pval.getCopy();
    	        newPval.setProperty(this);
    	        _possibleValues.add(newPval);         
    	    }
    	    // The flag is only ever turned on here, never off, so an attribute set that already
    	    // carries it keeps it even with no possible values.
    	    if( _possibleValues.size() > 0 )
    	    {
    	       _attributes.setAttribute(Property.Attrs.HAS_POSSIBLE_VALUES, true);
    	    }
	    }
	    
	    // Always non-null afterwards. Each copy's prerequisites are re-pointed at this property.
	    _predefinedValues = new Vector<PropertyValue>();
	    if( null != builder.predefinedValues )
	    {
    	    for( PropertyValue p : builder.predefinedValues)
    	    {
    	        PropertyValue newValue = p.getCopy();
    	        for( Prerequisite prereq : newValue.getPrerequisites() )
    	        {
    	            prereq.setProperty( this );
    	        }
    	        _predefinedValues.add(newValue);
    	    }
	    }
	    _validationMsg = builder.validationMsg;
	
	    // A vectored property starts with an empty vector value instead of null, so getValue never
	    // falls back to the default for it.
	    if( hasAttribute( Property.Attrs.IS_VECTORED_PROPERTY ) )
	    {
	        Vector<PropertyValue> values = new Vector<PropertyValue>();
	        _value = new VectoredPropertyValue(values);    
	    }
	
	    _pairedVariable = null;
	    if( builder.type.equals( "integerRangeEnumCombo" ) || 
	        builder.type.equals( "stringEnumCombo" ) || 
	        builder.type.equals( "textEnumCombo" ))
	    {
	        _initialComboRangeValue = builder.initialComboRangeValue;
	    }
	    // For list and combo types the default is matched by string. A default whose string is
	    // "300" becomes the PossibleValue whose getValue() is "300", and the first match wins.
	    if( builder.type.equals( "list" ) || 
	        _type.equals( "integerRangeEnumCombo" ) || 
	        _type.equals( "stringEnumCombo" ) || 
	        _type.equals( "textEnumCombo" ))
	    {
	        // Lookup the default value in the possible values.
	        PossibleValue match = null;
	        PropertyValue defVal = builder.defaultValue;
	        PropertyValue returnVal = null;
	        if( null != defVal && !(defVal instanceof PossibleValue) )
	        {
    	        // A null default skips the lookup and leaves _initialValue null. If no possible
    	        // value matches the string, _initialValue ends up null.
    	        String defaultValStr = defVal.getValueAsString();
    	        for( PossibleValue value : _possibleValues )
    	        {
    	            if( defaultValStr.equals( value.getValue()) )
    	            {
    	                match = value;
    	                break;
    	            }
    	        }
	        }
	        else
            {
                // Reached when the default is already a PossibleValue, which is taken as is, or is
                // null, in which case the cast yields null.
                match = (PossibleValue)builder.defaultValue;
            }
	        returnVal = match;
	        _initialValue = returnVal;
	    }
	    else
	    {
	        // The initial value is the same empty vector object now held in _value.
	        if( hasAttribute( Property.Attrs.IS_VECTORED_PROPERTY ) )
	        {
	            _initialValue = _value;
	        }
	        else
	        {
	            // A predefined value with the same string replaces the default, and for type
	            // "boolean" an unmatched default is converted to a BooleanPropertyValue.
	            _initialValue = checkPredefinedValues(builder.defaultValue);
	        }
	    }
	    // With a box default, getValue on an unset property returns the new BoxDefaultValue.
	    // Otherwise _defaultValue and _initialValue are the same object.
	    if( builder.boxDefaultIsDefaultValue )
	    {
	        _defaultValue = new BoxDefaultValue();
	    }
	    else
	    {
	        _defaultValue = _initialValue;
	    }
	    _boxDefaultIsDefaultValue = builder.boxDefaultIsDefaultValue;
	    _filter = builder.filter;
	    _validator = builder.validator;
	    _dynamicValue = null;
	    _owningTask = null;
	    _variableReferences = new Vector<Variable>();
	    // Must come last because initializeValidator reads _validator, which is assigned just
	    // above.
	    _propertyValidator = initializeValidator();
	}
	
	/* Creates a copy of the property; the copy has no owning task. */
	@Override
	public Property clone()
			throws CloneNotSupportedException
	{
	    // Rebuilds through the Builder, passing _initialValue as the default so the new
	    // constructor resolves it again. The label is rebuilt from the id. The dynamic value,
	    // paired variable and validation errors are not carried over.
	    Builder newBuilder = new Builder(_propertyId,_type)
	                                     .propertyGroup(_propertyGroup)
	                                     .attributes(_attributes)
	                                     .exportNode(_exportNode)
	                                     .exportName(_exportName)
	                                     .customValueExportId(_customValueExportId)
	                                     .exportedTrueValue(_exportedTrueValue)
	                                     .onlyExportIfTrue(_onlyExportIfTrue)
	                                     .defaultValue(_initialValue)
	                                     .initialRangeComboValue(_initialComboRangeValue)
                                         .min(_min)
	                                     .max(_max)
	                                     .increment(_increment)
	                                     .maxLength(_maxLength)
	                                     .minLength(_minLength)
	                                     .maxLines(_maxLines)
	                                     .maxVectorSize(_maxVectorSize)
	                                     .possibleValues(_possibleValues)
	                                     .predefinedValues(_predefinedValues)
	                                     .boxDefaultIsDefaultValue(_boxDefaultIsDefaultValue)
	                                     .filter(_filter)
	                                     .validator(_validator)
	                                     .validationMsg(_validationMsg);
	    TaskProperty copy = newBuilder.build();
	    // The copied value goes through setValue, so it passes the same box-default, vector and
	    // size checks. Because the copy has no task, no workflow is marked modified.
	    if( null != _value )
	    {
	        copy.setValue(_value);
	    }
	    return copy;
	}
	
	/**
	 * Starts from a new empty list, so a missing task, workflow or value yields an empty result
	 * rather than the previous references.
	 */
	private void calculateVariableReferences()
	{
	    _variableReferences = new Vector<Variable>();
	    if( _owningTask != null )
	    {
	        if( _owningTask.getWorkflow() != null )
	        {
    	        if( _value != null )
    	        {
    	            _variableReferences = _value.getVariablesReferenced(_owningTask.getWorkflow());
    	        }
	        }
	    }
	}
	
	/**
	 * Checks the predefined values; if a match is not found, use the extracted value.
	 * 
	 * @param value
	 * 		the extracted value.
	 */
	private PropertyValue checkPredefinedValues(PropertyValue value) 
	{
		// Matching is by string, and the first predefined value with an equal string is returned
		// in place of the argument.
		PropertyValue rc = value;
		if( null == value )
		{
			return value;
		}

		String valueStr = value.getValueAsString();
		boolean matchFound = false;
		for(PropertyValue pval:_predefinedValues)
		{
			String pvalStr = pval.getValueAsString();
			if(valueStr.equals(pvalStr))
			{
				matchFound = true;
				rc = pval;
				break;        
			}
		}
		
		if( !matchFound )
		{
			if( _type.equals("boolean") )
			{
			    // Not a predefined value: unless it is already a boolean, vectored or box default value,
                // convert it to a boolean value
			    if(( value instanceof BooleanPropertyValue ) || ( value instanceof VectoredPropertyValue ) || value.isBoxDefault())
			    {
			        rc = value;
			    }
			    else
			    {
			        // Boolean.parseBoolean accepts only "true" in any letter case, so "TRUE"
			        // becomes true while "yes" or "1" becomes false.
			        boolean newValue = Boolean.parseBoolean(value.getValueAsString());
			        rc = new BooleanPropertyValue(newValue);
			    }
			}
			else
			{
				rc = value;
			}
		}
		return rc;
	}

	@Override
	public void deleteObserver(Observer observer) 
	{
		super.deleteObserver(observer);
	}

	@Override
	public void deleteObservers()
	{
		super.deleteObservers();
	}

	/**
	 * Requires a property group. With none set, the getLabel call throws NullPointerException.
	 */
	@Override
	public String getCategoryId()
	{
		return _propertyGroup.getLabel();
	}

	@Override
	public PropertyValue getDefaultValue()
	{
		return _defaultValue;	
	}

	public String getCustomValueExportId() 
	{
		return _customValueExportId;
	}
	
    @Override
    public String getDynamicValue()
    {
        return _dynamicValue;
    }

	@Override
	public String getExportId() 
	{
		return toExportId(_propertyId);
	}

	/**
	 * Only the first slash counts: an export node "a/b/c" gives "b/c" without the full path and
	 * "a/b/c" with it.
	 */
	@Override
	public String getExportNode(boolean fullPath) 
	{
        if( !fullPath && _exportNode.contains("/"))
        {
            return StringUtils.substringAfter(_exportNode, "/");
        }
		return _exportNode;
	}
	
	/**
	 * Keeps the text after the last dot: "scan.dpi" gives "dpi", an id without a dot is returned
	 * whole, and "scan." gives an empty string.
	 */
	public static String toExportId(String id)
	{
		int idx = id.lastIndexOf('.');
		if (-1 == idx) return id;
		return id.substring(idx + 1);
	}

	@Override
	public String getFilter()
	{
		return _filter;
	}

	@Override
	public String getId()
	{
		return _propertyId;
	}

	@Override
	public int getIncrement() 
	{
		return _increment;
	}

	@Override
	public int getMax()
	{
		return _max;
	}

	@Override
	public int getMaxLength()
	{
		return _maxLength;
	}

	@Override
	public int getMaxLines()
	{
		return _maxLines;
	}

	@Override
	public int getMaxVectorSize()
	{
		return _maxVectorSize;
	}

	@Override
	public int getMin()
	{
		return _min;
	}

	@Override
	public int getMinLength()
	{
		return _minLength;
	}
	
	@Override
	public Variable getPairedVariable() 
	{
		return _pairedVariable;
	}

	@Override
	public Collection<PossibleValue> getPossibleValues() 
	{
		// Returns the internal vector itself, so a caller's changes alter this property's possible
		// values.
		return _possibleValues;
	}

	@Override
	public PropertyGroup getPropertyGroup() 
	{
		return _propertyGroup;
	}

	@Override
	public String getType() 
	{
		return _type;
	}

	@Override
	public String getUserLabel() 
	{
		return _userLabel;
	}

    @Override
    public Collection< ValidationError > getValidationErrors()
    {
        // A read-only view over the live list, so it reflects later validate and
        // addValidationError calls.
        return Collections.unmodifiableCollection( _validationErrors );
    }

    @Override
    public boolean hasValidationErrors()
    {
        return !getValidationErrors().isEmpty();
    }

	@Override
	public String getValidationMessage() 
	{
		return _validationMsg;
	}

	@Override
	public PropertyValue getValue() 
	{
	    // Unset properties report their default, which is a BoxDefaultValue when the builder asked
	    // for one.
	    if( null == _value )
	        return _defaultValue;
		return _value;
	}

	@Override
	public List<Variable> getVariablesReferenced()
	{
		// Recomputed on every call against the owning task's workflow, so the result follows the
		// current value and task.
		calculateVariableReferences();
		return _variableReferences;
	}

	@Override
	public String getValueAsString()
	{
		// Returns an empty string only when neither a value nor a default exists.
		PropertyValue value = getValue();
		if( null == value )
		{
			return StringUtils.EMPTY;
		}
		return value.getValueAsString();
	}

	@Override
	public boolean hasAttribute( Property.Attrs attribute ) 
	{
		return _attributes.getAttribute(attribute);
	}

	@Override
	public boolean hasBoxDefault() 
	{
        return hasAttribute(Property.Attrs.HAS_BOX_DEFAULT);
	}

	@Override
	public boolean isPassword() 
	{
        return hasAttribute(Property.Attrs.IS_PASSWORD);
	}

	@Override
	public boolean isRequired()
	{
        return hasAttribute(Property.Attrs.IS_REQUIRED);
	}

	@Override
	public boolean isVectoredProperty() 
	{
        return hasAttribute(Property.Attrs.IS_VECTORED_PROPERTY);
	}

	/**
	 * Only "string" and "text" types are handled. Every occurrence of the variable's formatted id
	 * is removed from the current text, which may come from the default: with marker X, "aXbX"
	 * becomes "ab". A new value is set only if the text changed, so an unaffected property is not
	 * marked modified.
	 */
	@Override
	public void removeVariable(Variable variable) 
	{
		if(_type.equals("string") || _type.equals("text"))
		{
			String varMarker = variable.getFormattedId();
			String input = this.getValueAsString();
			String replaced = input.replace(varMarker, "");			
			if(!replaced.equals(input))
			{
			    setValue(new StringPropertyValue( replaced ));
			}
		}
	}

	@Override
	public void restoreValue(byte[] data) 
	{
		// Does nothing with the data apart from writing a debug log entry.
		_logger.debug("Attempted restore value on property that does not support it", Trail.TASKS);
	}

	public void setCustomValueExportId(String newValue) 
	{
		_customValueExportId = newValue;
	}
	
    @Override
    public void setDynamicValue( String newValue )
    {
        _dynamicValue = newValue;
    }

	@Override
	public void setPairedVariable(Variable v)
	{
		// A null variable is accepted once the attribute is on.
		if (!hasAttribute(Property.Attrs.IS_USER_VARIABLE)) 
	       throw new IllegalStateException("attempt to set paired variable on property without user variable");
		_pairedVariable = v;
	}

	@Override
	public void setExportNode(String exportNode) 
	{
		_exportNode = exportNode;
	}
	
	@Override
	public void setPropertyGroup(PropertyGroup propertyGroup)
	{
		_propertyGroup = propertyGroup;
	}
	
	@Override
	public void setRequired(boolean required) 
	{
        // Changes only this property's own attribute set.
        _attributes.setAttribute(Property.Attrs.IS_REQUIRED, required);
	}

	@Override
	public void setValue(PropertyValue value)
	{
	    // The checks run in order. A value equal to the stored one returns at once without
	    // flagging a change. A box default needs HAS_BOX_DEFAULT. The vectored kind must match the
	    // attribute, and the vector must not exceed _maxVectorSize. Only then is the change
	    // flagged and the value mapped.
	    if( null != value )
	    {
    	    // No change
    	    if( value.equals( _value ) )
    	    {
    	        return;
    	    }
    
    	    if( value.isBoxDefault() )
    	    {
    	        if( !hasAttribute(Property.Attrs.HAS_BOX_DEFAULT) )
    	            throw new IllegalStateException("Attempt to set box default on property without setting");
    	    }
    	    if( hasAttribute( Property.Attrs.IS_VECTORED_PROPERTY ) )
            {
                if( !value.isVectoredValue() )
                    throw new IllegalStateException("Attempt to set non vectored value on property with vector value");
            }
    	    else
    	    {
    	        if( value.isVectoredValue() )
    	            throw new IllegalStateException("Attempt to set vectored value on property without vector value");
    	    }
    	    if( hasAttribute( Property.Attrs.IS_VECTORED_PROPERTY ) && value.isVectoredValue() )
    	    {
    	        VectoredPropertyValue vectoredVal = (VectoredPropertyValue) value;
                if( vectoredVal.getValueAsVector().size() > _maxVectorSize )
                    throw new IllegalStateException("Attempt to set vectored value with too many values");
    	    }
    	
            markAsChanged();
	    }

	    // A null value skips the lookups below for every type: it runs through
	    // checkPredefinedValues and clears _value, so getValue() returns the default again.
	    if( null != value && ( _type.equals( "integerRangeEnumCombo" ) || 
            _type.equals( "stringEnumCombo" ) || 
            _type.equals( "textEnumCombo" ))
            && value.hasAttribute(PropertyValue.Attributes.IS_CUSTOM_VALUE))
        {
            // A combo value marked IS_CUSTOM_VALUE is not stored itself. The property's initial
            // combo range value is stored in its place.
            _value = _initialComboRangeValue;
        }
        else if( null != value && ( _type.equals( "list" ) || 
            _type.equals( "integerRangeEnumCombo" ) || 
            _type.equals( "stringEnumCombo" ) || 
            _type.equals( "textEnumCombo" )))
        {
            // Lookup the value in the possible values.
            PossibleValue match = null;
            PossibleValue returnVal = null;
            // A PossibleValue argument is taken as is. Any other value is matched by string
            // against the possible values, and the first match is stored.
            if( !(value instanceof PossibleValue) )
            {
                String valueStr = value.getValueAsString();
                for( PossibleValue possibleValue : _possibleValues )
                {
                    if( valueStr.equals( possibleValue.getValue()) )
                    {
                        match = possibleValue;
                        break;
                    }
                }
            }
            else
            {
                match = (PossibleValue)value;
            }
            returnVal = match;
            // For "list", a string that matches no possible value leaves _value as it was.
            if( null != match ) 
            {
                _value = returnVal;
            }
            // This is a custom value, so use it only if it is in the allowed type
            else if( _type.equals( "integerRangeEnumCombo" ) || 
                    _type.equals( "stringEnumCombo" ) || 
                    _type.equals( "textEnumCombo" ))
            {
                // If it is a scalar value, it is a custom value
                _value = value;
            }
        }
        else
        {
            // Only this branch refreshes the variable references. getVariablesReferenced
            // recomputes them in any case.
            _value = checkPredefinedValues(value);
            calculateVariableReferences();
        }
	}

	/**
	 * Calls setChanged and, when the property belongs to a task that has a workflow, marks that
	 * workflow modified. Without a task only the local flag is set.
	 */
	private void markAsChanged()
	{
	    setChanged();
	
	    Task task = getTask();
	    if( task != null )
	    {
	        if( task.getWorkflow() != null )
	        {
	            task.getWorkflow().setWorkflowModified(true);
	        }
	    }
	}

	/**
	 * @return the text representation of the property
	 */
	@Override
	public String toString()
	{
		// Limits are printed whenever they are non-zero, so the builder's -1 starting values do
		// appear. A default-built property prints maxLength:-1, min:-1, max:-1 and increment:-1,
		// but not minLength, which starts at 0.
		StringBuffer display = new StringBuffer();
		display.append("id:" + this.getId() + "\n");
		display.append("type:" + this.getType() + "\n");
		
		if(this._defaultValue != null)
		{
			display.append("default:" + this.getDefaultValue() + "\n");
		}
		if(this._maxLength != 0)
		{
			display.append("maxLength:" + this.getMaxLength() + "\n");
		}
		if(this._minLength != 0)
		{
			display.append("minLength:" + this.getMinLength() + "\n");
		}
		if(this._min != 0)
		{
			display.append("min:" + this.getMin() + "\n");
		}
		if(this._max != 0)
		{
			display.append("max:" + this.getMax() + "\n");
		}
		if(this._increment != 0)
		{
			display.append("increment:" + this.getIncrement() + "\n");
		}
		if(this._possibleValues != null && this._possibleValues.size() > 0)
		{
			display.append("options:" + "\n");
			for(PossibleValue value: this._possibleValues)
			{
				display.append(value.getValue() + "\n");
			}		
		}		
		return display.toString();
	}

    @Override
    public Collection< ValidationError > validate()
    {
        // Clears every earlier error, including those added through addValidationError, so at most
        // one validator error remains afterwards.
        _validationErrors.clear();

        ValidationError error = this._propertyValidator.validate(this);
        if( error != null )
        {
            _validationErrors.add( error );
        }

        return getValidationErrors();
    }

    @Override
    public void addValidationError(ValidationError validationError)
    {
        // The error is kept until the next validate call clears the list.
        _validationErrors.add(validationError);
    }

    /**
     * Initialize the property validator from the task property.
     * 
     * @return the property validator.
     */
    protected PropertyValidator initializeValidator()
    {
        // Called from the constructor, so an override runs before any subclass field initializers.
        PropertyValidator validator = null;

        // The validator class is loaded by name through this class's own class loader. If it cannot be
        // created or is not a PropertyValidator, DefaultValidator is used instead.
        if( _validator != null )
        {
            ClassLoader loader = TaskProperty.class.getClassLoader();
            Object validatorObject = ClassCreationUtility.createInstanceOfClass(_validator, loader);
            if( ( null != validatorObject )
                    && ( validatorObject instanceof PropertyValidator ) )
            {
                validator = (PropertyValidator) validatorObject;
            }
        }

        // Assign a default validator
        if( validator == null )
        {
            validator = new DefaultValidator();
        }

        return validator;
    }

    @Override
    public boolean valueIsDefault()
    {
        // A property with no stored value counts as default. Otherwise equality with _defaultValue
        // decides, which is the BoxDefaultValue when one was requested.
        if( null == _value )
        {
            return true;
        }
        return _value.equals(_defaultValue);
    }

    @Override
    public PropertyValue getDefaultValue( Property.DefaultValueType type )
    {
        // Handle the non-combo case first.
        if( (!_type.equals( "integerRangeEnumCombo" ) &&
            !_type.equals( "stringEnumCombo" ) && 
            !_type.equals( "textEnumCombo" )))
        {
            // Non-combo types ignore the requested kind and get the resolved initial value, never
            // the BoxDefaultValue.
            return _initialValue;
        }
        
        // If the type is first or possible value, return the initial value.
        if( (Property.DefaultValueType.POSSIBLE_VALUE == type) || (Property.DefaultValueType.FIRST_VALUE == type) )
        {
            return _initialValue;
        }
        // This is a combo type and the type is set to default or range.
        return _initialComboRangeValue;
    }

    @Override
    public void setTask(Task task)
    {
        // markAsChanged and calculateVariableReferences read this task to reach the workflow.
        _owningTask = task;
    }
    
    @Override
    public Task getTask()
    {
        return _owningTask;
    }

	/**
	 * This setting and the one below are stored from the builder and passed on by clone, but not
	 * interpreted anywhere else in this class.
	 */
	@Override
	public String getExportedTrueValue() 
	{
		return _exportedTrueValue;
	}

	@Override
	public boolean getOnlyExportIfTrue()
	{
		return _onlyExportIfTrue;
	}

}
