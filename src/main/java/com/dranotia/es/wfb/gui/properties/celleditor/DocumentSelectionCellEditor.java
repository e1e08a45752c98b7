/*
 * Lets the user pick which variables a property references, shown as a read-only one-line styled
 * text inside a PropertyControl next to a dialog button. The button opens DocumentSelectDialog,
 * and a confirmed choice is written straight into the descriptor. After that the task node is
 * revalidated and the text is rebuilt, showing only how many variables the property references. As
 * an Observer it passes ModelFacade events to the ValidationEventHandler. On a TASK_DELETED
 * workflow event it either stops validation updates, when its own task was deleted, or drops
 * references to the deleted task's variables. When the descriptor holds a BoxDefaultValue (printer
 * setting), the button is disabled and focus is sent to the top control instead.
 */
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
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.VariablePropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class DocumentSelectionCellEditor extends AbstractDialogEditor implements Observer
{
 	private Button 	 						_button;
	/**
	 * Points at this editor so the anonymous dispose listener can log the editor rather than
	 * itself, since inside that listener "this" is the listener.
	 */
	private DocumentSelectionCellEditor		_instance;
    private WBLogger                        _logger = WBLogger.getInstance(DocumentSelectionCellEditor.class);
    private StyledText                      _text;
    private Text                            _textField;
    private ValidationEventHandler          _validationEventHandler;
    private VectoredPropertyValue           _value;
    /**
     * Holds the last value confirmed in the dialog; it is reset to null before each new
     * assignment.
     */
    private VectoredPropertyValue		    _dialogValue;
	private VariableTextEditor	 			_variableTextEditor;

    public DocumentSelectionCellEditor( PropertyDescriptor descriptor, Composite parent )
    {
        super(parent);
        _instance = this;
        createTheRealControl( descriptor );
        registerForEvents();
    }

    @Override
    public void activate()
    {
        // The button is only shown again while it still exists; calling setVisible on a disposed
        // widget would throw.
        if( _button != null && !_button.isDisposed() )
        {
        	_button.setVisible( true );
        }
        
        if( _propertyControl != null )
        {
            _propertyControl.activate();
        }
    }

	/**
     * Creates the button for the cell editor and keeps a reference to it.
     * 
     * @param parent the parent composite
     * @return the button widget
     */
 	@Override
 	protected Button createButton(Composite parent) 
	{
	    // The reference is kept so createTheRealControl can attach focus listeners and enable or
	    // disable the button, and handleFieldFocus can move focus to it.
	    _button  = super.createButton( parent );
	    return _button;
	}
	
	protected Control createContents(Composite parent) 
	{
		// Passes this editor to the PropertyControl, which hosts the text and the state display
		// used below.
		_propertyControl = new PropertyControl( parent, SWT.NONE, this );

		return _propertyControl;
	}
	
	/**
	 * Relies on _button and _propertyControl being non-null already, as set by the createButton
	 * and createContents overrides; it throws NullPointerException otherwise.
	 */
	private void createTheRealControl( PropertyDescriptor descriptor )
	{
        _descriptor = descriptor;
		_propertyControl.configure( descriptor );
        
        // The text is single-line and read-only, so the dialog is the only way to change the
        // value; the caret is also hidden further down.
        _text = new StyledText(_propertyControl.getComposite(), SWT.SINGLE | SWT.READ_ONLY);
		_text.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
		_text.setFont( GuiConstants.APPLICATION_FONT );
		_propertyControl.setBaseControl(_text);

        _button.addFocusListener( new CellEditorFocusListener(this, _text, descriptor, false) );
        
		_propertyControl.getControl().addFocusListener( new CellEditorFocusListener(this, _text, descriptor, false));
            
		// Focus landing on the top or base control is redirected by handleFieldFocus, to the
		// button normally or back to the top control when the printer setting is in use.
		_propertyControl.getTopControl().addFocusListener(new FocusAdapter()
		{
		    public void focusGained(FocusEvent e)
		    {
		        handleFieldFocus( descriptor );
		    }
		});
		
        _propertyControl.getBaseControl().addFocusListener(new FocusAdapter()
        {
            public void focusGained( FocusEvent e )
            {
                handleFieldFocus( descriptor );
            }
        });
        
		// The variable text editor wraps the styled text; the validation handler reports through
		// it and setDisplayValue writes the count into it.
		_variableTextEditor = new VariableTextEditor( _text, descriptor.getTask() );
        _validationEventHandler = new ValidationEventHandler(this, _variableTextEditor);

		// Required properties start in the initial required state until a value is chosen.
		if (_descriptor.isRequired()) { 
			_propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);
		}

        // With a BoxDefaultValue the dialog cannot be opened, so the printer setting cannot be
        // overridden from here.
        _button.setEnabled( !usingPrinterSetting(descriptor) );
        _text.getCaret().setVisible( false );

		new WBToolTip(_propertyControl.getBaseControl(), Messages.getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor));
        
        // No display value is set while the printer setting (BoxDefaultValue) is used
        if( !(descriptor.getValue() instanceof BoxDefaultValue ))
        {
        	setDisplayValue();
        }
	}

    @Override
    public void deactivate()
    {
        if (_button != null)
        {
            _button.setVisible( false );
        }
        
        if( _propertyControl != null )
        {
            _propertyControl.deactivate();
        }
    }	
    
    @Override
    public void dispose()
    {
        // Both observer links are removed before super.dispose(), so a later workflow or task
        // notification cannot reach a disposed editor.
        ModelFacade.getInstance().getWorkflow().deleteObserver( this );
        _descriptor.getTask().deleteObserver( this );
        
        super.dispose();

        _logger.debug( "Disposed of: " + this, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP );
    }

	protected Object doGetValue() 
	{
	    _logger.debug("TextBoxCellEditor:doGetValue() called.");
        return _value;
	}

    /**
     * Left empty so that losing focus neither applies nor cancels a value; focus is handled by the
     * CellEditorFocusListener instances.
     */
    protected void focusLost() 
    {
    }

	/**
	 * The cast throws ClassCastException if the descriptor's property is not a CompositeProperty.
	 */
	protected CompositeProperty getDialogInitialValue()
	{
		return (CompositeProperty)_descriptor.getProperty();
	}

    /**
     * Numbers each value and joins them with spaces; for values a and b the result is "1. a 2. b",
     * and an empty vector gives "".
     */
    private String getPropertyDisplayValue( VectoredPropertyValue value )
    {
        int i = 1;
        StringBuffer displayValue = new StringBuffer();
        Vector<PropertyValue> values = value.getValueAsVector();
        for( PropertyValue propertyValue : values )
        {
            if( i > 1 )
            {
                displayValue.append( " " );
            }
            displayValue.append( i++ + ". " + propertyValue );
        }
        return displayValue.toString();
    }

	/**
	 * Enabling is rechecked on every focus, because the descriptor value can change to or from a
	 * BoxDefaultValue after the editor is built.
	 */
	private void handleFieldFocus(PropertyDescriptor descriptor)
	{
        _button.setEnabled( !usingPrinterSetting(descriptor) );

		if (!usingPrinterSetting(descriptor)) {
			_button.setFocus();
		}
		else {
            _propertyControl.getTopControl().setFocus();
		}
	}

	protected void keyReleaseOccured( KeyEvent keyEvent ) 
	{
        // Only Enter, on either the main keyboard or the keypad, applies the value;
        // setValueToModel returns at once when _textField is null, but the apply event is still
        // fired.
        if( keyEvent.keyCode == SWT.CR || keyEvent.keyCode == SWT.KEYPAD_CR ) 
		{
			setValueToModel();
			fireApplyEditorValue();
		}
	}

    /**
     * Opens the document selection dialog, stores the chosen value in the
     * descriptor when confirmed, then revalidates and refreshes the display.
     *
     * @param cellEditorWindow the cell editor window
     * @return always <code>null</code>
     */
    @Override
    protected Object openDialogBox( Control cellEditorWindow )
    {
		// The dialog gets both the task node and the descriptor, so it can list the available
		// variables and read the current selection.
		DocumentSelectDialog dialog = new DocumentSelectDialog(_descriptor.getTask().getTaskNode(), _descriptor);

		if (dialog.open() == Window.OK)
		{
			_dialogValue = null;
			// The keyboard-input flag is cleared only while the value is set, so the change is
			// marked as not typed, and is restored to true afterwards.
			_variableTextEditor.setIsKeyboardInput(false);
			_dialogValue = dialog.getValue();
			_descriptor.setValue(_dialogValue);
			_variableTextEditor.setIsKeyboardInput(true);
		}

        // Validation and the display refresh run whether the dialog was confirmed or cancelled.
        ModelFacade.getInstance().validate( _descriptor.getTask().getTaskNode() );
        
        setDisplayValue();

		// The chosen value reaches the model through the descriptor, so nothing is returned to the
		// cell editor framework.
		return null;
    }

	private void registerForEvents()
	{
        registerForValidationUpdates( this );
        // When the property control is disposed, validation updates are dropped with it.
        _propertyControl.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				_logger.debug(_instance + " heard Dispose event.", Trail.DISPOSAL);
				unregisterForEvents();
			}
		});
	}
	
	/**
	 * Left empty: the display is rebuilt from the property's referenced variables by
	 * setDisplayValue, not from a passed value.
	 */
	@Override
	public void setControlToValue( PropertyValue propertyValue )
	{
	}

	public void setDialogMessage(String dialogMessage)
	{
	}

	public void setDialogTitle(String dialogTitle)
	{
	}

	/**
	 * Shows only the number of referenced variables; three references display as "3" and none as
	 * "0".
	 */
	private void setDisplayValue()
	{
        List<Variable> variablesReferenced = getListOfVariablesReferenced();
        // The list's overridden toString makes this log line list each reference as
        // "TaskLabel.VariableLabel" on its own line.
        _logger.debug( "setDisplayValue() called. Updated variablesReferenced value: " + variablesReferenced, Trail.DELETE, Trail.PROPERTIES );
        
		StringBuffer value = new StringBuffer();
		value.append(variablesReferenced.size());
		_variableTextEditor.setValue(value.toString());
	}

    private ArrayList<Variable> getListOfVariablesReferenced()
    {
        // Copies the property's references into a new list, so callers can remove entries without
        // changing the property's own list.
        return new ArrayList<Variable>(_descriptor.getProperty().getVariablesReferenced())
        {
            @Override
            public String toString()
            {
                StringBuffer variables = new StringBuffer();
                for( int i=0; i<size(); i++ )
                {
                    variables.append( "\n" + get(i).getTask().getUserLabel() + "." + Messages.getString( get(i).getLabel() ) );
                }
                return variables.toString();
            }
        };
    }

	public void setIsRequired(boolean isRequired)
	{ 		
	}

	public void setMaxLen( int len )
	{
	}

    protected void setValueToModel() 
    {
        // _textField must be set before anything is read; otherwise the method returns with no
        // change.
        if( _textField == null ) 
        {
            // no text field, nothing to read
            return;
        }
        String newValue = _textField.getText();        
        boolean newValidState = isCorrect( newValue );
        // The model is only marked dirty and updated when isCorrect accepts the text; invalid text
        // is dropped silently.
        if( newValidState ) 
        {
            markDirty();
            doSetValue( newValue );
        }
    }

	@Override
	public boolean thisErrorIsMine(ValidationError validationError)
	{
		// Claims no validation error as belonging to this editor.
		return false;
	}

    protected void unregisterForEvents()
	{
		_logger.debug( _instance + " unregistering for events", Trail.DISPOSAL );
		
		unregisterForValidationUpdates( this );
	}

	@Override
	public void update( Observable observed, Object event )
	{
		// Model facade notifications are taken to carry a ControlEvent; any other event type would
		// fail the cast.
		if ( observed instanceof ModelFacade )
		{
		    _validationEventHandler.handleEvent( (ControlEvent)event );
		}
        
        if( observed instanceof Workflow )
        {
            WorkflowEvent wfEvent = (WorkflowEvent)event;
            // Only TASK_DELETED is handled; other workflow events fall through to the display
            // refresh below.
            switch( wfEvent.type )
            {
                case TASK_DELETED:
                    Task deletedTask = wfEvent.task;
                    // Compares by identity, so only the exact Task object this descriptor belongs
                    // to counts as its own.
                    if( deletedTask == _descriptor.getTask() )
                    {
                        _logger.debug( "Deleting observers from workflow and task for: " + this, Trail.DELETE, Trail.PROPERTIES );
                        unregisterForValidationUpdates( this );
                    }
                    else
                    {
                        _logger.debug( "Removing refererences from task for: " + this, Trail.DELETE, Trail.PROPERTIES );
                        removeAnyReferencesToTask( deletedTask );
                    }
            }
        }

        // Runs after every notification from any observable, so the shown count tracks removals
        // made above.
        setDisplayValue();
	}

    /**
     * Matches are gathered first and removed in a second loop, because removing during the
     * for-each would throw ConcurrentModificationException. For example, with references A.x, B.y
     * and A.z and task A deleted, only B.y is written back. The descriptor is reset even when
     * nothing matched.
     */
    private void removeAnyReferencesToTask( Task deletedTask )
    {
        ArrayList<Variable> listOfVariablesReferenced = getListOfVariablesReferenced();
        ArrayList<Variable> listOfVariableReferencesToDelete = new ArrayList<Variable>();
        for( Variable variable : listOfVariablesReferenced )
        {
            if( variable.getTask().equals( deletedTask ) )
            {
                _logger.debug( "Found a reference to: " + variable.getTask().getUserLabel() + "." + Messages.getString( variable.getLabel() ), Trail.DELETE, Trail.PROPERTIES );
                listOfVariableReferencesToDelete.add( variable );
            }
        }
        for( Variable variable : listOfVariableReferencesToDelete )
        {
            _logger.debug( "Deleting: " + variable.getTask().getUserLabel() + "." + Messages.getString( variable.getLabel() ) );
            listOfVariablesReferenced.remove( variable );
        }
        _descriptor.setValue(getValue(listOfVariablesReferenced));
    }

    /**
     * Wraps each variable in a VariablePropertyValue, in list order; an empty list gives a
     * VectoredPropertyValue over an empty vector.
     */
    public VectoredPropertyValue getValue(ArrayList<Variable> variables)
    {
        Vector<PropertyValue> valueVector = new Vector<PropertyValue>();
        for(Variable variable : variables)
        {
            VariablePropertyValue variablePropertyValue = new
                VariablePropertyValue(variable);
            valueVector.add(variablePropertyValue);
        }
        return new VectoredPropertyValue(valueVector);
    }

    protected void updateContents( Object value ) 
    {
        if( _textField == null ) 
        {
            // no text field, nothing to update
            return;
        }

        // A null _value shows as empty text rather than "null".
        String text = "";
        if( _value != null ) 
        {
            text = _value.toString();
        }
        _textField.setText( text );
    }

    private boolean usingPrinterSetting( PropertyDescriptor descriptor )
    {
		// True exactly when the descriptor's current value is a BoxDefaultValue, the
		// printer-setting case.
		return( (descriptor.getValue() instanceof BoxDefaultValue) ? true : false );
    }
}
