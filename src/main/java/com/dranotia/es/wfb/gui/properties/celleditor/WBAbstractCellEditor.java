package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.ReferenceError;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Observer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base for the property cell editors, holding the descriptor, its control, the toolbar listeners
 * and the observer registration for validation.
 */
public abstract class WBAbstractCellEditor extends CellEditor implements
		PropertyEditor {
	protected PropertyDescriptor _descriptor;

	protected PropertyControl _propertyControl;

	private Hashtable<PropertyToolbarItemDescriptor, SelectionListener> _toolbarSelectionListeners;

	public WBAbstractCellEditor(Composite parent) {
		// The -1 passes every style bit to CellEditor, unlike its own default style.
		this(parent, -1);
	}

	public WBAbstractCellEditor(Composite parent, int defaultstyle) {
		super(parent, defaultstyle);
		_toolbarSelectionListeners = new Hashtable<PropertyToolbarItemDescriptor, SelectionListener>();
	}

	public final void addToolbarSelectionListener(
			PropertyToolbarItemDescriptor button,
			SelectionListener selectionListener) {
		_toolbarSelectionListeners.put(button, selectionListener);

	}

	/**
	 * Default implementation returns null. Subclasses should override.
	 */
	protected Control createControl(Composite parent) {
		return null;
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	protected Object doGetValue() {
		return null;
	}

	/**
	 * Default implementation does nothing. Subclasses should override.
	 */
	protected void doSetFocus() {
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	protected void doSetValue(Object value) {
		// do nothing
	}

	public String getDefaultTooltipMessageId() {
		String messageId = null;
		Property property = getProperty();

		if (property != null)
			messageId = "property.tooltip." + property.getId(); //$NON-NLS-1$

		return messageId;
	}

	/**
	 * Return the property for this table item
	 * 
	 * @return Property
	 */
	public final Property getProperty() {
		// The descriptor is itself the Property, so the descriptor is returned directly.
		return _descriptor;
	}

	/**
	 * Return the property control for this property editor
	 * 
	 * @return PropertyControl
	 */
	public final PropertyControl getPropertyControl() {
		return _propertyControl;
	}

	public final Hashtable<PropertyToolbarItemDescriptor, SelectionListener> getToolbarSelectionListeners() {
		return _toolbarSelectionListeners;
	}

	/**
	 * This is a protected method that is called so that the class registers
	 * with a task for updates.
	 * 
	 * @param editor
	 *            the editor. passed "this"
	 */
	protected void registerForTaskUpdates(Observer editor) {
		// With no descriptor the editor is silently not registered, unlike
		// unregisterForTaskUpdates, which throws in that case.
		if (_descriptor != null)
			_descriptor.getTask().addObserver(editor);
	}

	/**
	 * This method allows the class to register with validation events.
	 * 
	 * @param editor
	 *            the editor which should register (i.e. is observing).
	 */
	protected final void registerForValidationUpdates(Observer editor) {
		// Observes the facade, the workflow and the task, so validation changes at any of these
		// levels reach the editor.
		ModelFacade.getInstance().addObserver(editor);
		ModelFacade.getInstance().getWorkflow().addObserver(editor);
		registerForTaskUpdates(editor);
	}

	/**
	 * Removes selection listener that have been registered to handle
	 * selection events for this property editor
	 * 
	 * @param element
	 */
	public final void removeToolbarSelectionListener(
			SelectionListener element) {
		// Removes every button entry mapped to this listener, since one listener may serve several
		// toolbar items.
		_toolbarSelectionListeners.values().removeAll(Collections.singleton(element));
	}

	/**
	 * Set the property editor from the given property value.
	 * 
	 * @param value
	 *            PropertyValue
	 */
	public abstract void setControlToValue(PropertyValue value);
	
    /**
     * Tells whether the given validation error belongs to this edit cell.
     * 
     * @param error The validation error to be matched up with this edit cell.
     * 
     * @return is "my" error?
     */
	public boolean thisErrorIsMine(ValidationError error) {
    	
    	// A property error matches on the property id ignoring case; a reference error matches
    	// when any variable this property uses has the same unique id as the error's destination
    	// variable. Other error types never match.
    	boolean isError = false;
    	
    	if (error instanceof PropertyValueError) {
    		
    		PropertyValueError pverr = (PropertyValueError)error;
    		
    		isError = pverr.getProperty().getId().equalsIgnoreCase(_descriptor.getId());
    		
    	} else if (error instanceof ReferenceError) {
    		
    		// compare the variables referenced by this property with the
    		//	variable of the reference error. if anything matches,
    		//	say that "this is my error".
    		
    		ReferenceError rerr = (ReferenceError)error;
    		
    		Variable rErrVar = rerr.getDestinationVariable();
    		
    		List<Variable> propUsedVars = _descriptor.getVariablesReferenced(); 
    		
    		if (propUsedVars != null) {
	    		for (Variable var : propUsedVars) {
	    			if (var.getUniqId().equals(rErrVar.getUniqId())) {
	    				isError = true;
	    				break;
	    			}
	    		}
    		}
    		
    	}    	
		
		return isError;
	}

    /**
     * This is a protected method that is called so that an editor unregisters 
     * from a task for updates.
     * 
     * @param editor The editor. passed "this"
     */
    protected void unregisterForTaskUpdates(Observer editor) 
    {
        // Unregistering requires a descriptor, so calling this before one is set throws instead of
        // failing silently.
        if (_descriptor == null)
        {
            throw new NullPointerException("The property descriptor is null"); 
        }

        _descriptor.getTask().deleteObserver(editor);
    }

    protected void unregisterForValidationUpdates(Observer editor) 
    {
        ModelFacade.getInstance().deleteObserver(editor);
        ModelFacade.getInstance().getWorkflow().deleteObserver(editor);
        unregisterForTaskUpdates(editor);
    }


	

	@Override
	public void applyControlSettingToProperty() {
		// Does nothing by default (subclasses should override this method as
		// necessary)
		
	}
	
	public String toString()
	{
		StringBuffer prefix = new StringBuffer("CellEditor:");
		StringBuffer postfix = new StringBuffer(" property=[");
		if(_descriptor != null)
			postfix.append(_descriptor.getUserLabel());
		else
			postfix.append("none");
		postfix.append("]");
		
		// Goes through getValue, so the result depends on the subclass's doGetValue; the base
		// class gives "none".
		Object value = getValue();
		
		postfix.append(" value=[");
		postfix.append((value != null) ? value : "none");
		postfix.append("]");
		
		StringBuffer message = new StringBuffer(prefix.toString());
		message.append(postfix);
		return message.toString();
	}

}
