package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Composite that houses the complete visual representation of a task property
 * 
 *
 */
public class PropertyControl extends StateControl
{
	private BoxDefaultControl	_boxDefaultControl;
    private boolean				_hasBoxDefault;
	private PropertyEditor		_propertyEditor;
	private WBToolTip			_toolTip;
	private Property			_property;
	
    /**
     * Class constructor
     * 
     * @param parent the parent of this control
     * @param style bit flags that either explicitly specify the control's style
     * or indicate that the default style should be used
     * @param propertyEditor the control used for editing the property's value
     * (null if there is no editing control)
     */
    public PropertyControl(Composite parent, int style, PropertyEditor propertyEditor)
    {
        // The editor is passed to the superclass and then stored here as well, which also sets
        // _property from it.
        super(parent, style, propertyEditor);
        
        setPropertyEditor(propertyEditor);
        
        GridData stateLayoutData = new GridData();
        stateLayoutData.grabExcessVerticalSpace = true;
        stateLayoutData.grabExcessHorizontalSpace = true;
        stateLayoutData.verticalAlignment = SWT.FILL;
        stateLayoutData.horizontalAlignment = SWT.FILL;
        
        setLayoutData(stateLayoutData);
    }

    /**
     * Class constructor
     * 
     * @param parent the parent of this object
     * @param style bit flags that either explicitly specify the control's style
     * or indicate that the default style should be used
     */
    public PropertyControl(Composite parent, int style)
    {
    	this(parent, style, null);
    }

    /**
     * Returns the property associated with this control
     * 
     * @return the property associated with this control
     */
    public Property getProperty()
    {
    	return _property;
    }
    
    /**
     * Makes this control and its child controls visible
     */
    public void activate()
    {
        setVisible(true);
        if (_baseControl != null)
        	_baseControl.setVisible(true);
        
        if (_boxDefaultControl != null)
        	_boxDefaultControl.activate();
    }

	/**
	 * Attaches the specified <code>TraverseListener</code> to this control
	 * 
	 * @param traverseListener the TraverseListener to attach
	 */
    public void addTraverseListener(TraverseListener traverseListener)
    {
		Control control = getBaseControl();
		if (control != null)
			control.addTraverseListener(traverseListener);
    }
    
    /**
     * Configures the control according to the state of the property it represents
     * 
     * @param property the property that this control represents
     */
    public void configure(Property property)
    {
    	if (property == null)
    		throw new NullPointerException("PropertyControl: property cannot be null in call to configure()");

    	_property = property;
    	
    	GridData layoutData = new GridData();
    	layoutData.grabExcessVerticalSpace = true;
    	layoutData.grabExcessHorizontalSpace = true;
    	layoutData.horizontalAlignment = SWT.FILL;
    	layoutData.verticalAlignment = SWT.FILL;

    	_hasBoxDefault = property.hasBoxDefault();
    	if (_hasBoxDefault)
    	{
    		// With a box default, the BoxDefaultControl becomes the base control and wraps the
    		// editor; the editor's own first value is not applied here.
    		_boxDefaultControl = new BoxDefaultControl(this, SWT.NONE, _propertyEditor, GuiConstants.USE_PRINTER_SETTING + ".label");
    		_boxDefaultControl.setLayoutData(layoutData);
    		setBaseControl(_boxDefaultControl);
    	}
    	else if (_propertyEditor != null)
    	{
    		// Without a box default, this composite itself takes the fill layout instead.
    		setLayoutData(layoutData);
    		
    		PropertyValue initialValue = property.getDefaultValue(Property.DefaultValueType.FIRST_VALUE);
    		if (initialValue != null)
    		{
    			// property.getValue() is dereferenced for logging, so a null current value fails
    			// here.
    			_logger.debug("Property current value: " + property.getValue().getValueAsString() + ". Setting control to : " + initialValue.getValueAsString(), Trail.PROPERTYPANEL, Trail.EDITORS);            		
    			
    			_propertyEditor.setControlToValue(initialValue);
    		}
    	}
    	
        // Applied on both branches, including when there is neither box default nor editor.
        setRequired(property.isRequired());
        
        layout();
    }
    
    /**
     * Sets the control's visual value to that of its associated property's
     * current value
     */
    public void setToPropertyValue()
    {
    	// Relies on configure() having created _boxDefaultControl whenever _hasBoxDefault is true.
    	if (_hasBoxDefault)
    		_boxDefaultControl.setControlToPropertyValue();
    	else if (_propertyEditor != null)
    	{
        	Property property = _propertyEditor.getProperty();
        	_propertyEditor.setControlToValue(property.getValue());
    	}
    }
    
    /**
     * Hides this control and its child controls
     */
    public void deactivate()
    {
        setVisible(false);
    	
        if (_baseControl != null)
        	_baseControl.setVisible(false);
        
        if (_boxDefaultControl != null)
        	_boxDefaultControl.deactivate();
    }
    
    /**
     * Returns the control that visually represents this property's value,
     * not including elements such as the control label (if any)
     * 
     * @return the control that represents this property's value
     */
    public Control getBaseControl()
    {
    	return _baseControl;
    }

    /**
     * Returns the control that represents the use printer setting menu item. Returns
     * null if this property control doesn't have a use printer setting option
     * 
     * @return the control that used for selecting the use printer settings value
     */
    public BoxDefaultControl getBoxDefaultControl()
    {    	
    	return _boxDefaultControl;
    }

    /**
     * Returns the top level composite containing this property control,
     * typed as a Composite
     * 
     * @return the top level composite containing this property control
     */
    public Composite getComposite()
    {
    	// _hasBoxDefault can be set through setHasBoxDefault without configure(), leaving no box
    	// default control to return.
    	if (_hasBoxDefault && _boxDefaultControl == null)
    		throw new IllegalStateException("PropertyControl: _hasBoxDefault is true and " +
    				" _stackedControl is null. Check to see if configure() " +
    				" has been called before calling 'getWorkflowEditor( )'");	
    	
    	return _hasBoxDefault ? _boxDefaultControl : (Composite) this;
    }

	/**
	 * Returns this control
	 * 
	 * @return this control
	 */
	public Control getControl()
	{
		return this;
	}

	/**
     * Returns the top level control of the composite as returned
     * by getComposite(). Returns a reference typed at a control. This is the
     * control that would receive the most events. 
     * 
     * @return the top level control of the composite containing this property
     * control
     */
    public Control getTopControl()
    {
    	// With a box default, events go to the box default control's top control rather than the
    	// base control.
    	Control topControl = _baseControl;
    	if (_boxDefaultControl != null)
    		topControl = _boxDefaultControl.getTopControl();

    	return topControl;
    }
    
    /**
     * Returns whether this control has a box default element
     * 
     * @return true if this control has a box default element false otherwise
     */
    public boolean hasBoxDefault()
    {
    	return _hasBoxDefault;
    }
    
    /**
     * Sets the property editor associated with this control
     * 
     * @param propertyEditor the property editor to associate with this control
     */
    public void setPropertyEditor(PropertyEditor propertyEditor)
    {
    	_propertyEditor = propertyEditor;
        if (_propertyEditor != null)
        	_property = _propertyEditor.getProperty();
    }
    
    /**
     * Sets the focus to this control, replacing a box default value with the
     * property's default value
     * 
     * @return true if the top control received focus, false otherwise
     */
    public boolean setFocus()
    {
        // Stays false when a box default control exists, because displayMainControl() reports
        // nothing back.
        boolean successful = false;
        
        // The focus is in this control already, also while its editor is being disposed (SWT then
        // hands the focus up to this control), so the editor's value is left alone.
        Control focusControl = getDisplay().getFocusControl();
        if (focusControl != null && (focusControl == this || focusControl == getTopControl()))
        	return true;

        if (_propertyEditor != null)
        {
        	// If user explicitly overriding box default indicate that change occurred
        	// so new value can be saved when control focus changes
        	Property property = _propertyEditor.getProperty();
        	PropertyValue currentValue = property.getValue();
        	PropertyValue controlValue = null;
        	
        	// A box default value is replaced by the first default value so the editor sees a real
        	// value and a change is recorded.
        	if (currentValue instanceof BoxDefaultValue)
        	{
        		// Get the default value
        		controlValue = property.getDefaultValue(Property.DefaultValueType.FIRST_VALUE);
        		// Set the value so the control receives changed event
        		property.setValue(controlValue);
        	}
        	else
        		controlValue = property.getValue();
        		
        	
        	_propertyEditor.setControlToValue(controlValue);
        }
        
        if (_boxDefaultControl != null)
        	_boxDefaultControl.displayMainControl();
        else
        {
        	// Throws if there is no base control.
        	Control topControl = getTopControl();
        	successful = topControl.setFocus();
        }
        
        return successful;
    }

   /**
    * Sets whether this control has a box default element
    * 
    * @param hasBoxDefault set to true if this control is to have a box default
    * elements false otherwise
    */
	public void setHasBoxDefault(boolean hasBoxDefault)
	{
		_hasBoxDefault = hasBoxDefault;
	}

    /**
     * Sets whether this control represents a value that is required
     * by the property the control represents
     * 
     * @param isRequired true if the value is required, false otherwise
     */
    public void setRequired(boolean isRequired)
    {
    	// Required properties start in REQUIRED_PROPERTY_INITIAL; everything else is
    	// PROPERTY_OPTIONAL.
    	if (isRequired)
    		setState(State.REQUIRED_PROPERTY_INITIAL);
    	else
    		setState(State.PROPERTY_OPTIONAL);
    }

    /**
     * Returns a reference to the property model's tool tip object, if any, associated with this property model
     * 
     * @return a reference to the property model's tool tip object, if any, associated with this property model
     */
	public WBToolTip getToolTip()
	{
		return _toolTip;
	}

	/**
	 * Sets the tool tip object associated with this property model.
	 *  
	 * @param toolTip a reference to the tool tip to associate with this property
	 */
	public void setToolTip(WBToolTip toolTip)
	{
		_toolTip = toolTip;
	}
    
    /**
     * Applies the control setting for this property to the property itself
     */
    public void applyControlSettingToProperty()
    {
    	if (_propertyEditor != null)
    		_propertyEditor.applyControlSettingToProperty();
    }
}
