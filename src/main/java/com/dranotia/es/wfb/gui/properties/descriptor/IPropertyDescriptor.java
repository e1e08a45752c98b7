package com.dranotia.es.wfb.gui.properties.descriptor;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The Property Descriptor (not to be confused with the Cell Editor Providers)
 * always renders a user-friendly name when provided with a Property.
 * 
 * Cell Editors, then can contain a PD and not Property.
 */
public interface IPropertyDescriptor extends Property
{
	/**
	 * Method to create the cell editor associated with this descriptor
	 * @param parent the widget parent to create the cell editor in
	 * @return The cell editor for this property
	 */
	public CellEditor createPropertyEditor( Composite parent );
	/**
	 * Replaces the wrapped property; no null check is made, and later delegating calls depend on
	 * it.
	 */
	public void setProperty(Property property);
	public Property getProperty();
	/**
	 * The task may be null when the no-argument constructor was used and setTask was never called.
	 */
	public Task getTask();
}
