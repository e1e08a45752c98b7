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
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTextEditor;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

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

/**
 * The TextBoxCellEditor provides support for editing a property value of type
 * "STRING" through a text input dialog.  Line separators are shown in the
 * cell as a special symbol.
 */
public class TextBoxCellEditor extends AbstractDialogEditor implements Observer {

	/** Bring up dialog button */
	private Button _button;
    
    /** Message to put in dialog */
    private String _dialogMessage;
    
    /** Title to put in dialog */
    private String _dialogTitle;

    /* Use internally to get access to instance */
    private TextBoxCellEditor _instance;
    
    /** OS line separator */
    private String _lineSeparator = System.getProperty("line.separator");
    
    /** Logger object for this class */
	private WBLogger _logger = WBLogger.getInstance(TextBoxCellEditor.class);
    
    /** Property value's maximum length */
    private int _maxLength = -1;

    /** The text field itself */
	private StyledText _text;

	/** Handles any validation messages or events that occur */
	private ValidationEventHandler _validationEventHandler;
		
	/** Value of text */
	private String _value;
	
	/** The variable text editor */
	private VariableTextEditor _variableTextEditor;
	
	/*
	 * Constructor for TextBoxCellEditor
	 * 
	 * @param descriptor The PropertyDescriptor that describes the property being edited
	 * @param parent The parent Composite
	 */
	public TextBoxCellEditor(PropertyDescriptor descriptor, Composite parent) {
		// Must run after super(parent). createTheRealControl dereferences _propertyControl and
		// _button, which only createContents and createButton assign.
		super(parent);
		// Referenced by the anonymous dispose listener for its log message.
		_instance = this;
		setDescriptor(descriptor);
		createTheRealControl(descriptor);
		registerForEvents();
	}

	@Override
	public void activate() {
		// The button may already be disposed when the editor is reactivated.
		if (_button != null && !_button.isDisposed())
			_button.setVisible(true);
		
		if (_propertyControl != null)
			_propertyControl.activate();
	}

    @Override	
	protected Button createButton(Composite parent) {
		// save the button in a variable for later use
		_button = super.createButton(parent);

		return _button;
	}

	protected Control createContents(Composite parent) {
		_propertyControl = new PropertyControl(parent,SWT.NONE, this);
		return _propertyControl.getControl();
	}

	private void createTheRealControl(final PropertyDescriptor descriptor) {
		_propertyControl.configure(descriptor);
		// The field is single-line and read-only. Edits come only from the dialog, and line
		// separators are shown as a ¶ symbol.
		_text = new StyledText(_propertyControl.getComposite(), SWT.SINGLE | SWT.READ_ONLY);
		_text.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
		_text.setFont(GuiConstants.APPLICATION_FONT);

		_propertyControl.setBaseControl(_text);
        
		_button.addFocusListener(new CellEditorFocusListener(this, _text, descriptor, false));
		_propertyControl.getControl().addFocusListener(new CellEditorFocusListener(this, _text, descriptor, false));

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

        // Install variable support
		_variableTextEditor = new VariableTextEditor(_text, descriptor.getTask());

		// Install validation support
		_validationEventHandler = new ValidationEventHandler(this, _variableTextEditor);
		
		// set required properties
		if (_descriptor.isRequired())
			_propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);
		
		// For a printer-default value (BoxDefaultValue) the dialog button is disabled.
		_button.setEnabled(!usingPrinterSetting(descriptor));
		_text.getCaret().setVisible(false);
		
        new WBToolTip(_propertyControl.getBaseControl(), Messages.getString(getDefaultTooltipMessageId()),
                new PropertyToolTipFormatter(_descriptor));
        
        // A printer-default value is not written into the control.
        if(!(descriptor.getValue() instanceof BoxDefaultValue)){
            _propertyControl.setToPropertyValue();	
        }
	}
	
	@Override
	public void deactivate() {
		if (_button != null && !_button.isDisposed())
			_button.setVisible(false);
		
		if (_propertyControl != null && !_propertyControl.isDisposed())
			_propertyControl.deactivate();
	}
	
    /**
     * {@inheritDoc}
     * 
     * Unregisters from validation updates before disposing
     */
	@Override
	public void dispose() {
		// Unregisters while the editor is still intact, before the superclass disposes it.
		unregisterForValidationUpdates(this);
		super.dispose();
		_logger.debug("Disposed of: " + this, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP);
	}

	protected Object doGetValue() {
		_logger.debug("TextBoxCellEditor:doGetValue() called.", Trail.EDITORS, Trail.TEXT);
		// Each ¶ becomes a line separator before the value leaves the editor. This includes a ¶
		// the user typed literally.
		_value = _variableTextEditor.toString();
		return new StringPropertyValue(revertSymbol(_value));
	}
	
	protected void doSetFocus() {
		_button.setEnabled(true);
		_button.setFocus();
	}

	protected void focusLost() {
	}

	protected String getDialogInitialValue() {
		Object value = getValue();
		// With no value, the dialog starts with a null initial value.
		if (value == null)
			return null;
		
		return revertSymbol(value.toString());
	}

	/** Gets the maximum length the text string can be */
	public int getMaxLength() {
	    return _maxLength;
	}
   
    /**
     * Handles setting focus on fields when focus is been sent to widgets 
     * @param descriptor
     */
	private void handleFieldFocus(final PropertyDescriptor descriptor) {
		// With a printer-default value the button stays disabled and focus goes to the top control
		// instead.
		_button.setEnabled(!usingPrinterSetting(descriptor));
		if (!usingPrinterSetting(descriptor))
			_button.setFocus();
		else
			_propertyControl.getTopControl().setFocus();
		// The caret is reset to the start and kept hidden, since the field is read-only.
		_text.setCaretOffset(0);
		_text.getCaret().setVisible(false);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		String dialogValue = null;
        TextInputDialog dialog = new TextInputDialog(cellEditorWindow.getShell(), _dialogTitle, _dialogMessage, null,
                _descriptor);
        dialog.setFilter(_descriptor.getFilter());
        if (dialog.open() == Window.OK) {
			// The keyboard-input flag is off only while the dialog value is set programmatically,
			// and must be restored afterwards.
			_variableTextEditor.setIsKeyboardInput(false);
			dialogValue = dialog.getValue();
			_variableTextEditor.setValue(replaceNewLine(dialogValue));
			_variableTextEditor.setIsKeyboardInput(true);
			// The value is applied first and then validated against the model.
			fireApplyEditorValue();
			ModelFacade.getInstance().validateProperty(getProperty());
		}
		// The dialog value has already been applied above, so nothing is returned for the caller
		// to set.
		return null;
	}

	private void registerForEvents() {
		registerForValidationUpdates(this);
		
		// Validation updates are dropped when the property control is disposed, even if dispose()
		// on this editor is never called.
		_propertyControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_logger.debug(_instance + " heard Dispose event.", Trail.DISPOSAL);
				unregisterForEvents();
			}
		});
	}
	
    /**
     * Represent New line with special character 
     * @param text 
     */
	private String replaceNewLine(String text) {
		// Every occurrence of the platform line separator becomes one ¶. With separator "\r\n",
		// "a\r\nb" becomes "a¶b" (length 4 to 3), while a lone "\n" is left as is. The search
		// resumes after the inserted symbol.
		StringBuilder sb = new StringBuilder (text);
		int start = 0;
		int end = 0;
		int nextOffset = 0;
		while ( (start = sb.indexOf(_lineSeparator,nextOffset)) != -1) {
			end = start + _lineSeparator.length();
			sb.replace(start, end, "\u00b6");
			nextOffset = start + "\u00b6".length();
		}
		return sb.toString();
	}

	/**
     * Restore new lines from the special character 
     * @param text 
     */
	private String revertSymbol(String text) {
		// Inverse of replaceNewLine: "a¶b" becomes "a\r\nb" when the separator is "\r\n". The loop
		// then steps over the inserted separator characters, which are never ¶.
		StringBuilder sb = new StringBuilder (text);
		for (int i = 0; i<sb.length(); i++) {
			switch (sb.charAt(i)) {
				case '\u00b6': {
					sb.replace(i, i+1, _lineSeparator);
					break;
				}
			}
		}
		return sb.toString();
	}
	
    @Override
    public void setControlToValue(PropertyValue value) {
    }
	
	private void setDescriptor(PropertyDescriptor descriptor) {
		_descriptor = descriptor;
	}

    /** Sets the dialog message text
     * 
     * @param dialogMessage Text to for the dialog message
     */ 
    public void setDialogMessage(String dialogMessage) {
        _dialogMessage = dialogMessage;
    }

    /** Sets the dialog title
     * 
     * @param dialogTitle Text for the dialog title
     */ 
    public void setDialogTitle(String dialogTitle) {
        _dialogTitle = dialogTitle;
    }

    /**
     * Alias for setMaxLength.
     */
    public void setMaxLen(int len) {
        setMaxLength(len);
    }
    
    /** Sets the maximum length the text can be */
    public void setMaxLength(int maxLength) {
        this._maxLength = maxLength;
    }

    /** Update the Model to what is Cell Editor */
    protected void setValueToModel() {
		// The model is marked dirty and updated only when isCorrect accepts the text. Rejected
		// text leaves the model unchanged.
		String newValue = _variableTextEditor.toString();
		boolean newValidState = isCorrect(newValue);
		if (newValidState) {
			markDirty();
			doSetValue(newValue);
		}
    }
	
    /** @see Object#toString() */
	@Override
    public String toString() {
    	return "[" 
    	+ _descriptor.getTask().getUserLabel() 
    	+ "."
    	+ Messages.getString(_descriptor.getProperty().getUserLabel())
    	+ "]";
    }
    
	/**
	 * Unregisters from validation updates. <br>
     * It is assumed that this method is called when the control is disposed.
     */
	protected void unregisterForEvents() {
		_logger.debug(this + " unregistering for events.", Trail.DISPOSAL);
		this.unregisterForValidationUpdates(this);
	}
	
    /**
     * Handles notifications from the model facade and the workflow
     * 
     * @param observable
     *            The observable which fired the notification
     * @param event
     *            The event object
     */
    public void update(Observable observable, Object event) {
		// model facade updates the validation messages
		if (observable instanceof ModelFacade) {
			// Events from ModelFacade must be ControlEvents; any other type makes this cast throw
			// ClassCastException.
			_validationEventHandler.handleEvent((ControlEvent)event);
			updateContents(_descriptor.getValue());
		}
		
		if (observable instanceof Workflow) {
			WorkflowEvent wfEvent = null;
			wfEvent = (WorkflowEvent)event;
			switch (wfEvent.type) {
				case TASK_DELETED: {
					// Only deletion of this editor's own task, compared by identity, unregisters
					// it.
					if (wfEvent.task == _descriptor.getTask()) {
						_logger.debug("Deleting observers from workflow and task for: " + this , Trail.PANELS);
						unregisterForValidationUpdates(this);
					}
					break;
				}
				default:
					break;
			}
		}
	}
	
    /**
     * Updates the field contents on the configuration panel.
     * 
     * @param value
     *            The Value to be set on the textbox.
     */
	protected void updateContents(Object value) {
		if (_text == null)
		    return;
		
	    String text = "";
	    
	    // A null or printer-default value shows an empty field and disables the dialog button.
	    if(value != null && !(value instanceof BoxDefaultValue)){
	    	text = ((PropertyValue)value).getValueAsString(); 	
        } else {
            _button.setEnabled(false);
        }
	    
	    // Line separators are shown as ¶ because the field is single-line.
	    _variableTextEditor.setValue( replaceNewLine(text));
    }

    // return true if using the printer default
    private boolean usingPrinterSetting(PropertyDescriptor descriptor) {
        return (descriptor.getValue() instanceof BoxDefaultValue);
    }
    
}
