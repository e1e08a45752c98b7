package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * This class is exclusively for the purpose of handling special cases for the combobox control.
 */
@SuppressWarnings("unused")
public class EnumComboDialog extends Dialog {
  /**
   * The descriptor for the property being edited
   */
  private PropertyDescriptor _descriptor;

  /**
   * The result of the edit
   */
  private PropertyValue _result;

  /**
   * The current filter needed for the property
   */
  private String _filter;

  /**
   * The spinner control, used for integer range values
   */
  private Spinner _spinner;
  private Combo _comboBox;
  private Text _text;
  private String _title;
  private Mode _mode;
  private PossibleValue[] _possibleValues;
  private Button _okButton;

  /**
   * Enum used to indicate to constructor the type of dialog mode to display
   */
  public enum Mode {
    IntegerRangeDialog, StringDialog
  }

  /**
   * Create a combo dialog box in the given mode
   */
  public EnumComboDialog(Shell parent, String title, PropertyDescriptor descriptor, Mode mode) {
    super(parent);
    setTitle(title);
    setDescriptor(descriptor);
    setDialogMode(mode);
  }

  /**
   * This method is called when the OK and CANCEL buttons are pressed
   */
  @Override
  protected void buttonPressed(int buttonId) {
    if (buttonId == Dialog.OK) {
      // store the result
      if (getEditor().isEnabled()) {
        Mode mode = getDialogMode();
        switch (mode) {
          case IntegerRangeDialog:
            // The spinner's selection is already clamped to its range, so its text form is a plain
            // decimal integer.
            String spinnerVal = Integer.toString(getSpinner().getSelection());
            _result = new StringPropertyValue(spinnerVal);
            break;
          case StringDialog:
          default:
            _result = new StringPropertyValue(getText().getText());
            break;
        }
      }
    }
    // the cancel button was pushed
    else {
      // Any button other than OK clears the result, so callers see null after a cancel.
      _result = null;
    }
    // call the super method to close the dialog
    super.buttonPressed(buttonId);
  }

  /**
   * This is called to configure the elements of the Dialog Box
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    if (getTitle() != null) {
      newShell.setText(getTitle());
    }
    // set the minimum dialog size
    newShell.setMinimumSize(400, 200);
  }

  /**
   * Creates the OK and Cancel buttons
   */
  @Override
  protected void createButtonsForButtonBar(Composite composite) {
    // _okButton is kept so the spinner's modify listener can disable OK while the typed value is
    // out of range; that listener skips its check until this runs.
    _okButton = createButton(composite, Dialog.OK, Messages.getString("button.label.ok"), true);
    createButton(composite, Dialog.CANCEL, Messages.getString("button.label.cancel"), false);
  }

  /**
   * This method creates a radio button for each possible value
   * 
   * @param parent
   * @return the last button created
   */
  private Button createButtons(Composite parent) {
    FormData data = null;
    Button b = null;
    int top = 0;
    boolean customValueSelected = false;

    PropertyValue currentValue = _descriptor.getValue();

    // A value that is not a possible value was entered by hand, and it maps to the option carrying
    // IS_CUSTOM_VALUE.
    if (!currentValue.isPossibleValue()) {
      customValueSelected = true;
    }

    // Process the possible values
    for (PossibleValue val : _possibleValues) {
      b = new Button(parent, SWT.RADIO);
      b.setText(Messages.getString("property.value." + val.getLabel()));
      b.setFont(GuiConstants.APPLICATION_FONT);
      b.setData(val);

      // Check to see if the current value is a Possible Value
      if (val.equals(currentValue)) {
        b.setSelection(true);
      }
      // If the current value isn't a PossibleValue, find the
      // "custom possible value" option and select it. We don't
      // have to worry about the text. The dialog box will be
      // created with the text already displayed.
      if (customValueSelected && val.hasAttribute(PropertyValue.Attributes.IS_CUSTOM_VALUE)) {
        b.setSelection(true);
      }

      data = new FormData();
      data.left = new FormAttachment(0, 10);
      // Each radio button sits 25 pixels below the previous one; top is used as a form percentage,
      // so the sixth would start at 125 percent, which the fewer-than-five limit keeps from
      // happening.
      data.top = new FormAttachment(top, 10);
      top += 25;
      b.setLayoutData(data);
      b.addSelectionListener(new SelectionAdapter() {
        // Add a selection listener so the edit text box will
        // be disabled/enabled based on if the value
        // is a custom value or not
        @Override
        public void widgetSelected(SelectionEvent e) {
          PropertyValue widgetVal = (PropertyValue) e.widget.getData();
          if (widgetVal.hasAttribute(PropertyValue.Attributes.IS_CUSTOM_VALUE)) {
            // Enable the editor control
            getEditor().setEnabled(true);
          } else {
            // Disable the editor control and store the result
            getEditor().setEnabled(false);
            _result = widgetVal;
          }
        }
      });
    }
    // The last button is returned so the editor control can be placed to its right and centered on
    // it, beside the custom option if it comes last.
    return b;
  }

  /**
   * This method creates a combo box listing the possible values
   * 
   * @param parent
   * @return the combo box
   */
  private Control createCombobox(Composite parent) {
    FormData data = null;

    _comboBox = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
    data = new FormData();
    data.left = new FormAttachment(0, 10);
    int verticalCenteringFactor = 35;
    data.top = new FormAttachment(0, 45);
    _comboBox.setForeground(GuiConstants.COLOR_TEXT);
    _comboBox.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
    _comboBox.setFont(GuiConstants.APPLICATION_FONT);
    _comboBox.setLayoutData(data);
    PropertyValue currentValue = _descriptor.getValue();
    for (PossibleValue val : _possibleValues) {
      _comboBox.add(Messages.getString("property.value." + val.getLabel()));
    }
    // When several options match, the later setText wins; the custom option is chosen when the
    // current value is not a possible value.
    boolean customValueSelected = !currentValue.isPossibleValue();
    for (PossibleValue val : _possibleValues) {
      if (currentValue.equals(val)) {
        _comboBox.setText(Messages.getString("property.value." + val.getLabel()));
      }
      if (customValueSelected && val.hasAttribute(PropertyValue.Attributes.IS_CUSTOM_VALUE)) {
        _comboBox.setText(Messages.getString("property.value." + val.getLabel()));
      }
    }

    // Set the number of elements in the dropdown list, but place a max on
    // it, so the list doesn't run off the screen.
    int visibleCnt = _possibleValues.length;
    // Caps the drop-down height at 10 rows; for example 14 values show 10 rows with a scroll bar.
    if (visibleCnt > 10) {
      visibleCnt = 10;
    }
    _comboBox.setVisibleItemCount(visibleCnt);

    _comboBox.addSelectionListener(new SelectionAdapter() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        applyComboSelection();
      }
    });

    return _comboBox;
  }

  /**
   * Enables the editor for a custom value, otherwise stores the selected value as the result
   */
  private void applyComboSelection() {
    int selection = _comboBox.getSelectionIndex();
    // The combo items were added in the same order as _possibleValues, so the selection index maps
    // straight to the array.
    PossibleValue pval = _possibleValues[selection];
    if (pval.hasAttribute(PropertyValue.Attributes.IS_CUSTOM_VALUE)) {
      // Enable the editor control
      getEditor().setEnabled(true);
    } else {
      // Disable the editor control and store the result
      getEditor().setEnabled(false);
      _result = pval;
    }
  }

  /**
   * This method creates the contents for the dialog box
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(new FormLayout());
    Control lastControl;
    Collection<PossibleValue> possibleValues = getDescriptor().getPossibleValues();
    // if the number of possible values is less than 5 then
    // user radio buttons else user a combo
    _possibleValues = possibleValues.toArray(new PossibleValue[0]);
    // Starts the result at the current value, so pressing OK without changing anything keeps it.
    _result = getDescriptor().getValue();
    // Fewer than 5 possible values use radio buttons, 5 or more use a combo.
    if (_possibleValues.length < 5) {
      lastControl = createButtons(composite);
    } else {
      lastControl = createCombobox(composite);
    }

    // depending on the mode create the required dialog controls
    switch (getDialogMode()) {
      case IntegerRangeDialog: {
        setSpinner(createSpinner(composite, lastControl));
        break;
      }
      case StringDialog:
      default: {
        setText(createText(composite, lastControl));
        break;
      }
    }

    return composite;
  }

  /**
   * This method creates a spinner control
   * 
   * @param parent
   * @param lastControl
   *          The previous control created, used for layout purposes
   * @return
   */
  private Spinner createSpinner(Composite parent, Control lastControl) {
    boolean enableSpinner = false;

    // Create a spinner control
    final Spinner spinner = new Spinner(parent, SWT.BORDER);
    spinner.setMinimum(0);
    // The widget range is wide; the descriptor's min and max are enforced by the listeners below
    // instead.
    spinner.setMaximum(Integer.MAX_VALUE);

    // Limit the range of values that can be entered
    final int max = _descriptor.getMax();
    final int min = _descriptor.getMin();

    // Clamp text inserted without a key press
    spinner.addListener(SWT.Verify, new Listener() {

      public void handleEvent(Event event) {
        // Only text inserted without a key press, such as a paste, is clamped here; typed digits
        // pass through and are caught by the focus-out and modify listeners.
        if (event.keyCode != 0) {
          return;
        }
        try {
          int value = Integer.parseInt(event.text);
          if (value > max) {
            // A pasted 500 with max 100 is rewritten to "100" before it reaches the field.
            event.text = Integer.toString(max);
          } else if (value < min) {
            event.text = Integer.toString(min);
          }
        }

        catch (NumberFormatException e) {
          // do nothing what so ever
        }
      }
    });

    // Clamp the value when the spinner loses focus
    spinner.addListener(SWT.FocusOut, new Listener() {

      public void handleEvent(Event event) {
        try {
          // Non-numeric text is left as it is, since the parse failure is ignored.
          int value = Integer.parseInt(spinner.getText());
          if (value > max) {
            spinner.setSelection(max);
          } else if (value < min) {
            spinner.setSelection(min);
          }
        }

        catch (NumberFormatException e) {
          // do nothing what so ever
        }
      }
    });

    spinner.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent event) {
        if (null != _okButton) {
          try {
            int value = Integer.parseInt(spinner.getText());
            // OK is disabled, not corrected, while the text is outside min..max; unparsable text
            // leaves the button state unchanged.
            if (value > max) {
              _okButton.setEnabled(false);
            } else if (value < min) {
              _okButton.setEnabled(false);
            } else {
              _okButton.setEnabled(true);
            }
          }

          catch (NumberFormatException e) {
            // do nothing what so ever
          }
        }
      }
    });

    int spinnerValueInt = _descriptor.getMin();
    PropertyValue currentValue = _descriptor.getValue();

    // Only a custom value entered by the user (not a possible
    // value) enables the spinner.
    if (currentValue.isPossibleValue()) {
      // If the possible value is a range, use the default value
      // instead of the range value.
      currentValue = _descriptor.getDefaultValue(Property.DefaultValueType.STRING_VALUE);
    } else {
      enableSpinner = true;
    }

    if (null != currentValue) {
      // Assumes the value string is a decimal integer; any other text throws NumberFormatException
      // here and the dialog area fails to build.
      spinnerValueInt = Integer.parseInt(currentValue.getValueAsString());
    }
    // With no value at all the spinner starts at the descriptor's minimum.
    spinner.setSelection(spinnerValueInt);
    spinner.setIncrement(1);
    spinner.setPageIncrement(1);

    // Set the layout for the spinner
    spinner.pack();
    FormData data = new FormData();
    data.width = 100;
    data.left = new FormAttachment(lastControl, 10, SWT.RIGHT);
    // Vertically centered on the last radio button or on the combo, placed 10 pixels to its right.
    data.top = new FormAttachment(lastControl, 0, SWT.CENTER);
    spinner.setLayoutData(data);

    // Set the enabled flag based on if the current value is a possible value or not
    spinner.setEnabled(enableSpinner);
    return spinner;
  }

  /**
   * This method creates a text control
   * 
   * @param parent
   * @param lastControl
   *          The previous control created, used for layout purposes
   * @return
   */
  private Text createText(Composite parent, Control lastControl) {
    boolean enableText = false;

    // Create a text control
    Text text = new Text(parent, SWT.BORDER);
    PropertyValue currentValue = _descriptor.getValue();

    // Only a custom value entered by the user (not a possible
    // value) enables the text field.
    if (currentValue.isPossibleValue()) {
      // If the possible value is a range, use the default value
      // instead of the range value.
      currentValue = _descriptor.getDefaultValue(Property.DefaultValueType.STRING_VALUE);
    } else {
      enableText = true;
    }
    // If the descriptor has no string default for a possible value, the text starts empty, like
    // the spinner starting at its minimum.
    if (null != currentValue) {
      text.setText(currentValue.getValueAsString());
    }

    // Set the layout for the text
    text.pack();
    FormData data = new FormData();
    data.width = 100;
    data.left = new FormAttachment(lastControl, 10, SWT.RIGHT);
    data.top = new FormAttachment(lastControl, 0, SWT.CENTER);
    text.setLayoutData(data);

    // Set the enabled flag based on if the current value is a possible value or not
    text.setEnabled(enableText);
    return text;
  }

  /**
   * Returns the _descriptor.
   * 
   * @return Returns the _descriptor.
   */
  public PropertyDescriptor getDescriptor() {
    return _descriptor;
  }

  /**
   * Returns the mode for the dialog
   * 
   * @return
   */
  private Mode getDialogMode() {
    return _mode;
  }

  /**
   * This returns the appropriate editor depending on the mode
   * 
   * @return
   */
  private Control getEditor() {
    // Returns the control for the mode: the spinner when ranged, otherwise the text; the other one
    // is never created, so it stays null.
    switch (getDialogMode()) {
      case IntegerRangeDialog:
        return _spinner;
      case StringDialog:
      default:
        return _text;
    }
  }

  /**
   * Returns the _filter.
   * 
   * @return Returns the _filter.
   */
  protected String getFilter() {
    return _filter;
  }

  /**
   * Returns the _result.
   * 
   * @return Returns the _result.
   */
  public PropertyValue getResult() {
    return _result;
  }

  /**
   * Gets the spinner control. Can be null if the mode is not ranged.
   * 
   * @return
   */
  private Spinner getSpinner() {
    return _spinner;
  }

  /**
   * Returns the editable text control.
   * 
   * @return Returns the editable text control.
   */
  private Text getText() {
    return _text;
  }

  /**
   * Returns the _title.
   * 
   * @return Returns the _title.
   */
  public String getTitle() {
    return _title;
  }

  /**
   * Sets the descriptor
   * 
   * @param descriptor
   */
  public void setDescriptor(PropertyDescriptor descriptor) {
    _descriptor = descriptor;
  }

  /**
   * Set the mode for the dialog
   * 
   * @param mode
   */
  private void setDialogMode(Mode mode) {
    _mode = mode;
  }

  /**
   * Set's the filter for the integer range
   * 
   * @param filter
   */
  public void setFilter(String filter) {
    _filter = filter;
  }

  /**
   * Set's the spinner control and it's properties
   * 
   * @param spinner
   */
  private void setSpinner(Spinner spinner) {
    spinner.setFont(GuiConstants.APPLICATION_FONT);
    _spinner = spinner;
  }

  /**
   * Set's the editor control and it's properties
   * 
   * @param text
   */
  private void setText(Text text) {
    text.setFont(GuiConstants.APPLICATION_FONT);
    _text = text;
  }

  /**
   * Set's the _title to the given value
   * 
   * @param title
   */
  public void setTitle(String title) {
    _title = title;
  }
}
