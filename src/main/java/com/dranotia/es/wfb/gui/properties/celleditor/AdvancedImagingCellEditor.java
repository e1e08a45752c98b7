package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.ValidationEventHandler;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.variables.VariableContainer;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTextEditor;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.tasks.ReferenceError;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/**
 * There is a dialog to show.
 */
public class AdvancedImagingCellEditor extends AbstractDialogEditor implements
		Observer {
	private Button _button;

	private String _dialogTitle;

	private boolean _isRequired = false;

	private WBLogger _logger = WBLogger
			.getInstance(AdvancedImagingCellEditor.class);

	private StyledText _textField;

	private Tree _tree;

	private ValidationEventHandler _validationEventHandler;

	private WBToolTip _validationToolTip;

	private VariableTextEditor _variableTextEditor;

	private String _value;

	private Property _usernameProperty;

	private Property _passwordProperty;

	private Property _authTypeProperty;

	/**
	 * Creates a new dialog cell editor.
	 * 
	 * @param descriptor
	 *            PropertyDescriptor that describes this cell editor.
	 * @param parent
	 *            A composite control that will be the parent of this cell
	 *            editor.
	 */
	public AdvancedImagingCellEditor(PropertyDescriptor descriptor,
			Composite parent) {
		super(parent);
		// The descriptor must be set before the other steps, since each of them reads it.
		setDescriptor(descriptor);

		final CompositeProperty compositeProperty = (CompositeProperty) descriptor
				.getProperty();

		// The constituent properties must be resolved before the control is built, because the
		// variable search and error matching dereference them.
		initializeProperties(compositeProperty);

		// The super constructor has already called createContents and createButton, so
		// _propertyControl and _button exist here.
		createTheRealControl(descriptor);

		registerForEvents();
	}

	/**
	 * Registers this editor to listen to events related to the model and
	 * control(s).
	 */
	private void registerForEvents() {
		registerForValidationUpdates(this);

		// Stop listening once the property control is disposed.
		_propertyControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_logger.debug("heard Dispose event.", Trail.DISPOSAL);
				unregisterForEvents();
			}
		});
	}

	/**
	 * Unregisters this editor from listening to events related to the model and
	 * control(s).
	 */
	protected void unregisterForEvents() {
		// Ensure that this cell editor no longer listens to validation changes.
		_logger.debug("unregistering for events.", Trail.DISPOSAL);
		unregisterForValidationUpdates(this);
	}

	/**
	 * Returns true if the given ValidationError pertains to this Property,
	 * false otherwise.
	 * 
	 * @param error
	 *            The ValidationError.
	 * @return True if the given ValidationError pertains to this Property,
	 *         false otherwise.
	 */
	@Override
	public boolean thisErrorIsMine(ValidationError error) {
		boolean rc = false;

		if (error instanceof PropertyValueError) {
			PropertyValueError pve = (PropertyValueError) error;
			// Errors on any of the three constituent properties belong to this editor, not only
			// errors on the composite's own id.
			rc = pve.getProperty().getId()
					.equalsIgnoreCase(_authTypeProperty.getId())
					|| pve.getProperty().getId()
							.equalsIgnoreCase(_usernameProperty.getId())
					|| pve.getProperty().getId()
							.equalsIgnoreCase(_passwordProperty.getId());
		} else if (error instanceof ReferenceError) {
			ReferenceError refError = (ReferenceError) error;
			Variable badVariable = refError.getDestinationVariable();
			List<Variable> l = _descriptor.getVariablesReferenced();
			if (l != null) {
				for (Variable variable : l) {
					if (variable.getUniqId().equals(badVariable.getUniqId())) {
						rc = true;
						break;
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Initializes the members that point to the constituent properties of this
	 * composite property.
	 * 
	 * @param compositeProperty
	 *            The CompositeProperty.
	 */
	private void initializeProperties(CompositeProperty compositeProperty) {
		this._usernameProperty = compositeProperty
				.getPropertyByName("uname");
		this._passwordProperty = compositeProperty
				.getPropertyByName("pswd");
		this._authTypeProperty = compositeProperty
				.getPropertyByName("authType");
	}

	public void activate() {
		if (_button != null && !_button.isDisposed()) {
			_button.setVisible(true);
		}
		if (_propertyControl != null) {
			_propertyControl.activate();
		}
	}

	/**
	 * Creates the dialog button.
	 * 
	 * @param parent
	 *            The parent Composite.
	 * @return A Button.
	 */
	@Override
	protected Button createButton(Composite parent) {
		setButton(super.createButton(parent));
		return getButton();
	}

	/**
	 * Creates the controls for this cell editor.
	 * 
	 * @param parent
	 *            Composite parent.
	 * @return The cell editor's actual control.
	 */
	@Override
	protected Control createContents(Composite parent) {
		setPropertyControl(new PropertyControl(parent, 0, this));
		return getPropertyControl().getControl();
	}

	/**
	 * Creates a control for this cell editor.
	 * 
	 * @param descriptor
	 *            The PropertyDescriptor that describes this cell editor.
	 */
	public void createTheRealControl(final PropertyDescriptor descriptor) {
		_propertyControl.configure(descriptor);

		// Create and configure the control.
		_textField = new StyledText(_propertyControl.getComposite(), 4194316);
		_variableTextEditor = new VariableTextEditor(_textField, descriptor
				.getTask());
		_textField.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
		_textField.setFont(GuiConstants.APPLICATION_FONT);
		_propertyControl.setBaseControl(_textField);
		_button.addFocusListener(new CellEditorFocusListener(this, _textField,
				descriptor, false));
		_propertyControl.getControl().addFocusListener(
				new CellEditorFocusListener(this, _textField, descriptor, false));
		_propertyControl.getTopControl().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				handleFieldFocus(descriptor);
			}
		});
		_propertyControl.getBaseControl().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				handleFieldFocus(descriptor);
			}
		});

		_validationEventHandler = new ValidationEventHandler(this,
				new VariableContainer() {
					// A variable counts as used when its formatted id appears in the user name or
					// password text. The auth type is not searched.
					public boolean containsVariable(Variable variable) {
						// Search the user name and password values for the
						// variable.
						return _usernameProperty.getValueAsString().indexOf(
								variable.getFormattedId()) != -1
								|| _passwordProperty.getValueAsString().indexOf(
										variable.getFormattedId()) != -1;
					}
				});

		// Setup the required field indicator circle.
		if (getDescriptor().isRequired()) {
			_propertyControl
					.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);
		}

		// Set the button's initial state
		_button.setEnabled(!usingPrinterSetting(descriptor));

		// Hide the caret of the text control.
		_textField.getCaret().setVisible(false);

		_propertyControl.setToolTip(new WBToolTip(_propertyControl
				.getTopControl(), Messages
				.getString(getDefaultTooltipMessageId()),
				new PropertyToolTipFormatter(_descriptor)));

		// A box default value leaves the field as it was created and does not copy the property
		// value into it.
		if (!(descriptor.getValue() instanceof BoxDefaultValue)) {
			_propertyControl.setToPropertyValue();
		}
	}

	public void deactivate() {
		if (_button != null) {
			_button.setVisible(false);
		}
		if (_propertyControl != null) {
			_propertyControl.deactivate();
		}

	}

	public void dispose() {
		// Dispose also unregisters, as the dispose listener does, so the observers are removed
		// even if only one path runs. deleteObserver ignores an observer that is not registered.
		unregisterForValidationUpdates(this);
		super.dispose();
		_logger.debug("Disposed of: " + this, Trail.PANELS, Trail.PROPERTYPANEL,
				Trail.CLEANUP);
	}

	/**
	 * Returns the value of this cell editor's control.
	 * 
	 * @return The value of this cell editor's control.
	 */
	@Override
	protected Object doGetValue() {
		_logger.debug("AuthCellEditor:doGetValue() called.", Trail.EDITORS);
		// The value is read from the variable text editor, not the styled text, so that it keeps
		// the editor's variable form.
		_value = _variableTextEditor.toString();
		return new StringPropertyValue(_value);
	}

	/**
	 * Sets the focus to the button.
	 */
	@Override
	protected void doSetFocus() {
		// The button is enabled before it takes focus, because a disabled button cannot take
		// focus, even under the printer setting.
		_button.setEnabled(true);
		_button.setFocus();
	}

	/**
	 * When focus is lost.
	 */
	protected void focusLost() {
	}

	/**
	 * @return the button
	 */
	public Button getButton() {
		return _button;
	}

	/**
	 * @return the descriptor
	 */
	public PropertyDescriptor getDescriptor() {
		return _descriptor;
	}

	/**
	 * @return the dialogTitle
	 */
	protected String getDialogTitle() {
		return _dialogTitle;
	}

	/**
	 * Returns the text shown for the descriptor's current value.
	 * 
	 * @return The label text.
	 */
	public String getLabel() {
		PropertyValue value = getDescriptor().getValue();

		String rc = null;

		// A possible value is shown through a localized key built from its label, as in
		// "authType.possibleValue." followed by that label. Any other value shows its raw string.
		if (value.isPossibleValue()) {
			PossibleValue possibleVal = (PossibleValue) value;
			rc = Messages.getString("authType.possibleValue."
					+ possibleVal.getLabel());
		} else {
			rc = value.getValueAsString();
		}

		return rc;
	}

	/**
	 * @return the textField
	 */
	public StyledText getTextField() {
		return _textField;
	}

	/**
	 * @return the tree
	 */
	protected Tree getTree() {
		return _tree;
	}

	/**
	 * @return the validationToolTip
	 */
	public WBToolTip getValidationToolTip() {
		return _validationToolTip;
	}

	/**
	 * Configures the button when this cell editor's control gets focus.
	 * 
	 * @param descriptor
	 *            The PropertyDescriptor for this cell editor.
	 */
	private void handleFieldFocus(PropertyDescriptor descriptor) {
		_button.setEnabled(!usingPrinterSetting(descriptor));
		// Focus goes to the button only when it is enabled; otherwise the top control takes it so
		// that focus is not lost.
		if (!usingPrinterSetting(descriptor)) {
			_button.setFocus();
		} else {
			_propertyControl.getTopControl().setFocus();
		}
		// The caret is reset to the start and hidden again, because gaining focus can show it.
		_textField.setCaretOffset(0);
		_textField.getCaret().setVisible(false);

	}

	/**
	 * @return the required
	 */
	protected boolean isRequired() {
		return _isRequired;
	}

	/**
	 * The open dialog box event handler.
	 * 
	 * @param cellEditorWindow
	 *            The window the dialog will be a child of.
	 * @return null
	 */
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		String dialogValue = null;
		AdvancedImagingDialog dialog = new AdvancedImagingDialog(
				cellEditorWindow.getShell(), Messages
						.getString("advancedImaging.dialog.window.title"),
				getDescriptor());
		dialog.setFilter(getDescriptor().getFilter());
		// Only OK updates the value. Keyboard input is switched off during setValue and back on
		// afterwards, so the text set by code is not handled as typing.
		if (dialog.open() == Dialog.OK) {

			_variableTextEditor.setIsKeyboardInput(false);
			dialogValue = dialog.getValue();
			_variableTextEditor.setValue(dialogValue);
			_variableTextEditor.setIsKeyboardInput(true);

			// The value is applied through this event. Returning null keeps DialogCellEditor from
			// applying a second value.
			this.fireApplyEditorValue();
		}
		return null;
	}

	/**
	 * @param button
	 *            the button to set
	 */
	public void setButton(Button button) {
		this._button = button;
	}

	public void setControlToValue(PropertyValue newValue) {
		if (newValue != null && getTextField() != null) {
			getTextField().setText(getLabel());
		}
	}

	/**
	 * @param descriptor
	 *            the descriptor to set
	 */
	public void setDescriptor(PropertyDescriptor descriptor) {
		this._descriptor = descriptor;
	}

	/**
	 * @param dialogTitle
	 *            the dialogTitle to set
	 */
	public void setDialogTitle(String dialogTitle) {
		this._dialogTitle = dialogTitle;
	}

	/**
	 * @param required
	 *            the required to set
	 */
	public void setIsRequired(boolean required) {
		this._isRequired = required;
	}

	/**
	 * @param propertyControl
	 *            the propertyControl to set
	 */
	public void setPropertyControl(PropertyControl propertyControl) {
		this._propertyControl = propertyControl;
	}

	/**
	 * @param textField
	 *            the textField to set
	 */
	public void setTextField(StyledText textField) {
		this._textField = textField;
	}

	/**
	 * @param tree
	 *            the tree to set
	 */
	public void setTree(Tree tree) {
		this._tree = tree;
	}

	/**
	 * Sets the validation tool tip.
	 * 
	 * @param validationToolTip
	 *            the validationToolTip to set
	 */
	public void setValidationToolTip(WBToolTip validationToolTip) {
		this._validationToolTip = validationToolTip;
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable observable, Object event) {
		if (observable instanceof ModelFacade) {
			// Every ModelFacade notification is assumed to carry a ControlEvent; any other
			// argument throws ClassCastException.
			_validationEventHandler.handleEvent((ControlEvent) event);
		}

		if (observable instanceof Workflow) {
			WorkflowEvent wf_event = (WorkflowEvent) event;
			switch (wf_event.type) {
			case TASK_DELETED:
				// Tasks are compared by identity. Only deleting this editor's own task stops the
				// updates; all other workflow events are ignored.
				if (wf_event.task == getDescriptor().getTask()) {
					_logger.debug("Deleting observers from workflow and task for: "
							+ this, Trail.DELETE);
					unregisterForValidationUpdates(this);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Calculates the usingPrinterSetting value.
	 * 
	 * @param descriptor
	 *            The PropertyDescriptor for this cell editor.
	 * @return True if the printer setting is being used, false otherwise.
	 */
	private boolean usingPrinterSetting(PropertyDescriptor descriptor) {
		// The printer setting is in use only when a value is present and marked as box default; a
		// null descriptor or null value means it is not.
		return descriptor != null && descriptor.getValue() != null
				&& descriptor.getValue().isBoxDefault();
	}
}
