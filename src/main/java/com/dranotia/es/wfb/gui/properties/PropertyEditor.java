package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.util.Hashtable;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

/**
 * Defines the controllers used by managers of property editors.
 * 
 *
 */
public interface PropertyEditor
{
	/**
	 * Associates a toolbar button with a listener so the editor can react when that shared button
	 * is pressed.
	 */
	public void addToolbarSelectionListener(PropertyToolbarItemDescriptor button,
			SelectionListener selectionListener);

	/**
	 * Removes a listener added with addToolbarSelectionListener.
	 */
	public void removeToolbarSelectionListener(SelectionListener selectionListener);
	
    /**
     * Returns the root control of this property editor
     * 
     * @return the root control of this property editor
     */
   	public Control getControl();

	/**
	 * Returns the property that this editor is managing
	 * 
	 * @return this editor's property
	 */
	public Property getProperty();
	
	/**
	 * Returns the property control in which this property editor lives
	 * 
	 * @return the property control that contains this property editor
	 */
	public PropertyControl getPropertyControl();

	/**
     * Returns the hash table containing the mappings of toolbar selection
     * listeners to editor entries
     * 
     * @return the hash table of mappings of toolbar items to buttons
     */
    public Hashtable<PropertyToolbarItemDescriptor, SelectionListener> getToolbarSelectionListeners();
    
    /**
     * Sets the control used to display the value of the specified property value.
     * 
     * @param propertyValue the property value to display
     */
    public void setControlToValue(PropertyValue propertyValue);

	/**
	 * Returns a boolean flag indicating whether the specified property value errror
	 * is associated with this property editor
	 * 
	 * @param propertyValueError the property value error in question
	 * @return true if the specified property value error is associated with this property editor, false otherwise 
	 */
	public boolean thisErrorIsMine(ValidationError propertyValueError);
	
	/**
	 * Returns the message resource id for the default tool tip message for the associated property
	 * 
	 * @return the message resource id for the default tool tip message for the associated property. 
	 * Returns null if this property editor does not have a default tool tip message.
	 */
	public String getDefaultTooltipMessageId();
	
	/**
	 * Defines behavior for applying control settings for this property to the property itself
	 *
	 */
	public void applyControlSettingToProperty();
	
}
