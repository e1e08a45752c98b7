package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.util.Hashtable;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

/**
 * This class provides a default, empty implementation of the PropertyEditor
 * interface.
 * 
 *
 */
public class PropertyEditorAdapter implements PropertyEditor
{

	/**
	 * Every method here does nothing or returns null/false; subclasses override only what they
	 * need.
	 */
	public void addToolbarSelectionListener(PropertyToolbarItemDescriptor button,
			SelectionListener selectionListener) {}
	
	public void removeToolbarSelectionListener(SelectionListener selectionListener) {}
	
	/**
	 * Returns null
	 * 
	 * @return null
	 */
	public Control getControl()
	{
		// Callers of the adapter's getters must handle null, since none of them returns an object.
		return null;
	}

	/**
	 * @return null
	 */
	public Property getProperty()
	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.dranotia.es.wfb.gui.properties.PropertyEditor#getPropertyControl()
	 */
	public PropertyControl getPropertyControl()
	{
		return null;
	}
	
	/**
	 * Returns null
	 * 
	 * @return null
	 */
	public Hashtable<PropertyToolbarItemDescriptor, SelectionListener> getToolbarSelectionListeners()
	{
		return null;
	}
	
	/**
	 * Does nothing
	 * 
	 * @param propertyValue ignored
	 */
	public void setControlToValue(PropertyValue propertyValue) {}

	/**
	 * Returns false
	 * 
	 * @param propertyValueError ignored
	 * 
	 * @return false
	 */
	public boolean thisErrorIsMine(ValidationError propertyValueError)
	{
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.dranotia.es.wfb.gui.properties.PropertyEditor#getDefaultTooltipMessageId()
	 */
	public String getDefaultTooltipMessageId() {return null;}
	
	/* (non-Javadoc)
	 * @see com.dranotia.es.wfb.gui.properties.PropertyEditor#applyControlSettingToProperty()
	 */
	public void applyControlSettingToProperty() {}
		
}
