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

import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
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
 * Custom cell editor for auth property fields.
 */
public class AuthCellEditor extends AbstractDialogEditor implements Observer
{

    private Button _button;

    private String _dialogTitle;

    private boolean _isRequired = false;

    private WBLogger _logger = WBLogger.getInstance(AuthCellEditor.class);

    private StyledText _textField;

    private Tree _tree;

    private ValidationEventHandler _validationEventHandler;

    private WBToolTip _validationToolTip;

    private String _value;

    private VariableTextEditor _variableTextEditor;

    // These variabls if they are CompositeProperty should already be set
    // correctly so there is no need to further cast.

    private Property _authTypeProperty;

    private Property _passwordProperty;

    private Property _usernameProperty;

    /**
     * Constructor for the cell editor. Grabs a pointer to the descriptor and sets up all the relevant GUI elements
     * needed for the cell editor.
     * 
     * @param authPropertyDescriptor - the PropertyDescriptor associated with this cell editor
     * @param parent - the parent composite
     * @param possibleValues - the list of PossibleValues for the composite
     */
    public AuthCellEditor(PropertyDescriptor authPropertyDescriptor, Composite parent,
            Collection<PossibleValue> possibleValues)
    {
        super(parent);
        setDescriptor(authPropertyDescriptor);
        // The cast requires the descriptor's property to be a CompositeProperty; anything else
        // fails here with a ClassCastException before any control is built.
        initializeProperties((CompositeProperty) authPropertyDescriptor.getProperty());
        // Runs after initializeProperties because the VariableContainer built there reads the
        // username and password sub-properties.
        createTheRealControl(authPropertyDescriptor);
        registerForEvents();
    }

    /**
     * Registers for all model or GUI validation updates.
     */
    private void registerForEvents()
    {
        this.registerForValidationUpdates(this);
        // Disposing the property control removes the validation registration, so the model does
        // not keep notifying a disposed editor.
        _propertyControl.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                _logger.debug("heard Dispose event.", Trail.DISPOSAL);
                unregisterForEvents();
            }
        });
    }

    /**
     * Unregisters the registered events.
     */
    protected void unregisterForEvents()
    {
        _logger.debug("unregistering for events.", Trail.DISPOSAL);
        this.unregisterForValidationUpdates(this);
    }

    /**
     * Intrinsic notion for knowing if any given validation errors are relevant.
     * 
     * @param ve - the validation error
     * @return true if this cell editor has the validation error
     */
    public boolean thisErrorIsMine(ValidationError ve)
    {
        boolean rc = false;
        // Check properties first
        if (ve instanceof PropertyValueError)
        {
            PropertyValueError pve = (PropertyValueError) ve;
            // Ids are compared ignoring case, so an error on any of the three sub-properties
            // counts as this editor's error.
            rc = pve.getProperty().getId().equalsIgnoreCase(_authTypeProperty.getId())
                    || pve.getProperty().getId().equalsIgnoreCase(_usernameProperty.getId())
                    || pve.getProperty().getId().equalsIgnoreCase(_passwordProperty.getId());
            return rc;
        }
        // Check references second
        if (ve instanceof ReferenceError)
        {
            ReferenceError re = (ReferenceError) ve;
            Variable v = re.getDestinationVariable();
            // Check if this variable is actually being used.
            List<Variable> usedVariables = _descriptor.getVariablesReferenced();
            // A null list means no variables are referenced, so a reference error can never belong
            // to this editor.
            if (usedVariables == null)
            {
                // Not using any variables at the moment. So not mine by no
                // means.
                return rc;
            }
            // Now check against the variables in use.
            for (Variable used : usedVariables)
            {
                // Matching is by unique id rather than object identity, so a different Variable
                // instance with the same id still matches.
                if (used.getUniqId().equals(v.getUniqId()))
                {
                    rc = true;
                    break;
                }
            }
            return rc;
        }
        return rc;
    }

    /**
     * Looks up the username, password and auth type sub-properties.
     * 
     * @param cProperty - the composite auth property
     */
    private void initializeProperties(CompositeProperty cProperty)
    {
        _usernameProperty = cProperty.getPropertyByName("uname");
        _passwordProperty = cProperty.getPropertyByName("pswd");
        _authTypeProperty = cProperty.getPropertyByName("authType");
    }

    /**
     * Call when the cell editor is being activated.
     */
    public void activate()
    {
        if (_button != null && !_button.isDisposed())
        {
            _button.setVisible(true);
        }
        if (_propertyControl != null)
        {
            _propertyControl.activate();
        }
    }

    /**
     * Method used to call super createButton.
     * 
     * @see com.dranotia.es.wfb.gui.properties.celleditor.AbstractDialogEditor#createButton(org.eclipse.swt.widgets.Composite)
     * 
     * @param parent
     * @return Button
     */
    protected Button createButton(Composite parent)
    {
        setButton(super.createButton(parent));
        return getButton();
    }

    /**
     * Creates the property control and returns its control.
     * 
     * @param parent
     * @return Control
     */
    protected Control createContents(Composite parent)
    {
        setPropertyControl(new PropertyControl(parent, SWT.NONE, this));
        return getPropertyControl().getControl();
    }

    /**
     * Constructs all the various GUI elements that make the cell editor.
     * 
     * @param descriptor - the property descriptor for this cell editor
     */
    public void createTheRealControl(final PropertyDescriptor descriptor)
    {

        _propertyControl.configure(descriptor);
        // The style is a raw SWT bit mask passed through unchanged; keep it as a literal rather
        // than reinterpreting it.
        _textField = new StyledText(_propertyControl.getComposite(), 4194316);
        _variableTextEditor = new VariableTextEditor(_textField, descriptor.getTask());
        _textField.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
        _textField.setFont(GuiConstants.APPLICATION_FONT);

        _propertyControl.setBaseControl(_textField);

        // _button is expected to be set by the time this runs, through createButton in the
        // superclass construction; otherwise this line throws.
        _button.addFocusListener(new CellEditorFocusListener(this, _textField, descriptor, false));

        _propertyControl.getControl()
                .addFocusListener(new CellEditorFocusListener(this, _textField, descriptor, false));

        _propertyControl.getTopControl().addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent fe)
            {
                handleFieldFocus(descriptor);
            }
        });

        _propertyControl.getBaseControl().addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent fe)
            {
                handleFieldFocus(descriptor);
            }
        });

        _validationEventHandler = new ValidationEventHandler(this, new VariableContainer()
        {
            public boolean containsVariable(Variable var)
            {
                // A variable counts as contained when its formatted id appears anywhere in the
                // username or password text; the auth type is not searched.
                return _usernameProperty.getValueAsString().indexOf(var.getFormattedId()) != -1
                        || _passwordProperty.getValueAsString().indexOf(var.getFormattedId()) != -1;
            }
        });

        if (getDescriptor().isRequired())
        {
            _propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);
        }

        // The label shows the auth type alone; possible values are shown through their message
        // key, and other values as their raw string.
        Property prop = ((CompositeProperty) descriptor.getProperty()).getPropertyByName("authType");
        PropertyValue authType = prop.getValue();
        String labelText = "";

        if (authType.isPossibleValue())
        {
            PossibleValue pv = (PossibleValue) prop.getValue();
            labelText = Messages.getString("authType.possibleValue." + pv.getLabel());
        }
        else
        {
            labelText = authType.getValueAsString();
        }
        _variableTextEditor.setValue(labelText);
        // The dialog button stays disabled while the value is the printer setting (box default).
        _button.setEnabled(!usingPrinterSetting(descriptor));
        // Hiding the caret keeps the styled text looking like a read-only label.
        _textField.getCaret().setVisible(false);

        // Setup the tooltip.
        _propertyControl.setToolTip(new WBToolTip(_propertyControl.getTopControl(),
                Messages.getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor)));

        // don't set property control if the value is box default. only do this on valid values.
        if (!(descriptor.getValue() instanceof BoxDefaultValue))
        {
            _propertyControl.setToPropertyValue();
        }
    }

    /**
     * Call deactivate on this editor.
     */
    public void deactivate()
    {
        if (_button != null)
        {
            _button.setVisible(false);
        }
        if (_propertyControl != null)
        {
            _propertyControl.deactivate();
        }
    }

    /**
     * disposes of the data.
     */
    public void dispose()
    {
        // Unregistering can run more than once (here, on dispose of the control and on task
        // deletion); the calls rely on repeated removal being harmless.
        unregisterForValidationUpdates(this);
        super.dispose();
        _logger.debug("Disposed of: " + this, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranotia.es.wfb.gui.properties.celleditor.AbstractDialogEditor#doGetValue()
     */
    protected Object doGetValue()
    {
        _logger.debug("AuthCellEditor:doGetValue() called.", Trail.EDITORS);
        // The value is built from the text editor's contents, so it holds the label text and not
        // the structured auth value.
        _value = _variableTextEditor.toString();
        return new StringPropertyValue(_value);
    }

    /**
     * Sets the focus on the button
     */
    protected void doSetFocus()
    {
        // The button is enabled before focusing because it may have been disabled for the printer
        // setting, and a disabled button cannot take focus.
        _button.setEnabled(true);
        _button.setFocus();
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#focusLost()
     */
    protected void focusLost()
    {}

    /**
     * Returns the button for the cell editor.
     * 
     * @return Button
     */
    public Button getButton()
    {
        return _button;
    }

    /**
     * Getter for cell editor descriptor.
     * 
     * @return PropertyDescriptor
     */
    public PropertyDescriptor getDescriptor()
    {
        return _descriptor;
    }

    /**
     * Getter for the dialog title.
     * 
     * @return String
     */
    protected String getDialogTitle()
    {
        return _dialogTitle;
    }

    /**
     * Returns the label for the textfield.
     * 
     * @return String
     */
    public String getLabel()
    {
        // Set the value of the textfield, which is a label
        PropertyValue propValue = this.getDescriptor().getValue();
        String rc;
        if (propValue.isPossibleValue())
        {
            PossibleValue value = (PossibleValue) propValue;
            rc = Messages.getString("authType.possibleValue." + value.getLabel());
        }
        else
        {
            rc = propValue.getValueAsString();
        }
        return rc;
    }

    /**
     * Returns the text field.
     * 
     * @return StyledText
     */
    public StyledText getTextField()
    {
        return _textField;
    }

    /**
     * Gets the tree.
     * 
     * @return Tree
     */
    protected Tree getTree()
    {
        return _tree;
    }

    /**
     * Returns the Validation Tool Tip.
     * 
     * @return WBToolTip
     */
    public WBToolTip getValidationToolTip()
    {
        return _validationToolTip;
    }

    private void handleFieldFocus(PropertyDescriptor property)
    {
        // With the printer setting in use, focus goes to the top control instead, because the
        // button is disabled.
        _button.setEnabled(!usingPrinterSetting(property));
        if (!usingPrinterSetting(property))
        {
            _button.setFocus();
        }
        else
        {
            this._propertyControl.getTopControl().setFocus();
        }
        // Resetting the caret to offset 0 and hiding it keeps the field showing the start of the
        // label after focus moves.
        _textField.setCaretOffset(0);
        _textField.getCaret().setVisible(false);
    }

    /**
     * Method used to determine if a property is required or not.
     * 
     * @return boolean
     */
    protected boolean isRequired()
    {
        return _isRequired;
    }

    /**
     * Creates the Auth Editor.
     * 
     * @see com.dranotia.es.wfb.gui.properties.celleditor.AbstractDialogEditor#openDialogBox(org.eclipse.swt.widgets.Control)
     * @param cellEditorWindow the Control for the cell editor's window.
     * @return Object
     */
    protected Object openDialogBox(Control cellEditorWindow)
    {
        String resultValue = null;
        AuthDialog newAuthDialog = new AuthDialog(cellEditorWindow.getShell(), Messages
                .getString("authDialog.windowTitle"), this.getDescriptor());
        // The dialog observes the task only while it is open; it is removed again below whatever
        // result the dialog returns.
        _descriptor.getTask().addObserver(newAuthDialog);
        newAuthDialog.setFilter(this.getDescriptor().getFilter());

        // 0 is the dialog's OK return code
        if (newAuthDialog.open() == 0)
        {
            // Keyboard input is switched off while the dialog result is set programmatically, then
            // switched back on.
            _variableTextEditor.setIsKeyboardInput(false);
            resultValue = newAuthDialog.getValue();
            this._variableTextEditor.setValue(resultValue);
            _variableTextEditor.setIsKeyboardInput(true);
            // Applying here stores the value straight away, so the null returned below is not used
            // as the new value.
            this.fireApplyEditorValue();
        }
        _descriptor.getTask().deleteObserver(newAuthDialog);
        return null;
    }

    /**
     * Setter fort the button.
     * 
     * @param button the button.
     */
    public void setButton(Button button)
    {
        this._button = button;
    }

    /**
     * Sets the control to a property value.
     * 
     * @see com.dranotia.es.wfb.gui.properties.celleditor.AbstractCellEditor#setControlToValue(com.dranotia.es.wfb.model.properties.PropertyValue)
     * @param inValue the Property Value.
     */
    // OVERRIDE BECAUSE THIS NEEDS TO BE A string VALUE,
    // NOT THE STRUCTURED VALUE
    public void setControlToValue(final PropertyValue inValue)
    {
        // A null value, or a text field that has not yet been built, leaves the text unchanged.
        if (inValue != null && this.getTextField() != null)
        {
            // The label is taken from the descriptor's current value, not from inValue, which is
            // only checked for null.
            this.getTextField().setText(this.getLabel());
        }
    }

    /**
     * Setter for the the Cell Editors PropertyDescriptor.
     * 
     * @param descriptor the property descriptor.
     */
    public void setDescriptor(PropertyDescriptor descriptor)
    {
        _descriptor = descriptor;
    }

    /**
     * Sets the dialog title.
     * 
     * @param dialogTitle dialog title.
     */
    public void setDialogTitle(String dialogTitle)
    {
        this._dialogTitle = dialogTitle;
    }

    /**
     * Setter to determine if a property is required.
     * 
     * @param isRequired
     */
    public void setIsRequired(boolean isRequired)
    {
        this._isRequired = isRequired;
    }

    /**
     * Setter for the property control.
     * 
     * @param propertyControl the property control.
     */
    public void setPropertyControl(PropertyControl propertyControl)
    {
        this._propertyControl = propertyControl;
    }

    /**
     * Setter for the text field.
     * 
     * @param textField the text field.
     */
    public void setTextField(StyledText textField)
    {
        this._textField = textField;
    }

    /**
     * Setter for the file tree.
     * 
     * @param tree the tree.
     */
    public void setTree(Tree tree)
    {
        this._tree = tree;
    }

    /**
     * Setter for the validation tool tip.
     * 
     * @param toolTip the the tool tip.
     */
    public void setValidationToolTip(WBToolTip toolTip)
    {
        this._validationToolTip = toolTip;
    }

    public void update(Observable observed, Object eventObj)
    {
        // If our object observed is the model then this object notifies us
        // when the model has generated change.
        if (observed instanceof ModelFacade)
        {
            // Events from the model are assumed to be ControlEvents; any other type fails the
            // cast.
            _validationEventHandler.handleEvent((ControlEvent) eventObj);
        }

        // The one interaction that we must do with the workflow itself is when
        // deletes occur we must detach it.

        if (observed instanceof Workflow)
        {
            WorkflowEvent event = (WorkflowEvent) eventObj;
            switch (event.type)
            {
                case TASK_DELETED:
                    // Reference comparison: only the deletion of this exact task instance removes
                    // the validation registration.
                    if (event.task == getDescriptor().getTask())
                    {
                        _logger.debug("Deleting observers from workflow and task for: " + this, Trail.DELETE);
                        unregisterForValidationUpdates(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks whether the descriptor's value is a Box Default, i.e. the Printer Setting is used. A null descriptor or
     * value means the Printer Setting is not being used.
     * 
     * @param property
     * @return true if the Printer Setting is used
     */
    private boolean usingPrinterSetting(PropertyDescriptor property)
    {
        // A null descriptor or a null value counts as not using the printer setting.
        boolean rc = (property != null && property.getValue() != null && property.getValue().isBoxDefault()) ? true
                : false;
        return rc;
    }

}
