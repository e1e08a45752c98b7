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

import org.eclipse.jface.window.Window;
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
 * This editor shows an OCR authentication property read-only and edits it through a dialog.
 * Validation errors are routed to it by property id or by referenced variable.
 */
public class OcrCellEditor extends AbstractDialogEditor implements Observer
{
    

    private Tree _tree;

    private WBLogger _logger = WBLogger.getInstance(OcrCellEditor.class);
    private boolean _isRequired = false;
    private StyledText _textField;
    private Button _button;
    private WBToolTip _validationToolTip;
    private ValidationEventHandler _validationEventHandler;
    private String _value;
    private String _dialogTitle;
    
    private VariableTextEditor _variableTextEditor;
    /*
     * These three properties are needed so that this cell editor knows
     * which validation errors belong to it.
     */
    private Property _usernameProperty;
    private Property _passwordProperty;
    private Property _authTypeProperty;
    
    /**
     * Creates an OcrCellEditor object which can be used to edit an OCR property
     * descriptor.
     * 
     * @param descriptor
     *            The PropertyDescriptor that will be edited using the
     *            CellEditor.
     * @param parent
     *            The Composite to which this Control is added.
     */
    
    public OcrCellEditor(final PropertyDescriptor descriptor, Composite parent)
    {
    	super(parent);
        
        setDescriptor(descriptor);
        
        // The descriptor's property must be a CompositeProperty containing the uname, pswd and
        // authType children. thisErrorIsMine and the variable container dereference them without
        // null checks.
        initializeProperties((CompositeProperty) descriptor.getProperty());

        // The button must already exist here. It is created through createButton during the
        // superclass constructor, and createTheRealControl adds a listener to it.
        createTheRealControl(descriptor);
        
        registerForEvents();
   }

    private void registerForEvents()
    {
        registerForValidationUpdates(this);
        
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
    * Stops listening for validation updates.
    */
   protected void unregisterForEvents()
   {
      _logger.debug("unregistering for events.", Trail.DISPOSAL);
      unregisterForValidationUpdates(this);
      
   }


   /**
    * This decides whether a validation error is shown on this editor. A property error matches
    * when its id equals, ignoring case, the id of one of the three auth children. A reference
    * error matches when its destination variable has the same unique id as a variable this
    * descriptor references.
    */
   public boolean thisErrorIsMine(ValidationError validationError)
    {
    	boolean isMine = false;
    	
    	if (validationError instanceof PropertyValueError)
    	{
    		PropertyValueError propertyError = (PropertyValueError) validationError;
    		
    		isMine = propertyError.getProperty().getId().equalsIgnoreCase(_authTypeProperty.getId()) ||
    		         propertyError.getProperty().getId().equalsIgnoreCase(_usernameProperty.getId()) ||
    		         propertyError.getProperty().getId().equalsIgnoreCase(_passwordProperty.getId()); 
    	}
    	else if (validationError instanceof ReferenceError)
    	{
    		ReferenceError refError = (ReferenceError) validationError;
    		Variable refVariable = refError.getDestinationVariable();
    		List<Variable> referencedVariables = _descriptor.getVariablesReferenced();
    		
    		// A null list of referenced variables means no reference error belongs here.
    		if (referencedVariables != null)
    		{
    			for (Variable variable : referencedVariables)
    			{
    				if (variable.getUniqId().equals(refVariable.getUniqId()))
    				{
    					isMine = true;
    					break;
    				}
    			}
    		}
    	}
		
		return isMine;
	}

    private void initializeProperties(CompositeProperty authProperty)
    {
    	_usernameProperty = authProperty.getPropertyByName("uname");
        _passwordProperty = authProperty.getPropertyByName("pswd");
        _authTypeProperty = authProperty.getPropertyByName("authType");
    }

    /**
     * Makes the CellEditor, its Button, and its Control visible.
     */

    public void activate()
    {
        if (_button != null && !_button.isDisposed()) _button.setVisible(true);

        if (_propertyControl != null) _propertyControl.activate();
    }

    /**
     * The button created by the superclass is kept in a field so that focus and enablement can be
     * driven from here.
     */
    protected Button createButton(Composite parent)
    {
        setButton(super.createButton(parent));

        return getButton();
    }

    protected Control createContents(Composite parent)
    {
        setPropertyControl(new PropertyControl(parent, SWT.NONE, this));

        return getPropertyControl().getControl();
    }

    /**
     * Sets up the control and any associated graphics used to display and edit
     * the property.
     * 
     * @param descriptor
     *            The PropertyDescriptor that's being displayed/edited.
     */

    public void createTheRealControl(final PropertyDescriptor descriptor)
    {
        _propertyControl.configure(descriptor);
        
        
        // The field is read-only, so it can only be changed through the dialog. VariableTextEditor
        // still manages its text so that variable tokens are kept.
        _textField = new StyledText(_propertyControl.getComposite(), SWT.SINGLE | SWT.READ_ONLY | SWT.NO_RADIO_GROUP);
        _variableTextEditor = new VariableTextEditor(_textField, descriptor.getTask());
 
        _textField.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
        _textField.setFont(GuiConstants.APPLICATION_FONT);
        
        _propertyControl.setBaseControl(_textField);

        // Focus listeners on the button and on the outer control both use the same text field and
        // descriptor, so leaving either one is handled the same way.
        _button.addFocusListener(new CellEditorFocusListener(this,
      		    											 _textField,
      		    											 descriptor,
      		    											 false));
        
        _propertyControl.getControl().addFocusListener(new CellEditorFocusListener(this,
            															   _textField,
            															   descriptor,
            															   false));
        // Focus arriving on either the label area or the field is redirected to the button, or to
        // the top control when the box default is in use.
        _propertyControl.getTopControl().addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                handleFieldFocus(descriptor);
            }
        });

        _propertyControl.getBaseControl().addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                handleFieldFocus(descriptor);
            }
        });

        // A variable counts as used by this editor when its formatted id appears in either the
        // username or the password value. The auth type is not checked.
        _validationEventHandler = new ValidationEventHandler(this, new VariableContainer()
		{
			@Override
			public boolean containsVariable(Variable variable)
			{
				return _usernameProperty.getValueAsString().indexOf(variable.getFormattedId()) != -1 ||
				       _passwordProperty.getValueAsString().indexOf(variable.getFormattedId()) != -1;
			}
		});

        if (getDescriptor().isRequired()) _propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);

        // make it look right initially
        _button.setEnabled(!usingPrinterSetting(descriptor));
        // The caret is hidden because the field is read-only, and a blinking caret would suggest
        // it can be typed in.
        _textField.getCaret().setVisible(false);
        
        //create tool tip
        _propertyControl.setToolTip(new WBToolTip(_propertyControl.getTopControl(), Messages
            .getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor)));
        
        //
		// Don't set the value if it's just the default value. We want the
		// property to have no value too in this case (and have it's label be
		// "Box Default".
		//
		if (!(descriptor.getValue() instanceof BoxDefaultValue))
		{
		    _propertyControl.setToPropertyValue();
		}
    }

    /**
     * Makes the control and its Button invisible.
     */

    public void deactivate()
    {
        if (_button != null) _button.setVisible(false);

        if (_propertyControl != null) _propertyControl.deactivate();
    }

    /**
     * Frees and dereferences all resources used by this Control.
     */

    public void dispose()
    {
        // Only the validation registration is removed here. Workflow observation is dropped in
        // update when this editor's task is deleted.
        unregisterForValidationUpdates(this);

        super.dispose();

        _logger.debug("Disposed of: " + this,
                      Trail.PANELS,
                      Trail.PROPERTYPANEL,
                      Trail.CLEANUP);
    }

    /**
     * @return The value of the property being edited as a String.
     */

    protected Object doGetValue()
    {
        _logger.debug("AuthCellEditor:doGetValue() called.", Trail.EDITORS);
        
        // The returned value is the editor's text form, which may include variable tokens, not the
        // label shown in the field.
        _value = _variableTextEditor.toString();
        return new StringPropertyValue(_value);
    }
    
    /**
     * Enables the Button used to launch the Dialog and gives it focus.
     */

    protected void doSetFocus()
    {
        // Setting focus enables the button even when the box default would otherwise keep it
        // disabled.
        _button.setEnabled(true);
        _button.setFocus();

    }

    protected void focusLost()
    {

    }

    /**
     * Accesses the Button used to launch the Dialog.
     * 
     * @return The Button used to launch the dialog.
     */

    public Button getButton()
    {
        return _button;
    }

    /**
     * @return The PropertyDescriptor used by this Control.
     */

    public PropertyDescriptor getDescriptor()
    {
        return _descriptor;
    }

    /**
     * Gets the title of the dialog that will be opened when the user clicks the
     * button next to the properties' display control.
     * 
     * @return The dialog's title.
     */

    protected String getDialogTitle()
    {
        return _dialogTitle;
    }
    
    /**
     * A possible value is shown through a localized message keyed by its label. Any other value is
     * shown as its raw string.
     */
    public String getLabel()
    {
    	PropertyValue value = getDescriptor().getValue();
    	String rc;
    	
    	// The value must not be null, or this call throws.
    	if (value.isPossibleValue())
    	{    		
    		PossibleValue possibleVal = (PossibleValue) value;
			rc = Messages.getString("authType.possibleValue." + possibleVal.getLabel());
    	}
    	else
    	{
    		rc = value.getValueAsString();
    	}
    	
    	return rc;
    }

    /**
     * Accesses the textfield in this control.
     * 
     * @return The textfield
     */

    public StyledText getTextField()
    {
        return _textField;
    }

    /**
     * @return The Tree used in the associated Dialog.
     */

    protected Tree getTree()
    {
        return _tree;
    }

    
    /**
     * @return Gets the ToolTip used for displaying validation messages
     */

    public WBToolTip getValidationToolTip()
    {
        return _validationToolTip;
    }

    private void handleFieldFocus(final PropertyDescriptor descriptor)
    {
        // make it look right when getting the focus

        _button.setEnabled(!usingPrinterSetting(descriptor));

        if (!usingPrinterSetting(descriptor))
        {
            _button.setFocus();
        }
        else
        {
            _propertyControl.getTopControl().setFocus();
        }

        // The caret is reset to the start and hidden again after the focus move, because SWT may
        // show it when the field is focused.
        _textField.setCaretOffset(0);
        _textField.getCaret().setVisible(false);
    }

    protected boolean isRequired()
    {
        return _isRequired;
    }

    /**
     * The dialog result is applied to the model here rather than returned. The null return value
     * is never used as the new value.
     */
    protected Object openDialogBox(Control cellEditorWindow)
    {
        String dialogValue = null;     
        OcrDialog dialog = new OcrDialog(cellEditorWindow.getShell(),
                                             Messages.getString("ocr.dialog.window.title"),
                                             getDescriptor());
        
        dialog.setFilter(getDescriptor().getFilter());

        int dialogResult = dialog.open();

        if (dialogResult == Window.OK)
        {
        	// Keyboard input is turned off only while the dialog value is set, so the text is
        	// treated as programmatic and not as typing. It is turned back on right afterwards.
        	_variableTextEditor.setIsKeyboardInput(false);
        	dialogValue = dialog.getValue();
        	_variableTextEditor.setValue(dialogValue);
        	_variableTextEditor.setIsKeyboardInput(true);
            fireApplyEditorValue();
        }
               
        return null;
    }    
    

    /**
     * Defines the button that's used to spawn the Dialog used to edit the
     * property.
     * 
     * @param button
     *            The new value for the button.
     */

    public void setButton(Button button)
    {
        _button = button;
    }

    /**
     * Assigns the state of this CellEditor's PropertyControl. This should be
     * called when the data model knows that a state change has occurred and
     * needs to tell the editor about it.
     * 
     * @param value
     *            The String representing the value of the PropertyControl.
     */

    public void setControlToValue(PropertyValue value)
    {
        // The displayed text comes from getLabel, which reads the descriptor and not the value
        // argument. The argument is only checked for null.
        if (value != null && getTextField() != null) getTextField().setText(getLabel());
    }

    /**
     * Provides the PropertyDescriptor that this CellEditor displays and edits.
     * 
     * @param descriptor
     *            The new value for the descriptor.
     */

    public void setDescriptor(PropertyDescriptor descriptor)
    {
        _descriptor = descriptor;
    }

    /**
     * Sets the title of the dialog that will be opened when the user clicks the
     * button next to the properties' display control.
     * 
     * @param dialogTitle
     *            The new dialog title.
     */

    public void setDialogTitle(String dialogTitle)
    {
        _dialogTitle = dialogTitle;
    }

    public void setIsRequired(boolean required)
    {
        _isRequired = required;
    }

    /**
     * Assigns the PropertyControl for this Editor.
     * 
     * @param propertyControl
     *            The new value for the PropertyControl.
     */

    public void setPropertyControl(PropertyControl propertyControl)
    {
        _propertyControl = propertyControl;
    }

    /**
     * Sets the StyledText widget used by this Control.
     * 
     * @param value
     *            The new value for the textField.
     */

    public void setTextField(StyledText value)
    {
        _textField = value;
    }

    /**
     * Sets a Tree for use in the Dialog.
     * 
     * @param value
     *            The new Tree.
     */

    public void setTree(Tree value)
    {
        _tree = value;
    }

    /**
     * Sets the ToolTip used for displaying validation errors.
     * 
     * @param validationTooltip
     *            The new ToolTip.
     */

    public void setValidationToolTip(WBToolTip validationTooltip)
    {
        _validationToolTip = validationTooltip;
    }
    
    /**
     * Notifies the Control that something has happened that may require it to
     * take action.
     */

    public void update(Observable target, Object object)
    {
        // A ModelFacade payload must be a ControlEvent, and a Workflow payload must be a
        // WorkflowEvent.
        if (target instanceof ModelFacade) _validationEventHandler
            .handleEvent((ControlEvent) object);

        if (target instanceof Workflow)
        {
        	WorkflowEvent wfe = (WorkflowEvent) object;
        	
            switch (wfe.type)
            {
                case TASK_DELETED:
                {
                    // The task is compared by identity. Only deletion of this editor's own task
                    // stops validation updates.
                    if (wfe.task == getDescriptor().getTask())
                    {
                        _logger.debug("Deleting observers from workflow and task for: " + this,
                                      Trail.DELETE);
                        unregisterForValidationUpdates(this);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    private boolean usingPrinterSetting(PropertyDescriptor descriptor)
    {
        // A null descriptor or a null value counts as not using the printer setting.
        return descriptor != null && descriptor.getValue() != null
                        && descriptor.getValue().isBoxDefault();
    }
}
