/*
 * A property-sheet cell editor for a composite barcode property. It shows the current value in a
 * styled text field next to a button that opens a BarcodeDialog. The constructor sets the
 * descriptor, looks up four sub-properties by name, builds the text field inside the property
 * control, and then registers for validation updates. Focus on the field is passed on to the
 * button unless the value is a box default, in which case the button stays disabled. Validation
 * errors are claimed when they concern one of the four sub-properties or a variable the descriptor
 * references, and update() routes model events to the validation handler.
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

import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

public class BarcodeCellEditor extends AbstractDialogEditor implements Observer
{
      
   private Button _button;
   private String _dialogTitle;
   private boolean _isRequired = false;

   private WBLogger _logger = WBLogger.getInstance(BarcodeCellEditor.class);
   private StyledText _textField;
   private Tree _tree;
   private ValidationEventHandler _validationEventHandler;
   private WBToolTip _validationToolTip;
   private VariableTextEditor _variableTextEditor;
   private String _value;
   /**
    * The four sub-property fields are filled by initializeProperties and used for error matching
    * in thisErrorIsMine and for variable lookup in the validation container.
    */
   private Property _barcodeEnable; 
   private Property _appendBarcodeToFilename; 
   private Property _firstPageTemplates; 
   private Property _otherPageTemplates; 
   
   public BarcodeCellEditor(PropertyDescriptor descriptor, Composite parent)
   {
      super(parent);
      setDescriptor(descriptor);
      // Runs before createTheRealControl because the validation container built there reads
      // _firstPageTemplates and _otherPageTemplates.
      initializeProperties((CompositeProperty) descriptor.getProperty());
      createTheRealControl(descriptor);
      registerForEvents();
   }
   
   private void registerForEvents()
   {
      registerForValidationUpdates(this);
   
      // When the property control is disposed, the editor also unregisters, so validation updates
      // stop reaching a dead widget.
      this._propertyControl.addDisposeListener(new DisposeListener()
      {
         public void widgetDisposed(DisposeEvent e)
         {
            BarcodeCellEditor.this._logger.debug("heard Dispose event.",
                  new Trail[] 
                            {
                        Trail.DISPOSAL
   
                            });
            unregisterForEvents();
         }
      });
   }
   
   protected void unregisterForEvents()
   {
      _logger.debug("unregistering for events.", Trail.DISPOSAL);
      unregisterForValidationUpdates(this);
   }  

   
   /**
    * Claims a PropertyValueError when its property id matches, ignoring case, the id of any of the
    * four sub-properties. It claims a ReferenceError when the destination variable's uniq id
    * equals the uniq id of some variable the descriptor references. Any other error type, or a
    * null reference list, gives false.
    */
   public boolean thisErrorIsMine(ValidationError validationError)
   {
      boolean isMine = false;

      if (validationError instanceof PropertyValueError)
      {
         PropertyValueError pve = (PropertyValueError) validationError;
         isMine = pve.getProperty().getId().equalsIgnoreCase(_appendBarcodeToFilename.getId()) 
         || pve.getProperty().getId().equalsIgnoreCase(_barcodeEnable.getId()) 
         || pve.getProperty().getId().equalsIgnoreCase(_firstPageTemplates.getId()) 
         || pve.getProperty().getId().equalsIgnoreCase(_otherPageTemplates.getId()) ;
      }

      else if (validationError instanceof ReferenceError)
      {
         ReferenceError referenceError = (ReferenceError) validationError;
         Variable variable = referenceError.getDestinationVariable();
         List vars = _descriptor.getVariablesReferenced();

         //only compare if the property uses variables.
         if (vars != null)
         {
            for (Iterator it = vars.iterator(); it.hasNext();)
            {
               Variable var = (Variable) it.next();
               if (var.getUniqId().equals(variable.getUniqId()))
               {
                  isMine = true;
                  break;
               }
            }
         }
      }

      return isMine;
   }

   /**
    * Looks up each sub-property by its fixed name in the composite, so those names must match the
    * composite's children exactly.
    */
   private void initializeProperties(CompositeProperty property)
   {
      _barcodeEnable = property.getPropertyByName("barcodeEnable");
      _appendBarcodeToFilename = property.getPropertyByName("appendBarcodeToFilename");
      _firstPageTemplates = property.getPropertyByName("firstPageTemplates");
      _otherPageTemplates = property.getPropertyByName("otherPageTemplates");
   }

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

   protected Button createButton(Composite parent)
   {
      setButton(super.createButton(parent));
      return getButton();
   }

   protected Control createContents(Composite cell)
   {
      setPropertyControl(new PropertyControl(cell,  0,  this)); 
      return getPropertyControl().getControl();
   }

   /**
    * Uses _button and _propertyControl, so both must already be set through createButton and
    * createContents before this runs.
    */
   public void createTheRealControl(final PropertyDescriptor descriptor)   
   {
      _propertyControl.configure(descriptor);
   
      _textField = new StyledText(_propertyControl.getComposite(), 4194316);
      
      // The VariableTextEditor wraps the text field and becomes the source of the editor's value
      // in doGetValue and the target of dialog results.
      _variableTextEditor = new VariableTextEditor(_textField, descriptor.getTask());
      
      _textField.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
      _textField.setFont(GuiConstants.APPLICATION_FONT);
   
      _propertyControl.setBaseControl(_textField);
   
      _button.addFocusListener(new CellEditorFocusListener(this,  _textField, descriptor, false)); 		
      _propertyControl.getControl().addFocusListener(new CellEditorFocusListener(this, _textField, descriptor, false));
      
      //      if the focus goes straight to the topControl,  then hand it on to the button.
      _propertyControl.getTopControl().addFocusListener(new FocusAdapter()
      {
         public void focusGained(FocusEvent e)
         {
            handleFieldFocus(descriptor);
         } // focusGained
      }); // Focus Adapter
      
      _propertyControl.getBaseControl().addFocusListener(new FocusAdapter()
      {
         public void focusGained(FocusEvent e)
         {
            handleFieldFocus(descriptor);
         } // focusGained
      }); // Focus Adapter
      
      // The container reports a variable as used when its formatted id occurs as a substring of
      // either template string. For example, an id present only in the other-page templates still
      // counts.
      _validationEventHandler = new ValidationEventHandler(this, new VariableContainer()
      {
         public boolean containsVariable(Variable variable)
         {
            return _firstPageTemplates.getValueAsString().indexOf(variable.getFormattedId()) != -1 || _otherPageTemplates.getValueAsString().indexOf(variable.getFormattedId()) != -1;
         }
      });
      if (getDescriptor().isRequired())
      {
         _propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);
      }
    
      // A box-default value means the printer setting is in use, so the dialog button is disabled.
      _button.setEnabled(!usingPrinterSetting(descriptor));
      // The caret is hidden so the field reads as a display, not a typing area.
      _textField.getCaret().setVisible(false);
      _propertyControl.setToolTip(new WBToolTip(_propertyControl.getTopControl(), Messages.getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor)));
      // With a BoxDefaultValue the control is not set to the property value, and the text is left
      // as created.
      if (!(descriptor.getValue() instanceof BoxDefaultValue))
         _propertyControl.setToPropertyValue();   
   }
   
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

   public void dispose()
   {
      unregisterForValidationUpdates(this);
      super.dispose();
      _logger.debug("Disposed of: " + this, new Trail[] 
            {
               Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP });
   }

   /**
    * Reads the text back from the variable text editor, caches it in _value, and wraps it as a
    * string property value.
    */
   protected Object doGetValue()
   {
      _logger.debug("AuthCellEditor:doGetValue() called.", Trail.EDITORS);
      _value = _variableTextEditor.toString();
      return new StringPropertyValue(_value);
   }

   /**
    * Enables the button without checking usingPrinterSetting, unlike handleFieldFocus.
    */
   protected void doSetFocus()
   {
      _button.setEnabled(true);
      _button.setFocus();
   }

   protected void focusLost()
   {

   }

	public Button getButton()
	{
		return _button;
	}

	public PropertyDescriptor getDescriptor()
	{
		return _descriptor;
	}

	protected String getDialogTitle()
	{
		return _dialogTitle;
	}

	/**
	 * A possible value is shown through the message key "authType.possibleValue." followed by its
	 * label. For a label "A" the key is "authType.possibleValue.A". Any other value is shown as
	 * its raw string.
	 */
	public String getLabel()
	{
		String rc; 
		PropertyValue pv = getDescriptor().getValue();
		
		if(pv.isPossibleValue())
		{
		   PossibleValue val = (PossibleValue) pv;
		   rc = Messages.getString("authType.possibleValue." + val.getLabel());
		}
		else
		{
		   rc = pv.getValueAsString();
		}
		
		return rc;
	}

	public StyledText getTextField()
	{
		return _textField;
	}

	protected Tree getTree()
	{
		return _tree;
	}

	public WBToolTip getValidationToolTip()
	{
		return _validationToolTip;
	}
	
	/**
	 * Button state is recomputed on every focus, so a change to or from a box default takes effect
	 * the next time the field is entered.
	 */
	private void handleFieldFocus(final PropertyDescriptor descriptor)
	{
	   //when the control is focused,  pass the focus to the button unless the printer setting is used.
	   _button.setEnabled(!usingPrinterSetting(descriptor));
	   if (!usingPrinterSetting(descriptor))
	      _button.setFocus();
	   else
	      _propertyControl.getTopControl().setFocus();
	   
	   // Resets the caret to the start and hides it again, because focusing the field can
	   // otherwise show it.
	   _textField.setCaretOffset(0);
	   _textField.getCaret().setVisible(false);
	   
	}
	
	protected boolean isRequired()
	{
		return _isRequired;
	}

   /**
    * On OK, the dialog's value goes into the variable text editor with keyboard input switched
    * off, the flag is then restored, and fireApplyEditorValue commits the value. The method always
    * returns null, so the value reaches the property only through that apply step. On cancel
    * nothing changes.
    */
   protected Object openDialogBox(Control cellEditorWindow)
	{
		BarcodeDialog dialog = new BarcodeDialog(cellEditorWindow.getShell(), Messages.getString("barcode.dialog.window.title"), getDescriptor());
		String value = null;

		dialog.setFilter(getDescriptor().getFilter());
		if (dialog.open() == Window.OK)
		{
         _variableTextEditor.setIsKeyboardInput(false);
         value = dialog.getValue();
         _variableTextEditor.setValue(value);
         _variableTextEditor.setIsKeyboardInput(true);
         fireApplyEditorValue();
		}		
		
		return null;
	}

	public void setButton(Button button)
	{
		_button = button;
	}

   /**
    * Ignores the passed value apart from its null check and shows getLabel(), which reads the
    * descriptor's current value.
    */
   public void setControlToValue(PropertyValue value)
   {
      if( value != null && getTextField() != null)
         getTextField().setText(getLabel());
   }

	public void setDescriptor(PropertyDescriptor descriptor)
	{
		_descriptor = descriptor;
	}

	public void setDialogTitle(String dialogTitle)
	{
		_dialogTitle = dialogTitle;
	}

	public void setIsRequired(boolean isRequired)
	{
		_isRequired = isRequired;
	}
	
	public void setPropertyControl(PropertyControl control)
	{
	   _propertyControl = control;
	} 

	public void setTextField(StyledText textField)
	{
		_textField = textField;
	}

	public void setTree(Tree tree)
	{
		_tree = tree;
	}
	
	public void setValidationToolTip(WBToolTip toolTip)
	{
		_validationToolTip = toolTip;
	}

   /**
    * ModelFacade notifications carry a ControlEvent for the validation handler. Workflow
    * notifications act only on TASK_DELETED for the very task object this descriptor belongs to,
    * and then stop validation updates.
    */
   public void update(Observable observable, Object object)
   {
      if (observable instanceof ModelFacade)
      {
         _validationEventHandler.handleEvent((ControlEvent) object);
      }
   
      if (observable instanceof Workflow)
      {
         WorkflowEvent ev = (WorkflowEvent) object;
   
         switch (ev.type)
         {
            case TASK_DELETED:
               if(ev.task == getDescriptor().getTask())
               {
                  _logger.debug("Deleting observers from workflow and task for: " + this, 
                                 Trail.DELETE);
                  
                  unregisterForValidationUpdates(this);
               }
               break;
         }
      }
   }

   /**
    * True only when the descriptor and its value are both non-null and the value is a box default.
    */
   private boolean usingPrinterSetting(PropertyDescriptor descriptor)
   {
      return (descriptor != null && descriptor.getValue() != null && descriptor.getValue().isBoxDefault());
   }
}
