/*
 * Resets a property to its box default when the "use printer setting" option is selected, but only
 * if that property is the one in the control the properties panel currently holds. The property
 * and its id are captured at construction. On each selection that id is compared with the current
 * control's property, and on a match the control is reset and the model is revalidated.
 */
package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.panels.PropertiesPanel;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

/**
 * Class that listens for SelectionEvents for the printer default option
 *
 */
public class PrinterDefaultRequestListener implements SelectionListener
{
	private BoxDefaultControl _boxDefaultControl;
	private WBLogger _logger = WBLogger.getInstance(PrinterDefaultRequestListener.class);
	/**
	 * The id is read once at construction, and every later selection compares against this stored
	 * value.
	 */
	private String _boxDefaultPropertyId;
	private Property _property;
	
	/**
	 * Class PrinterDefaultRequestListener constructor
	 *
	 * @param property the property associated with this listener
	 * @param boxDefaultControl the box default control associated with this listener
	 */
	public PrinterDefaultRequestListener(Property property, BoxDefaultControl boxDefaultControl)
	{
		if (property == null)
			throw new NullPointerException("'property' parameter cannot be null!");
		
		if (boxDefaultControl == null)
			throw new NullPointerException("'boxDefaultControl' parameter cannot be null!");

		
		_boxDefaultControl = boxDefaultControl;
		_boxDefaultPropertyId = property.getId();
		_property = property;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent arg0)
	{
	}
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent arg0)
	{
		Control currentControl = PropertiesPanel.currentControl;
		
		_logger.debug("'Use printer setting' widget selected. Checking '" + _boxDefaultControl.getBaseControl() +
				"'. Current control='" + currentControl + "'", Trail.PROPERTIES, Trail.TOOLBAR);
		// The current control must be non-null and carry a Property under the "property" data key,
		// or this line throws.
		String currentPropertyId = ((Property)currentControl.getData("property")).getId();
		// The comparison ignores case, so "Resolution" and "resolution" match; any other property
		// leaves the control untouched.
		if (_boxDefaultPropertyId.equalsIgnoreCase(currentPropertyId))
		{
			_logger.debug("Resetting control for property '" + _boxDefaultPropertyId + 
					"' to box default. Current property id: " + currentPropertyId, Trail.PROPERTIES, Trail.TOOLBAR);
			_boxDefaultControl.resetPropertyToBoxDefault();
			// Validation runs after the reset, so the model is checked with the box default in
			// place.
			ModelFacade.getInstance().validate();
		}
	}
}
