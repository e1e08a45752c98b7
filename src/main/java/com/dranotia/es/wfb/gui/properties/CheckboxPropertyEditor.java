package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import org.eclipse.swt.widgets.Button;

/**
 * A property editor that provides a checkbox for boolean properties.
 * This class associates a button with a given Property object
 * and allows for setting and retrieving values.
 * 
 * @see Property
 */
public class CheckboxPropertyEditor extends PropertyEditorAdapter
{
  private WBLogger _logger = WBLogger.getInstance(CheckboxPropertyEditor.class);
  
  final Property _property;
  
  final Button _checkbox;
    
  public CheckboxPropertyEditor(Property property, Button checkbox)
  {
    this._property = property;
    this._checkbox = checkbox;       
  }
  
  /**
   * Sets the current value of the control as the value of the Property that
   * this editor is mapped to.
   */
  public void applyControlSettingToProperty()
  {
    _logger.debug("Applying value to: " + _property.getUserLabel(), Trail.EDITORS);
    
    // Replaces any previous value, including a BoxDefaultValue, with the checkbox state.
    _property.setValue(new BooleanPropertyValue(_checkbox.getSelection()));
  }

  /** 
   * Returns the property for this editor.
   * @return The Property for this editor.
   */
  public Property getProperty()
  {
    return _property;
  }

  /** 
   * Set the property value described by <b>value</b> as the
   * value to be displayed.
   * 
   * @param value The value to be displayed.
   */
  public void setControlToValue (PropertyValue value)
  {
    // Assumes a BooleanPropertyValue. Any other PropertyValue type throws ClassCastException, and
    // null throws NullPointerException.
    boolean selection = ((BooleanPropertyValue)value).getValueAsBoolean();
    _checkbox.setSelection(selection);    
  }
}
