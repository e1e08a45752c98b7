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
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/**
 * Cell editor for a password property: shows the current value masked in a read-only field and
 * edits it through a PasswordDialog opened from the button. It observes the model and the workflow
 * so validation state and task deletion reach it.
 */
public class PasswordCellEditor extends AbstractDialogEditor
   implements Observer
{
   //
   // Member Variables
   // 
   
   
   // The dialog title to be used when building as a stand alone control
   private String            _dialogTitle;
   
   // textfield that will display the masked password value
   private StyledText           _textField;
   
   // tree that this cell editor lives in
   private Tree 				_tree;
   
   // property accepts variables
 	private VariableTextEditor _variableTextEditor;
   private boolean    		_isRequired = false;
   
   private ValidationEventHandler _validationEventHandler;
   
   // button that opens the dialog when used in table context
   private Button            _button;
   private WBToolTip			 	 _validationToolTip;
   
   // Logger
   private WBLogger		 _logger = WBLogger.getInstance( PasswordCellEditor.class );
   
   /**
    * Kept so the anonymous dispose listener can log this editor; inside that listener "this" is
    * the listener object.
    */
   private PasswordCellEditor _instance = this;
   
   //
   // Member functions
   //
   
   /**
    * Create a new instance of a PasswordCellEditor
    * 
    */
   public PasswordCellEditor( PropertyDescriptor descriptor,
								                       Composite  parent,
								                       Collection<PossibleValue> passwordvalues )
   {
		// The super constructor runs first and must create _button and _propertyControl through
		// createButton and createContents, because createTheRealControl dereferences both.
		super(parent);
		
     	// save the property descriptor
		setDescriptor(descriptor);
		
     	// save parent tree
		setTree((Tree)parent);
		
     	// Create the controls
     	createTheRealControl(descriptor);
     	
     	// Listen for events
     	registerForEvents();
   }
   
	/**
	 * Register for receiving the various events from the GUI.
	 */
  private void registerForEvents( )
  {   
   	
     // Register for updates from the Model
     registerForValidationUpdates(this);
     
			// Clean up on Dispose
     _propertyControl.addDisposeListener( new DisposeListener(  ) {
			
			// Disposal of the property control is the single point that removes this editor from
			// the validation observers.
			public void widgetDisposed( DisposeEvent e )
			{
   		      	_logger.debug( _instance + " heard Dispose event.", Trail.DISPOSAL );
      		unregisterForEvents( );
			}
      
     } );
     
  }
  
	/**
	 * Un-Register for events from the Gui and the Model.
	 */
  protected void unregisterForEvents( )
  {
        _logger.debug( this + " unregistering for events.", Trail.DISPOSAL );
     
    unregisterForValidationUpdates(this);
  }
   
   /**
    * @see CellEditor#activate()
    */
   @Override
   public void activate( )
   {
		// The log text names another editor class; search logs for that string when tracing this
		// one.
		_logger.debug( "EnumComboCellEditor:: activate() top", Trail.EDITORS ); 

		// The button may already be disposed when the tree is torn down, so it is checked before
		// it is shown.
		if (getButton() != null && !getButton().isDisposed())
			getButton().setVisible(true);
		
		if (getPropertyControl() != null)
			getPropertyControl().activate();
		
		_logger.debug( "EnumComboCellEditor:: activate() bottom", Trail.EDITORS ); 
   }
   
   
   /**
    * Creates the button that opens the password dialog.
    */
   @Override
protected Button createButton(Composite parent)
   {
   		// Defer to super
   		setButton(super.createButton( parent ));

   		return this.getButton();
   }
   
   /**
    * Installs the PropertyControl that createTheRealControl later configures and fills with the
    * text field.
    */
   protected Control createContents(Composite parent)
   {
			// create the composite that contains all the subtending widgets.
			setPropertyControl(new PropertyControl(parent, SWT.NONE, this));
	
			return getPropertyControl().getControl();
   }
   
   /**
    * @param descriptor
    */
   private void createTheRealControl(final PropertyDescriptor descriptor)
   {
		// configure the PropertyControl.  This will set up the listeners and such
		_propertyControl.configure(descriptor);
   	
     // Create the textfield widget
     _textField = new StyledText( _propertyControl.getComposite(), 
                                 SWT.SINGLE | SWT.READ_ONLY | SWT.PASSWORD);
     
     // mask every entered character
     _textField.addVerifyListener(new VerifyListener() {

		public void verifyText(VerifyEvent e)
		{
			// Every character is replaced by a dot before it reaches the widget, so the field
			// never shows clear text, even when setText is called directly. Example: "abc" is
			// displayed as three dots.
			e.text = e.text.replaceAll(".", "\u25cf");
		}

     });

     // create the variable editor
     _variableTextEditor = new VariableTextEditor(_textField, descriptor.getTask());
 		// Seeds the variable editor with the stored value so variable references are tracked from
 		// the start.
 		_variableTextEditor.setValue(descriptor.getValueAsString());
 		
 		_textField.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
     _textField.setFont(GuiConstants.APPLICATION_FONT);

     // Add these controls to the PropertyControl
     _propertyControl.setBaseControl(_textField);
        
     // Add focus listener
     _button.addFocusListener( new CellEditorFocusListener( this, _textField, descriptor, false ) );
     // The button and the control composite get separate focus listeners so that focus moving
     // between them is still seen by the cell editor.
     _propertyControl.getControl().addFocusListener( new CellEditorFocusListener( this, _textField, descriptor, false ) );
     
     // Focus on either the top or the base control is redirected to the button, or held on the top
     // control when the printer setting is in use.
     _propertyControl.getTopControl().addFocusListener(new FocusAdapter(){

		@Override
		public void focusGained(FocusEvent e)
		{
			handleFieldFocus(descriptor);
		}

     });
     
     _propertyControl.getBaseControl().addFocusListener(new FocusAdapter(){
     	
 		@Override
 		public void focusGained(FocusEvent e)
 		{
 			handleFieldFocus(descriptor);
 		}
     	
     });
     
     // register to receive validation events
     registerForValidationUpdates(this);

     // make the validation event handler
     _validationEventHandler = new ValidationEventHandler(this, _variableTextEditor);
     
     // Special case for required fields
     if ( getDescriptor().isRequired() )
     {
		   // A required property starts in the initial-required visual state until validation
		   // changes it.
		   _propertyControl.setState( StateControl.State.REQUIRED_PROPERTY_INITIAL );
     }
     
     
     // The dialog cannot be opened while the value is a printer (box default) setting.
     _button.setEnabled(!usingPrinterSetting(descriptor));
     // The field is read-only and only mirrors the masked value, so the caret is hidden.
     _textField.getCaret().setVisible(false);
     
     // create the tooltip
     _propertyControl.setToolTip ( new WBToolTip ( _propertyControl.getTopControl(),
																				 Messages.getString( getDefaultTooltipMessageId() ),
																				 new PropertyToolTipFormatter( _descriptor )
																				 )
                    		);


     // A box default value is not pushed into the control, which keeps showing the printer-setting
     // state.
     if (!(descriptor.getValue() instanceof BoxDefaultValue))
     {
     		// Sync the state of the property control to the model.
   			_propertyControl.setToPropertyValue();
     }
   }   
    
   /* (non-Javadoc)
    * @see org.eclipse.jface.viewers.CellEditor#deactivate()
    */
   @Override
public void deactivate( )
   {
   		// Turn off the button
   		if ( _button != null)
   			_button.setVisible(false);
   		
   		// Turn off the editor
   		if (_propertyControl != null)
   			_propertyControl.deactivate();
   }
   
  /**
    * Nothing to do when the focus leaves the editor.
    */
protected void focusLost( )
   {	
	   	// do nothing
   }
   

	/**
    * @return Returns the button.
    */
   public Button getButton( ) {
   	return _button;
   }
   
	/**
	 * @return Returns the descriptor.
	 */
	public PropertyDescriptor getDescriptor( )
	{
		return _descriptor;
	}
	
	protected String getDialogTitle( )
	{
		return _dialogTitle;
	}

	/**
	 * Builds the text for the field: possible values are looked up as localized messages under
	 * "property.value.<label>", other values use their raw string. A null descriptor value throws
	 * here.
	 */
	public String getLabel( )
	{
		PropertyValue    value = getDescriptor().getValue();
		String rc;
		
		if( value.isPossibleValue() )
		{
			PossibleValue possibleVal = (PossibleValue)value;
			rc = Messages.getString( "property.value." + possibleVal.getLabel() );
		}
		else
		{
			rc = value.getValueAsString();
		}
		
		return rc;
	}
	
	/**
	 * @return Returns the textField.
	 */
	public StyledText getTextField( )
	{
		return _textField;
	}
	
	/**
	 * @return Returns the Tree.
	 */
	protected Tree getTree( ) {
		return _tree;
	}
	
	/**
	 * @return Returns the tool tip that will be active when the editor hits its validation regex.
	 */
	public WBToolTip getValidationToolTip( )
	{
		return _validationToolTip;
	}   

	/**
	 * Button enabling is re-checked on each focus because the value may have changed to or from
	 * the box default since the controls were created.
	 */
	private void handleFieldFocus(PropertyDescriptor descriptor)
	{
  	    _button.setEnabled(!usingPrinterSetting(descriptor));
    	if (!usingPrinterSetting(descriptor))
    		_button.setFocus();
    	else
    		_propertyControl.getTopControl().setFocus();
	}
	
	/**
	 * @return Returns the isRequired state.
	 */
	protected boolean isRequired( ) {
		return _isRequired;
	}
	
  /**
    * Activates the button dialog box.
   */
	@Override
protected Object openDialogBox( Control window )
   {       
		// The result is a StringPropertyValue even on cancel, holding the unchanged descriptor
		// string in that case.
		Object   retVal = null;
    	
        String dialogValue = getDescriptor().getValueAsString();

        // Open the dialog to set our password
    	PasswordDialog dialog = new PasswordDialog( window.getShell(),
				 		 Messages.getString("passwordDialog.windowTitle"),
				 		 getDescriptor());
		
		// set the filter text on the dialog.
		dialog.setFilter(getDescriptor().getFilter());
	
		// Only an OK result writes back; keyboard-input notification is turned off around setValue
		// so the variable editor does not fire a second change event.
		if( dialog.open() == Dialog.OK )
		{
			//disable variable text notification so we don't end up sending two events.
			_variableTextEditor.setIsKeyboardInput(false);
			
	     	dialogValue = dialog.getValue();
        	
        	// update the variable text editor
        	_variableTextEditor.setValue(dialogValue);
        	
			// enable variable text notification now that we have finished setting the value.
        	_variableTextEditor.setIsKeyboardInput(true);

			_textField.setText(dialogValue);
        	
     		// The value is stored both in the editor and in the descriptor, then the Apply button
     		// is enabled and the property is revalidated, in that order.
     		PropertyValue newValue = new StringPropertyValue( dialogValue );
     		
			doSetValue( newValue );
			getDescriptor().setValue(newValue);
    			
     		// Fire the event to tell the Editors we have new changes 
     		// (this will enable the Apply button)
     		fireApplyEditorValue();
    			
     		// Validate the password after choosing and saving a variable
     		ModelFacade.getInstance().validateProperty(_descriptor);
		}
		
		// set the returned value.
		retVal = new StringPropertyValue(dialogValue);
		
	    return retVal;
   }

   /**
    * @param button The button to set.
    */
   public void setButton(Button button) {
   	_button = button;
   }
   

   /* (non-Javadoc)
    * @see com.dranotia.es.wfb.gui.properties.celleditor.AbstractDialogEditor#setControlToValue(com.dranotia.es.wfb.model.properties.PropertyValue)
    */
   @Override
	public void setControlToValue( PropertyValue value)
   {
   	   // Set the text field to the new value
   	   if( getTextField() != null )
   	   {
        	// The value argument is ignored; the field is refreshed from the descriptor through
        	// getLabel.
        	getTextField().setText(this.getLabel());
   	   }
   }
   
	/**
	 * @param descriptor The descriptor to set.
	 */
	public void setDescriptor( PropertyDescriptor descriptor ) {
		_descriptor = descriptor;
	}


	/**
	 * @param dialogTitle The dialogTitle to set.
	 */
	public void setDialogTitle( String dialogTitle ) {
		_dialogTitle = dialogTitle;
	}
	
	/**
	 * @param b The isRequired state to set.
	 */
	public void setIsRequired(boolean b) {
		_isRequired = b;
	}
	
	/**
	 * @param propertyControl The propertyControl to set.
	 */
	public void setPropertyControl( PropertyControl propertyControl ) {
		_propertyControl = propertyControl;
	}
	
	/**
	 * Sets the text field of the dialog cell editor.
	 *
	 * @param textField
	 */
	public void setTextField( StyledText textField )
	{
		_textField = textField;
	}


    /**
	 * @param tree The tree to set.
	 */
	public void setTree( Tree tree) {
		_tree = tree;
	}
	
	/**
	 * @param toolTip The validation tool tip to set.
	 */
	public void setValidationToolTip( WBToolTip toolTip )
	{
		_validationToolTip = toolTip;
	}
	
	/**
	 * Answers with a boolean value indicating whether the property editor is in 'printers setting' mode as oppossed to a 'user value'.
	 * 
	 * @return A boolean value indicating whether the property editor is in 'printers setting' mode as oppossed to a 'user value'.
	 * 
	 */
	private boolean usingPrinterSetting(PropertyDescriptor descriptor)
	{
		// "Printer setting" means the descriptor currently holds a box default value.
		return descriptor.getValue().isBoxDefault();
	}

	/**
	 * Model events go to the validation handler. A TASK_DELETED event for this editor's own task
	 * stops validation updates, because the property no longer has a task to validate.
	 */
	@Override
	public void update( Observable observed, Object event )
	{
			// Is this a model event?
		if ( observed instanceof ModelFacade )
		{
	   		// The cast assumes ModelFacade only notifies with ControlEvent objects.
	   		_validationEventHandler.handleEvent((ControlEvent)event);
		}
		
			// Is this a workflow event?
		if ( observed instanceof Workflow )
		{		        		
        	WorkflowEvent wfEvent = (WorkflowEvent)event;
        		
			switch ( wfEvent.type )
			{
				case TASK_DELETED :
                		
	                	if ( wfEvent.task == getDescriptor().getTask() )
	                	{
	   	            	    _logger.debug( "Deleting observers from workflow and task for: " + this, Trail.DELETE);
	   		            	unregisterForValidationUpdates(this);
	                	}
	                	break;

				default :
					break;
			}
		}
   }
}
