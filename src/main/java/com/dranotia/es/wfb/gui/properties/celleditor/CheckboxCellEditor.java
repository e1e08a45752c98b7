package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a boolean property as a checkbox. Each toggle is applied at once rather than on focus
 * loss.
 */
public class CheckboxCellEditor extends WBAbstractCellEditor {
	private static final int _defaultStyle = SWT.CHECK;

	private Button _checkbox;

	boolean _value = false;

	/**
	 * Creates a new checkbox cell editor parented under the given control.
	 * 
	 * @param parent
	 *            the parent control
	 * @param style
	 *            the style bits
	 */
	public CheckboxCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Creates a new CheckboxCellEditor for the given property.
	 * 
	 * @param parent
	 *            The Composite to which the new cell editor should be parented.
	 * @param descriptor
	 *            The PropertyDescriptor that represents the property this cell
	 *            editor will be editing.
	 */
	public CheckboxCellEditor( PropertyDescriptor descriptor, Composite parent ) {
		// createTheRealControl relies on _propertyControl having already been built by
		// createControl during construction.
		this(parent, _defaultStyle);
		_descriptor = descriptor;
		createTheRealControl(descriptor);
	}

	/**
	 * Activates the property control when the cell is clicked.
	 *  
	 * {@inheritDoc}
	 */
	@Override
	public void activate() {
		_propertyControl.activate();
	}

	protected Control createControl(Composite parent) {
		_propertyControl = new PropertyControl(parent, SWT.NONE, this);
		return _propertyControl.getControl();
	}

	private void createTheRealControl(PropertyDescriptor descriptor) {
		_propertyControl.configure(descriptor);
		_checkbox = new Button(_propertyControl.getComposite(), SWT.CHECK);
		_checkbox.setForeground(GuiConstants.COLOR_TEXT);
		_checkbox.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
		_checkbox.setFont(GuiConstants.APPLICATION_FONT);
		_checkbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Applies on every selection change. This class also leaves focusLost empty, so
				// nothing is applied there.
				fireApplyEditorValue();
			}
		});
		_propertyControl.setBaseControl(_checkbox);
		// Passed as not editable, so the insert-variable button and Edit menu stay disabled for
		// checkboxes.
		_checkbox.addFocusListener(new CellEditorFocusListener(this,
				_checkbox, descriptor, false));
		PropertyValue value = descriptor.getValue();
		// init from the prop value (if not a box default)
		if (!(value instanceof BoxDefaultValue)) {
			// With a box default the box stays unchecked. Any string other than "true", ignoring
			// case, leaves it unchecked too.
			_checkbox.setSelection(value.getValueAsString().equalsIgnoreCase(
					"true"));
		}
		// init tool tip text
		new WBToolTip(_propertyControl.getBaseControl(), Messages
				.getString(getDefaultTooltipMessageId()),
				new PropertyToolTipFormatter(_descriptor));

		// init background color
		if (!(descriptor.getValue() instanceof BoxDefaultValue)) {
			_propertyControl.setToPropertyValue();
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected Object doGetValue() {
		// Once the widget is disposed, the last cached _value is returned instead.
		if (!_checkbox.isDisposed()) {
			_value = _checkbox.getSelection();
		}
		return new BooleanPropertyValue(_value);
	}

	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetFocus() {
		_checkbox.setFocus();
	}

	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetValue(Object value) {
		// Boolean.valueOf is true only for "true", ignoring case. A null string, other text or any
		// other type gives false.
		String valStr = "false";
		// value can be String or PropertyValue
		if (value instanceof String) {
			valStr = (String) value;
			_value = Boolean.valueOf(valStr);
		} else if (value instanceof PropertyValue) {
			valStr = ((PropertyValue) value).getValueAsString();
			_value = Boolean.valueOf(valStr);
		} else {
			_value = false;
		}
		_checkbox.setSelection(_value);
	}

	protected void focusLost() {
		// don't do anything
	}

	public void setControlToValue(PropertyValue value) {
		// Values arriving before the checkbox exists are ignored.
		if (_checkbox != null) {
			doSetValue(value);
		}
	}

}
