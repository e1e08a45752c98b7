/*
 * Edits a choices property whose labels appear in a read-only text field and are changed only
 * through a dialog opened from a button. Construction places the text field inside the
 * PropertyControl, fills it with the numbered labels of the composite property's "optionLabel"
 * child, adds focus listeners, and registers as an observer of the workflow, of the task when the
 * property is required, and for validation updates. Focus on the field is handed to the button
 * unless the value is a box default. Confirming the dialog stores its value, rewrites the field,
 * and revalidates the task node and its branch conditionals. update routes validation events to
 * the ValidationEventHandler and drops validation updates when its task is deleted, while dispose
 * removes the workflow and task observers.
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
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ChoicesCellEditor extends AbstractDialogEditor implements Observer {

	private Button _button;
	/**
	 * Stays null until the dialog is confirmed, so doGetValue returns null before then.
	 */
	private VectoredPropertyValue _value;
	private Text _textField;
	private WBLogger _logger = WBLogger.getInstance(ChoicesCellEditor.class);
	private ValidationEventHandler _validationEventHandler;

	public ChoicesCellEditor(PropertyDescriptor descriptor, Composite parent) {
		super(parent);
		// configureTheRealControl needs _propertyControl and _button, which are set in
		// createContents and createButton, to be assigned by this point.
		configureTheRealControl(descriptor);
		registerForEvents();
	}

	private void registerForEvents() {
		registerForValidationUpdates(this);
		
		// Validation updates are released when the property control is disposed; the workflow and
		// task observers are released separately in dispose.
		this._propertyControl.addDisposeListener(new DisposeListener() {
    		public void widgetDisposed(DisposeEvent event) {
    			_logger.debug("heard Dispose event.", Trail.DISPOSAL);
    			unregisterForEvents();
    		}
    	});
	}

	protected void unregisterForEvents() {
		_logger.debug("unregistering for events.", Trail.DISPOSAL);
		unregisterForValidationUpdates(this);
	}
	
	/**
	 * Makes the button visible and activates the property control when the
	 * cell is clicked.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void activate() {
		if(_button != null && !_button.isDisposed()) {
			_button.setVisible(true);
		}
		
		if(_propertyControl != null) {
			_propertyControl.activate();
		}
	}
	
	private void configureTheRealControl(PropertyDescriptor descriptor) {
		this._descriptor = descriptor;
		// Paired with the deleteObserver call in dispose.
		ModelFacade.getInstance().getWorkflow().addObserver(this);
		// The field is read-only, so its text changes only through openDialogBox or
		// updateContents.
		_textField = new Text(_propertyControl, SWT.SINGLE | SWT.READ_ONLY);
		_textField.setFont(GuiConstants.APPLICATION_FONT);
		_textField.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
		_textField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				handleFieldFocus(descriptor);
			}
		});
		
		_propertyControl.setBaseControl(_textField);
		// Assumes the property is a CompositeProperty holding a VectoredPropertyValue under
		// "optionLabel"; any other property type throws ClassCastException here.
		CompositeProperty compositeProperty = (CompositeProperty)descriptor.getProperty();
		Property optionLabelsProperty = compositeProperty.getPropertyByName("optionLabel");
		VectoredPropertyValue vectoredPropertyValue = (VectoredPropertyValue) optionLabelsProperty.getValue();
		String displayValue = getPropertyDisplayValue(vectoredPropertyValue);
		_textField.setText(displayValue);
		// Both listeners pass the text field as the control, so focus on the button or the
		// property control updates the toolbar and Edit menu as if the field had focus, always as
		// non-editable.
		_button.addFocusListener(new CellEditorFocusListener(this, _textField, descriptor, false));
		_propertyControl.getControl().addFocusListener(new CellEditorFocusListener(this, _textField, descriptor, false));
		_validationEventHandler = new ValidationEventHandler(this);
		
	    // Only required properties start in the required state and watch their task.
	    if (_descriptor.isRequired()) {
	        _propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);
	        _descriptor.getTask().addObserver(this);
	    }

	    new WBToolTip(_propertyControl.getBaseControl(),
	                  Messages.getString( getDefaultTooltipMessageId()),
	                  new PropertyToolTipFormatter( _descriptor));
	}

	@Override
	public void dispose() {
		ModelFacade.getInstance().getWorkflow().deleteObserver(this);
		this._descriptor.getTask().deleteObserver(this);
		super.dispose();
		_logger.debug("Disposed of: " + this, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP);
	}
	
	@Override
	protected Button createButton(Composite parent) {
		this._button = super.createButton(parent);
		return this._button;
	}

	protected Control createContents(Composite parent) {
		_propertyControl = new PropertyControl(parent, SWT.NONE, this);
		return _propertyControl;
	}


	/**
	 * Hides the button and deactivates the property control.
	 */
	@Override
	public void deactivate() {
		if(_button != null) {
			_button.setVisible(false);
		}
		if(_propertyControl != null) {
			_propertyControl.deactivate();
		}
	}

	protected Object doGetValue() {
		this._logger.debug("TextBoxCellEditor:doGetValue() called.");
		return this._value;
	}

	/**
	 * Method focusLost.
	 */
	protected void focusLost() {
		// nothing to do
	}

	
	protected CompositeProperty getDialogInitialValue(){
		return (CompositeProperty)_descriptor.getProperty();
	}
	
	/**
	 * Numbers each label from 1, separated by spaces; labels Red and Blue give "1. Red 2. Blue",
	 * and an empty vector gives an empty string.
	 */
	private String getPropertyDisplayValue(VectoredPropertyValue value) {
		StringBuffer displayValue = new StringBuffer();
		Vector<PropertyValue> values = value.getValueAsVector();
		int i = 1;
		for (PropertyValue propertyValue : values) {
			if (i > 1) {
				displayValue.append(" ");
			}
			displayValue.append(i++ + ". " + propertyValue);
		}
		return displayValue.toString();
	}
	
	private void handleFieldFocus( PropertyDescriptor descriptor)
	{
		// When the value is a box default the button is disabled, so focus goes to the property
		// control's top control instead.
		this._button.setEnabled( !this.usingPrinterSetting( descriptor));
		if( this.usingPrinterSetting( descriptor) == false)
		{
			this._button.setFocus();
		}
		else
		{
			this._propertyControl.getTopControl().setFocus();
		}
	}

	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Either Enter key writes the field's text to the editor value and then applies it.
		if (keyEvent.keyCode == SWT.CR || keyEvent.keyCode == SWT.KEYPAD_CR) {
			// Update the model with the latest value
			setValueToModel();
            
            fireApplyEditorValue();
			
		}
	}

	/**
	 * Opens the choices dialog when the button is clicked.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
	
	    // The dialog starts from the whole composite property, not from the field text.
	    ChoicesInputDialog dialog = new ChoicesInputDialog( cellEditorWindow.getShell(), Messages.getString("property.tooltip.choices"), 
                "Enter the choices you want to provide the user."
                ,getDialogInitialValue(), null);
	    
	    int rc = dialog.open();
	    // 0 is the OK return code
	    if(rc == 0) {
	    	_value = dialog.getValue();

	    	this._textField.setText( dialog.getValueForDisplay());
	    	// Forces an immediate repaint of the new text before validation runs.
	    	this._textField.update();
			// The task node is validated before branch conditionals are refreshed for the task.
			ModelFacade.getInstance().validate( this._descriptor.getTask().getTaskNode());
			ModelFacade.getInstance().refreshBranchTaskConditionals(this._descriptor.getTask());
	    	return this._value;
	    }
	    else {
	    	return null;
	    }
	}

	public void setControlToValue(PropertyValue value) {
		// do nothing for this cell editor
	}
	
	public void setDialogMessage (String dialogMessage){
		// do nothing
	}
	
	public void setDialogTitle (String dialogTitle){
		// do nothing
	}
	
	public void setIsRequired(boolean b){
		// do nothing for this cell editor
	}
	
	public void setMaxLen(int len){
		// do nothing for this cell editor
	}
	
	/**
	 * Validates the text field value and stores it if it is correct.
	 */  
	protected void setValueToModel() {
		boolean newValidState;
		String newValue = this._textField.getText();

		// The text is stored only when isCorrect accepts it; otherwise the editor is neither
		// marked dirty nor changed.
		newValidState = isCorrect(newValue);
		
		if (newValidState) {
            this.markDirty();
            doSetValue(newValue);
		}
	}
	
    @Override
	public void update(Observable observable, Object obj) {
        // Events from the ModelFacade are assumed to carry a ControlEvent.
        if(observable instanceof ModelFacade){
            this._validationEventHandler.handleEvent((ControlEvent)obj);
        }
        
        if(observable instanceof Workflow){
            WorkflowEvent wfEvent = (WorkflowEvent)obj;
            switch(wfEvent.type){
            case TASK_DELETED:
                // Tasks are compared by identity; only validation updates are dropped here, the
                // workflow and task observers stay until dispose.
                if(wfEvent.task == this._descriptor.getTask()){
                    _logger.debug("Deleting observers from workflow and task for: " + this, Trail.DELETE);
                    unregisterForValidationUpdates(this);
                }
                break;
            default:
            }
        }
    }

	protected void updateContents( Object value) {
		// Protect against the text field not being created yet.
		if(this._textField == null) {
			return;
		}

		// Protect against the value of "null".
		String text = "";
		if (this._value != null) {
			text = this._value.toString();	
		}

		this._textField.setText( text);
		return;
	}

	private boolean usingPrinterSetting(PropertyDescriptor descriptor) {
		boolean isPrinterSetting = false;
		{
			// True exactly when the current value is a BoxDefaultValue.
			isPrinterSetting = descriptor.getValue() instanceof BoxDefaultValue;
		}
		
		return isPrinterSetting;
	}

	@Override
	public boolean thisErrorIsMine(ValidationError validationError) {
		PropertyValueError error = null;
		if (validationError instanceof PropertyValueError) {
			error = (PropertyValueError)validationError;
			// An error belongs to this editor when it names, by identity, the composite property
			// or its "optionLabel" or "optionId" child; any other error type returns false.
			CompositeProperty compositeProperty = (CompositeProperty) _descriptor.getProperty();
			Property optionLabelsProperty = compositeProperty.getPropertyByName("optionLabel");
			Property optionIdsProperty = compositeProperty.getPropertyByName("optionId");
			
			if (error.getProperty() == compositeProperty) {
				return true;
			} else if (error.getProperty() == optionLabelsProperty) {
				return true;
			} else if (error.getProperty() == optionIdsProperty) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
