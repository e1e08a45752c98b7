/*
 * Base cell editor that ties a JFace dialog cell editor to a property descriptor and its property
 * control, and keeps toolbar selection listeners keyed by toolbar item. Subclasses attach an
 * Observer through registerForValidationUpdates, which adds it to the model facade, the workflow
 * and the descriptor's task; the unregister methods remove it from the same three in the same
 * order. thisErrorIsMine decides whether a validation error belongs to this editor, either by
 * property id or by a referenced variable. The default dialog, value-setting and apply hooks do
 * nothing.
 */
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

import java.util.Hashtable;
import java.util.List;
import java.util.Observer;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This is a base class for all property editors that wish to have a separate
 * dialog box to interact with.
 */
public class AbstractDialogEditor extends DialogCellEditor implements
		PropertyEditor {
	/**
	 * Must be set before thisErrorIsMine or the task registration methods run; getProperty returns
	 * this same object as the Property.
	 */
	protected PropertyDescriptor _descriptor;

	protected PropertyControl _propertyControl;

	/**
	 * Hashtable rejects null keys and values, so a null toolbar item or listener throws
	 * NullPointerException.
	 */
	private Hashtable<PropertyToolbarItemDescriptor, SelectionListener> _toolbarSelectionListeners = new Hashtable<PropertyToolbarItemDescriptor, SelectionListener>();

	/**
	 * Creates a new editor.
	 * 
	 * @param parent
	 *            A Composite parent control.
	 */
	public AbstractDialogEditor(Composite parent) {
		super(parent);
	}

	/**
	 * Creates a new editor.
	 * 
	 * @param parent
	 *            A Composite parent control.
	 * @param defaultstyle
	 *            The default style for this editor.
	 */
	public AbstractDialogEditor(Composite parent, int defaultstyle) {
		super(parent, defaultstyle);
	}

	public final void addToolbarSelectionListener(
			PropertyToolbarItemDescriptor pBtnDescriptor,
			SelectionListener selectionListener) {
		// A second listener for the same toolbar item replaces the first.
		_toolbarSelectionListeners.put(pBtnDescriptor, selectionListener);
	}

	public final void removeToolbarSelectionListener(
			SelectionListener selectionListener) {
		// The map is keyed by toolbar item, so the listener is removed by value.
		_toolbarSelectionListeners.values().remove(selectionListener);
	}

	public final Property getProperty() {
		return _descriptor;
	}

	public final PropertyControl getPropertyControl() {
		return _propertyControl;
	}

	/**
	 * Returns the live map, so callers' changes affect this editor.
	 */
	public final Hashtable<PropertyToolbarItemDescriptor, SelectionListener> getToolbarSelectionListeners() {
		return _toolbarSelectionListeners;
	}

	/**
	 * Opens no dialog by default.
	 * 
	 * @param cellEditorWindow
	 *            A Control.
	 * @return null
	 */
	protected Object openDialogBox(Control cellEditorWindow) {
		// DialogCellEditor applies no value when the dialog result is null.
		return null;
	}

	protected void registerForTaskUpdates(Observer o) {
		if (_descriptor != null) {
			_descriptor.getTask().addObserver(o);
		} else {
			throw new NullPointerException("The property descriptor is null");
		}
	}

	protected void registerForValidationUpdates(Observer o) {
		// If the descriptor is null, the facade and workflow registrations stay in place when
		// registerForTaskUpdates throws.
		ModelFacade.getInstance().addObserver(o);
		ModelFacade.getInstance().getWorkflow().addObserver(o);
		registerForTaskUpdates(o);
	}

	public void setControlToValue(PropertyValue newValue) {
	}

	public boolean thisErrorIsMine(ValidationError error) {
		boolean rc = false;

		if (error instanceof PropertyValueError) {
			PropertyValueError pve = (PropertyValueError) error;
			// Ids match ignoring case, so "Size" and "size" are the same property.
			rc = pve.getProperty().getId().equalsIgnoreCase(_descriptor.getId());
		} else if (error instanceof ReferenceError) {
			ReferenceError refError = (ReferenceError) error;
			Variable badVariable = refError.getDestinationVariable();
			List<Variable> l = _descriptor.getVariablesReferenced();
			if (l != null) {
				for (Variable variable : l) {
					// Variables match by unique id rather than by identity; a null reference list
					// means no match.
					if (variable.getUniqId().equals(badVariable.getUniqId())) {
						rc = true;
						break;
					}
				}
			}
		}
		return rc;
	}

	public void dispose() {
		super.dispose();
	}

	protected void unregisterForTaskUpdates(Observer o) {
		if (_descriptor != null) {
			_descriptor.getTask().deleteObserver(o);
		} else {
			throw new NullPointerException("The property descriptor is null");
		}
	}

	protected void unregisterForValidationUpdates(Observer o) {
		ModelFacade.getInstance().deleteObserver(o);
		ModelFacade.getInstance().getWorkflow().deleteObserver(o);
		unregisterForTaskUpdates(o);
	}

	public String getDefaultTooltipMessageId() {
		String rc = null;
		Property property = getProperty();
		if (property != null) {
			// For a property with id "color" the key is "property.tooltip.color"; with no property
			// the result is null.
			rc = "property.tooltip." + property.getId();
		}
		return rc;
	}

	public String toString() {
		// Let the toString() method print out the values that
		// make this object unique.
		StringBuffer top = new StringBuffer("CellEditor:");
		StringBuffer bottom = new StringBuffer(" property=[");

		if (_descriptor != null) {
			bottom.append(_descriptor.getUserLabel());
		} else {
			bottom.append("none");
		}
		bottom.append("]");

		// A null value leaves the brackets empty, giving for example "CellEditor: property=[Label]
		// value=[]".
		Object v = getValue();
		bottom.append(" value=[");
		if (v != null) {
			bottom.append(v != null ? v : "none");
		}
		bottom.append("]");

		StringBuffer out = new StringBuffer(top.toString());
		out.append(bottom);

		return out.toString();
	}

	public void applyControlSettingToProperty() {
	}
}
