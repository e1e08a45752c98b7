/*
 * Edits the page break property as a read-only styled text field with a button that opens a page
 * break dialog. The constructor looks up three sub-properties of the composite property by name,
 * builds the field and its focus and tooltip wiring, then registers for validation updates, which
 * are dropped again when the property control is disposed or the descriptor's task is deleted.
 * Confirming the dialog writes its value into the variable text editor and fires an apply, and
 * doGetValue reads that text back as a string property value. The button stays disabled while the
 * descriptor's value is a box default.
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
 * Cell editor for the page break property.
 */
public class PageBreakCellEditor extends AbstractDialogEditor implements Observer
{
  /**
   * Last text read from the variable text editor by doGetValue; nothing in this class reads it
   * back.
   */
  private String _value;
  private Button _button;
  private String _dialogTitle;
  /**
   * Only set through setIsRequired; createTheRealControl checks the descriptor's isRequired
   * instead of this flag.
   */
  private boolean _isRequired = false;
  private StyledText _textField;
  private Tree _tree;
  private WBToolTip _validationToolTip;
  private ValidationEventHandler _validationEventHandler;
  private WBLogger _logger = WBLogger.getInstance(PageBreakCellEditor.class);

  private VariableTextEditor _variableTextEditor;


  /**
   * Sub-properties fetched by name in initializeProperties; validation error matching and the
   * variable container both read them, so they are expected to be non-null.
   */
  private Property _usernameProperty;
  private Property _passwordProperty;
  private Property _authTypeProperty;

  /**
   * The order matters: the sub-properties and descriptor must be set before createTheRealControl,
   * which hands the descriptor to listeners and tooltips, and registration comes last once the
   * control exists.
   */
  public PageBreakCellEditor(PropertyDescriptor propertyDescriptor, Composite parent)
  {
    super(parent);
    setDescriptor(propertyDescriptor);
    initializeProperties((CompositeProperty) propertyDescriptor.getProperty());
    createTheRealControl(propertyDescriptor);
    registerForEvents();
  }

  /**
   * Unregistering is tied to disposal of the property control, so validation updates stop once the
   * widget goes away.
   */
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

  protected void unregisterForEvents()
  {
    _logger.debug("unregistering for events.", Trail.DISPOSAL);
    unregisterForValidationUpdates(this);
  }

  /**
   * Claims a property value error when it concerns the auth type, username or password
   * sub-property, compared by id ignoring case, or a reference error whose destination variable
   * matches, by unique id, a variable the descriptor references.
   */
  public boolean thisErrorIsMine(ValidationError validationError)
  {
    boolean isMine = false;
    if (validationError instanceof PropertyValueError)
    {
      PropertyValueError error = (PropertyValueError) validationError;
      isMine = error.getProperty().getId().equalsIgnoreCase(_authTypeProperty.getId())
          || error.getProperty().getId().equalsIgnoreCase(_usernameProperty.getId())
          || error.getProperty().getId().equalsIgnoreCase(_passwordProperty.getId());
    }
    else if (validationError instanceof ReferenceError)
    {
      ReferenceError referenceError = (ReferenceError) validationError;
      Variable destinationVariable = referenceError.getDestinationVariable();
      // When the descriptor references no variables this stays null and the reference error is not
      // claimed.
      List<Variable> variablesReferenced = _descriptor.getVariablesReferenced();
      if (variablesReferenced != null)
      {
        for (Variable variable : variablesReferenced)
        {
          if (variable.getUniqId().equals(destinationVariable.getUniqId()))
          {
            // this is our variable. .. we need to handle it.
            isMine = true;
            break;
          }
        }
      }
    }
    return isMine;
  }

  /**
   * Names are matched exactly as given; the lookups run before any validation error is checked.
   */
  private void initializeProperties(CompositeProperty compositeProperty)
  {
    _usernameProperty = compositeProperty.getPropertyByName("uname");
    _passwordProperty = compositeProperty.getPropertyByName("pswd");
    _authTypeProperty = compositeProperty.getPropertyByName("authType");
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

  /**
   * The returned control is the property control's own control, which the focus listener in
   * createTheRealControl is also attached to.
   */
  protected Control createContents(Composite parent)
  {

    // all of our components are stored in the property control class.
    setPropertyControl(new PropertyControl(parent, SWT.NONE, this));
    return getPropertyControl().getControl();
  }

  /**
   * Dereferences _propertyControl and _button directly, so both must already have been set through
   * createContents and createButton before this runs.
   */
  public void createTheRealControl(final PropertyDescriptor descriptor)
  {

    _propertyControl.configure(descriptor);

    _textField = new StyledText(_propertyControl.getComposite(), SWT.SINGLE | SWT.READ_ONLY | 0x400000);

    // The variable text editor wraps the field and is the source of the value that doGetValue
    // returns.
    _variableTextEditor = new VariableTextEditor(_textField, descriptor.getTask());

    _textField.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
    _textField.setFont(GuiConstants.APPLICATION_FONT);

    // tell the property control what the control is.
    _propertyControl.setBaseControl(_textField);

    // The same focus listener type goes on both the button and the outer control, with false
    // passed for its last argument in each case.
    _button.addFocusListener(new CellEditorFocusListener(this, _textField, descriptor, false));
    getPropertyControl().getControl().addFocusListener(new CellEditorFocusListener(this, _textField, descriptor, false));

    // Focus on either the top control or the text field is redirected by handleFieldFocus, so the
    // read-only field never keeps focus itself.
    getPropertyControl().getTopControl().addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        handleFieldFocus(descriptor);
      }
    });
    getPropertyControl().getBaseControl().addFocusListener(new FocusAdapter()
    {
      public void focusGained(FocusEvent e)
      {
        handleFieldFocus(descriptor);
      }
    });
    _validationEventHandler = new ValidationEventHandler(this, new VariableContainer()
    {

      public boolean containsVariable(Variable variable)
      {
        // A variable counts as contained when its formatted id occurs anywhere in the username or
        // password string, as a plain substring.
        return _usernameProperty.getValueAsString().indexOf(variable.getFormattedId()) != -1
            || _passwordProperty.getValueAsString().indexOf(variable.getFormattedId()) != -1;
      }
    });

    if (getDescriptor().isRequired())
    {
      _propertyControl.setState(StateControl.State.REQUIRED_PROPERTY_INITIAL);
    }

    // The dialog button is disabled while the descriptor holds a box default value.
    _button.setEnabled(!usingPrinterSetting(descriptor));

    // Hiding the caret keeps the read-only field from looking editable.
    _textField.getCaret().setVisible(false);
    
    _propertyControl.setToolTip(new WBToolTip(_propertyControl.getTopControl(), Messages
        .getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor)));

    // A box default value is left unapplied, so the control does not show it as the property
    // value.
    if(!(descriptor.getValue() instanceof BoxDefaultValue))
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

  /**
   * Unregisters before the superclass disposes, in addition to the unregister done by the dispose
   * listener.
   */
  public void dispose()
  {
    unregisterForValidationUpdates(this);
    super.dispose();
    _logger.debug("Disposed of: " + this, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP);
  }

  /**
   * Always builds a new string property value from the editor's current text, whether or not the
   * dialog was confirmed.
   */
  protected Object doGetValue()
  {
    _logger.debug("AuthCellEditor:doGetValue() called.", Trail.EDITORS);
    _value = _variableTextEditor.toString();
    return new StringPropertyValue(_value);
  }

  /**
   * Enables the button unconditionally, even when a box default value would otherwise keep it
   * disabled.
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
   * A possible value is shown through a message lookup keyed on its label, for example label x
   * gives the key authType.possibleValue.x; any other value is shown as its raw string.
   */
  public String getLabel()
  {
    PropertyValue value = getDescriptor().getValue();
    String rc;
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
   * With a box default, focus goes to the top control and the button stays disabled; otherwise the
   * button is enabled and takes focus.
   */
  private void handleFieldFocus(PropertyDescriptor descriptor)
  {
    _button.setEnabled(!usingPrinterSetting(descriptor));
    if (!usingPrinterSetting(descriptor))
    {
      _button.setFocus();
    }
    else
    {
      getPropertyControl().getTopControl().setFocus();
    }
    // Resetting the caret to the start and hiding it again keeps the field looking static after
    // every focus change.
    _textField.setCaretOffset(0);
    _textField.getCaret().setVisible(false);
  }

  protected boolean isRequired()
  {
    return _isRequired;
  }

  /**
   * Opens the page break dialog and, if it is confirmed, stores the chosen value in the text editor
   * and applies it.
   */
  protected Object openDialogBox(Control cellEditorWindow)
  {

    String dialogValue = null;

    PageBreakDialog dialog = new PageBreakDialog(cellEditorWindow.getShell(),
        Messages.getString("pagebreak.dialog.window.title"), getDescriptor());
    dialog.setFilter(getDescriptor().getFilter());
    // A return of 0 from open is treated as confirmation; any other result leaves the value
    // untouched and fires nothing.
    if (dialog.open() == 0)
    {
      // Keyboard input is switched off only while the dialog's value is written, then switched
      // back on before the value is applied.
      _variableTextEditor.setIsKeyboardInput(false);

      dialogValue = dialog.getValue();
      _variableTextEditor.setValue(dialogValue);
      _variableTextEditor.setIsKeyboardInput(true);

      fireApplyEditorValue();
    }
    // Always returns null; the chosen value reaches the property through fireApplyEditorValue and
    // doGetValue.
    return null;
  }

  public void setButton(Button button)
  {
    _button = button;
  }

  /**
   * Shows getLabel's text, computed from the descriptor's value rather than from the value passed
   * in, which only has to be non-null.
   */
  public void setControlToValue(PropertyValue value)
  {
    if (value != null && getTextField() != null)
    {
      getTextField().setText(getLabel());
    }
  }

  public void setDescriptor(PropertyDescriptor descriptor)
  {
    _descriptor = descriptor;
  }

  public void setDialogTitle(String dialogTitle)
  {
    _dialogTitle = dialogTitle;
  }

  public void setIsRequired(boolean required)
  {
    _isRequired = required;
  }

  public void setPropertyControl(PropertyControl propertyControl)
  {
    _propertyControl = propertyControl;
  }

  public void setTextField(StyledText textField)
  {
    _textField = textField;
  }

  public void setTree(Tree tree)
  {
    _tree = tree;
  }

  public void setValidationToolTip(WBToolTip validationToolTip)
  {
    _validationToolTip = validationToolTip;
  }

  /**
   * Model facade events go to the validation handler; workflow events are checked only for
   * deletion of this editor's own task.
   */
  public void update(Observable observed, Object event)
  {
    if (observed instanceof ModelFacade)
    {
      _validationEventHandler.handleEvent((ControlEvent) event);
    }
    if (observed instanceof Workflow)
    {
      WorkflowEvent wfEvent = (WorkflowEvent) event;

      switch (wfEvent.type)
      {

        case TASK_DELETED:
        {
          // Compared by identity, so only the exact task object of this descriptor triggers
          // unregistering.
          if (wfEvent.task == getDescriptor().getTask())
          {
            _logger.debug("Deleting observers from workflow and task for: " + this, Trail.DELETE);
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
   * A null descriptor or null value counts as not using the box default, which leaves the button
   * enabled.
   */
  private boolean usingPrinterSetting(PropertyDescriptor descriptor)
  {
    return descriptor != null && descriptor.getValue() != null && descriptor.getValue().isBoxDefault();
  }
}
