package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.panels.PropertiesPanel;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyToolBar;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.properties.TabsForArrowsTraverseListener;
import com.dranotia.es.wfb.gui.properties.descriptor.EnumComboPropertyDescriptor;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.util.Collection;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

/**
 * JFace cell editor for editing combo property types
 */
public class EnumComboCellEditor extends AbstractDialogEditor {
  private StyledText _textField;
  private Button _button;
  private String _dialogTitle;
  private boolean _isRequired = false;
  private Tree _tree;
  private WBToolTip _validationToolTip;
  private WBLogger _logger = WBLogger.getInstance(EnumComboCellEditor.class);

  @SuppressWarnings("unused")
  public EnumComboCellEditor(EnumComboPropertyDescriptor descriptor, Composite composite,
      Collection<PossibleValue> possibleValues) {
    super(composite);
    setDescriptor(descriptor);
    // The composite is cast to Tree, so this editor may only be created with a Tree parent; any
    // other Composite throws ClassCastException.
    setTree((Tree) composite);
    // Runs after setDescriptor because createTheRealControl reads the descriptor's value for the
    // button state and the tooltip.
    createTheRealControl(descriptor);
  }

  /**
   * @see org.eclipse.jface.viewers.CellEditor#activate()
   */
  @Override
  public void activate() {
    _logger.debug("EnumComboCellEditor:: activate() top", Trail.EDITORS);
    if (getButton() != null && !getButton().isDisposed()) {
      getButton().setVisible(true);
    }
    if (getPropertyControl() != null) {
      getPropertyControl().activate();
    }
    _logger.debug("EnumComboCellEditor:: activate() bottom", Trail.EDITORS);
  }

  /**
   * This method sets the button for the cell editor
   */
  @Override
  protected Button createButton(Composite parent) {
    setButton(super.createButton(parent));
    getButton().addTraverseListener(new TabsForArrowsTraverseListener(getPropertyControl()));
    return getButton();
  }

  /**
   * this method creates the contents for the composite container
   */
  @Override
  protected Control createContents(Composite composite) {
    setPropertyControl(new PropertyControl(composite, SWT.NONE, this));
    return getPropertyControl().getControl();
  }

  /**
   * Create the control that the user really interacts with
   * 
   * @param descriptor
   */
  private void createTheRealControl(final PropertyDescriptor descriptor) {
    // configure the proper user input control and add it to the top level
    // control
    getPropertyControl().configure(descriptor);
    // Add a text field for displaying the value. This field is only used when
    // a non custom possible value is selected;
    setTextField(new StyledText(_propertyControl.getComposite(), SWT.SINGLE | SWT.READ_ONLY));
    getTextField().setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
    getTextField().setFont(GuiConstants.APPLICATION_FONT);

    // use the text field as the base control
    getPropertyControl().setBaseControl(getTextField());
    getTextField().addFocusListener(
        new CellEditorFocusListener(this, getTextField(), descriptor, true));
    // Move focus to the button or the top control when the field gains focus
    getPropertyControl().getBaseControl().addFocusListener(new FocusAdapter() {
      /**
       * @see org.eclipse.swt.events.FocusAdapter#focusGained(org.eclipse.swt .events.FocusEvent)
       */
      @Override
      public void focusGained(FocusEvent e) {
        handleFieldFocus(descriptor);
      }
    });
    getPropertyControl().getTopControl().addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        _logger.debug("Focus gained on top control.", Trail.EDITORS);
        handleFieldFocus(descriptor);
      }
    });
    // This second listener on the base control also calls handleFieldFocus, so each focus gain
    // there redirects focus twice.
    getPropertyControl().getBaseControl().addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        _logger.debug("Focus gained on base control.", Trail.EDITORS);
        handleFieldFocus(descriptor);
      }
    });
    // Add focus listener so we can update the toolbar
    getButton().addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent arg0) {
        // Records the text field, not the button, as the panel's current control, so toolbar
        // actions target this property.
        PropertiesPanel.currentControl = getTextField();
        _logger.debug("Focus gained on button. Enabling button: "
            + (descriptor.hasBoxDefault() && !usingPrinterSetting(descriptor)), Trail.EDITORS);
        // The printer-default toolbar item is enabled only when the descriptor has a box default
        // and the value is not already that default.
        PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.PRINTER_DEFAULT,
            descriptor.hasBoxDefault() && !usingPrinterSetting(descriptor));
        PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.INSERT_VARIABLE,
            false);
      }

      public void focusLost(FocusEvent arg0) {
        PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.INSERT_VARIABLE,
            false);
        PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.PRINTER_DEFAULT,
            false);
        _logger.debug("Focus lost on button. Enabling button: " + !usingPrinterSetting(descriptor),
            Trail.EDITORS);
        // While the value is the printer's own setting the dialog button stays disabled, so the
        // dialog cannot be opened.
        getButton().setEnabled(!usingPrinterSetting(descriptor));
      }
    });
    _logger.debug("Initialization. Enabling button: " + !usingPrinterSetting(descriptor),
        Trail.EDITORS);
    _button.setEnabled(!usingPrinterSetting(descriptor));
    // get rid of the caret
    getTextField().getCaret().setVisible(false);
    _propertyControl.setToolTip(new WBToolTip(_propertyControl.getTopControl(), Messages
        .getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor)));

    // update the dialog field so instance values show up
    getPropertyControl().setToPropertyValue();
  }

  /**
   * This method removes a control when the editor is deactivated
   */
  @Override
  public void deactivate() {
    if (_button != null) {
      _button.setVisible(false);
    }
    if (_propertyControl != null) {
      _propertyControl.deactivate();
    }
  }

  @Override
  protected void focusLost() {
  }

  public Button getButton() {
    return _button;
  }

  /**
   * This method returns the descriptor object associated with the cell editor
   */
  public PropertyDescriptor getDescriptor() {
    return _descriptor;
  }

  protected String getDialogTitle() {
    return _dialogTitle;
  }

  /**
   * Possible values are shown through their localized message key "property.value." plus the
   * label; custom values are shown as their raw string.
   */
  public String getLabel() {
    String rc;
    PropertyValue value = _descriptor.getValue();
    if (value.isPossibleValue()) {
      PossibleValue possibleVal = (PossibleValue) value;
      rc = Messages.getString("property.value." + possibleVal.getLabel());
    } else {
      rc = value.getValueAsString();
    }
    return rc;
  }

  public StyledText getTextField() {
    return _textField;
  }

  protected Tree getTree() {
    return _tree;
  }

  public WBToolTip getValidationToolTip() {
    return _validationToolTip;
  }

  /**
   * Sends focus to the button when it is usable, otherwise to the top control, so focus never
   * rests on a disabled button.
   */
  private void handleFieldFocus(PropertyDescriptor descriptor) {
    _button.setEnabled(!usingPrinterSetting(descriptor));
    if (!usingPrinterSetting(descriptor)) {
      _button.setFocus();
    } else {
      _propertyControl.getTopControl().setFocus();
    }
  }

  protected boolean isRequired() {
    return _isRequired;
  }

  /**
   * This method opens the dialog
   * 
   * @param control
   *          the control used by the editor
   */
  @Override
  protected Object openDialogBox(Control control) {
    // Base the mode on the prop descriptor type
    EnumComboDialog.Mode mode = EnumComboDialog.Mode.IntegerRangeDialog;
    // Any descriptor type other than "stringEnumCombo" opens the dialog in integer range mode.
    if (_descriptor.getType().equals("stringEnumCombo")) {
      mode = EnumComboDialog.Mode.StringDialog;
    }
    EnumComboDialog enumOptionDlg = new EnumComboDialog(control.getShell(), getDialogTitle(),
        getDescriptor(), mode);
    enumOptionDlg.setFilter(getDescriptor().getFilter());

    // On cancel the descriptor and field are left untouched; getResult is read only after OK.
    if (enumOptionDlg.open() == Window.OK) {
      _descriptor.setValue(enumOptionDlg.getResult());
      _textField.setText(getLabel());
    }

    // Always returns null; the value is written straight into the descriptor rather than returned
    // to the cell editor.
    return null;
  }

  public void setButton(Button button) {
    _button = button;
  }

  /**
   * This method sets the value of the control in the tree viewer. Before calling this, the property model
   * must have the new value.
   */
  public void setControlToValue(PropertyValue propertyValue) {
    if (getTextField() != null) {
      getTextField().setText(this.getLabel());
    }
  }

  public void setDescriptor(PropertyDescriptor _descriptor) {
    this._descriptor = _descriptor;
  }

  public void setDialogTitle(String _dialogTitle) {
    this._dialogTitle = _dialogTitle;
  }

  public void setIsRequired(boolean b) {
    _isRequired = b;
  }

  public void setPropertyControl(PropertyControl _propertyControl) {
    this._propertyControl = _propertyControl;
  }

  public void setTextField(StyledText _textField) {
    this._textField = _textField;
  }

  public void setTree(Tree _tree) {
    this._tree = _tree;
  }

  public void setValidationToolTip(WBToolTip toolTip) {
    _validationToolTip = toolTip;
  }

  /**
   * Whether the property currently uses the printer's own setting.
   */
  private boolean usingPrinterSetting(final PropertyDescriptor descriptor) {
    return descriptor.getValue().isBoxDefault();
  }

}
