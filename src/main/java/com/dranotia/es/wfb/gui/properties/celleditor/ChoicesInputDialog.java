package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.InvalidValueException;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog for editing a list of choices (label, id and default selection).
 * 
 * 
 */
public class ChoicesInputDialog
  extends Dialog
  implements TableEditorClient
{
  /**
   * Column indices follow the order the TableColumns are created in addChoicesControl: default,
   * order, label, then id. A change in creation order must be matched here.
   */
  private static final int COLUMN_CHOICE_DEFAULT = 0;
  private static final int COLUMN_CHOICE_ID      = 3;
  private static final int COLUMN_CHOICE_ORDER   = 1; // Column is not editable
  private static final int COLUMN_CHOICE_LABEL   = 2;
  /**
   * No table column is ever created at index 4. assignValuesToItem loops only over the existing
   * columns, so this value never reaches its switch.
   */
  private static final int COLUMN_CHOICE_VALUE   = 4;

  private Button         _addButton;
  private String                  _columnLabelName = Messages.getString("choicesDialog.column.label"); //$NON-NLS-1$
  private String                  _columnValueName = Messages.getString("choicesDialog.column.id");    //$NON-NLS-1$
  private Property                _allowMultipleChoices;
  private String                  _cancelLabel     = Messages.getString("property.cancelbutton.label");    //$NON-NLS-1$
  private Vector<PropertyValue>         _choices;                    // the dialog
                                                                     // result
  private Table                   _choiceTable;
  private Button         _deleteButton;
  private StringBuffer            _displayValue;                     // the
                                                                     // dialog
                                                                     // result
                                                                     // in
                                                                     // readable
                                                                     // form
  private Vector<PropertyValue>         _ids;                        // the dialog
                                                                     // result
                                                                     // - the
                                                                     // list of
                                                                     // ids
  private int                     _index           = 0;              // the
                                                                     // selected
                                                                     // index
  private WBLogger                _logger;
  private int                     _maxVectorSize;                    // maximum
                                                                     // size of
                                                                     // the
                                                                     // vector
                                                                     // from the
                                                                     // model
  private Button         _multipleSelectCheckBox;
  private boolean                 _multipleSelectionsAllowed;
  private Button         _okButton;
  private String                  _okLabel         = Messages.getString("property.okbutton.label");                   //$NON-NLS-1$
  private Property                _optionIdsProperty;
  private Property                _optionLabelsProperty;
  private Property                _optionSelectedProperty;
  private boolean                 _problemFound;
  private Vector<PropertyValue>         _selected;                   // indicates
                                                                     // which
                                                                     // rows are
                                                                     // selected
  private StateControl.State      _state;
  private String                  _title;
  private IInputValidator         _validator;
  private VectoredPropertyValue          _value            = null;
  private TableEditor             _tableEditor     = null;

  /**
   * ChoicesInputDialog constructor
   * 
   * @param parentShell Shell
   * @param dialogTitle String
   * @param dialogMessage String
   * @param initialValue initialValue
   * @param validator IInputValidator
   */
  public ChoicesInputDialog(Shell parentShell, String dialogTitle, 
      String dialogMessage, CompositeProperty initialValue, IInputValidator validator) {
    super(parentShell);

    _logger = WBLogger.getInstance(ChoicesInputDialog.class);
    
    _title = dialogTitle;
    _validator = validator;
    // This must run before the max-size lookup below, because that lookup reads the label and id
    // properties it sets.
    initializeProperties(initialValue);
    _index = 0;

    // Determine maximum vector size
    // Choices - Labels and Ids
    _maxVectorSize = _optionLabelsProperty.getMaxVectorSize();
    // The dialog's limit is the smaller of the two model maxima, so labels and ids can never grow
    // past the tighter limit. Example: labels 10 and ids 8 gives 8.
    int size = _optionIdsProperty.getMaxVectorSize();
    if (size < _maxVectorSize)
      _maxVectorSize = size;

  }

  /**
   * populateWithExistingModelValues
   * 
   */
  private void populateWithExistingModelValues() {
    
    /*
     * Create one row for each entry in the labels vector of the model; the
     * row contents are filled in when each row is created.
     */
    for (int i = 0; i < _choices.size(); i++) {
        // This makes one row per existing label. Each row's cells are filled later by the
        // doOnCreationOfRow callback, which uses the row's index into _choices, _ids and
        // _selected.
        _tableEditor.createItem();
    }
}

  /**
   * Creates and intializes the JFace control that is used to enter the input.
   * 
   * @param composite
   *          Composite
   */
  private void addChoicesControl(Composite composite) {

    _choiceTable = new Table(composite, SWT.CHECK | SWT.BORDER
        | SWT.FULL_SELECTION);
    _choiceTable.setFont(GuiConstants.APPLICATION_FONT);

    _choiceTable.setLinesVisible(true);
    _choiceTable.setHeaderVisible(true);
    _choiceTable.setToolTipText(""); //$NON-NLS-1$

    // Fixed row height
    _choiceTable.addListener(SWT.MeasureItem, new Listener() {
      public void handleEvent(Event event) {
        // Every row is forced to 20 pixels whatever its content, so the cell editors line up with
        // the rows.
        event.height = 20;
      }
    });

    TableColumn value;

    TableColumn selected = new TableColumn(_choiceTable, SWT.NONE);
    TableColumn number = new TableColumn(_choiceTable, SWT.NONE);
    TableColumn text = new TableColumn(_choiceTable, SWT.NONE);
    value = new TableColumn(_choiceTable, SWT.NONE);

    selected.setText(Messages.getString("choicesDialog.column.default"));    //$NON-NLS-1$
    number.setText(Messages.getString("choicesDialog.column.number"));    //$NON-NLS-1$
    text.setText(_columnLabelName); //$NON-NLS-1$
    value.setText(_columnValueName); //$NON-NLS-1$

    // Scale it correctly
    selected.pack();
    number.pack();
    text.pack();
    value.pack();

    int selectWidth = 57;
    int numberWidth = 57;
    int textWidth = 261;
    // The four column widths add up to 475, the shell width set in configureShell. Here the id
    // column gets 475 - 375 = 100 pixels.
    int valueWidth = 475 - (selectWidth + numberWidth + textWidth);

    selected.setWidth(selectWidth);
    number.setWidth(numberWidth);
    text.setWidth(textWidth);
    value.setWidth(valueWidth);

    _choiceTable.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        TableItem item = (TableItem) event.item;
        TableItem tmp;
        String display = event.detail == SWT.CHECK ? "Checked" : "Selected"; //$NON-NLS-1$ //$NON-NLS-2$
        _logger.debug("" + event.item + " " + display, Trail.CHOICES); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // If multiple selections aren't allowed, make sure we don't have more
        // than one row checked a time
        if (event.detail == SWT.CHECK) {
          // This rule applies only when a box is being checked. Unchecking never touches the other
          // rows, so zero checked rows is allowed.
          if (!_multipleSelectionsAllowed && item.getChecked()) {
            for (int n = 0; n < _choiceTable.getItemCount(); n++) {
              // Cycle thru all the items in the list and make sure that only
              // the one user selected
              // is checked (or completely unchecked). We can do that after the
              // fact because we
              // only provide a list of PropertyValue objects to the model when
              // the user clicks OK.
              tmp = _choiceTable.getItem(n);
              if (tmp != item)
                tmp.setChecked(false);

            }
          }
          // Adjust the index accordingly
          _index = _choiceTable.indexOf(item);
          _choiceTable.setSelection(_index);
        }

        else {
          // Find out what row is selected
          _index = _choiceTable.indexOf(item);
        }
      }
    });

    _tableEditor = new TableEditor(this);
    populateWithExistingModelValues();

    GridData gridData = new GridData();
    gridData.grabExcessVerticalSpace = true;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.verticalAlignment = GridData.FILL;
    _choiceTable.setLayoutData(gridData);

    _choiceTable.layout(true);
  }

  /**
   * addMultipleSelectionsControl
   * 
   * @param dialogArea Composite
   */
  private void addMultipleSelectionsControl(Composite dialogArea) {
    _multipleSelectCheckBox = new Button(dialogArea, SWT.CHECK);
    _multipleSelectCheckBox.setText(Messages.getString("property.tooltip.allowmultiple"));    //$NON-NLS-1$
    _multipleSelectCheckBox.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {

        // Flip multiple selection flag
        _multipleSelectionsAllowed = !_multipleSelectionsAllowed;
        // The model property is updated right away, not on OK. Cancel does not undo the toggle.
        _allowMultipleChoices.setValue(new BooleanPropertyValue(_multipleSelectionsAllowed));

        /*
         * If multiple selections are not allowed uncheck all but the first
         * selection.
         */
        if (!_multipleSelectionsAllowed) {
          TableItem curItem;
          boolean selected = true;

          for (int i = 0; i < _choiceTable.getItemCount(); i++) {
            curItem = _choiceTable.getItem(i);

            // The first checked row keeps its check and every checked row after it is cleared. If
            // no row is checked, nothing changes.
            if (selected && curItem.getChecked())
              selected = false;
            else if (!selected)
              curItem.setChecked(false);
          }

        }

      }

    });
    // This sets the initial state without running the listener, so the flag is not flipped twice.
    _multipleSelectCheckBox.setSelection(_multipleSelectionsAllowed);
  }

  /**
   * buttonPressed
   * 
   * @param buttonId int
   * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
   */
  protected void buttonPressed(int buttonId) {

    if (buttonId == IDialogConstants.OK_ID) {
      // The state is optimistically set to "has value". getChoices or getIds moves it to an error
      // state before they throw on a blank cell.
      _problemFound = false;

      setState(StateControl.State.REQUIRED_PROPERTY_HAS_VALUE);

      try {
        // Labels are read before ids, so a blank label is reported ahead of a blank id. Any
        // exception keeps the dialog open and shows its message. The model properties written
        // before the throw stay written.
        setPropertyValue(getChoices());
        getIds();
        recordSelection();

        super.buttonPressed(buttonId);
      }
      catch (Exception e) {
        displayErrorMessage(e.getMessage());
      }
    }
    else {
      // Ignore changes
      setPropertyValue(null);
      super.buttonPressed(buttonId);
    }

  }

  /**
   * Displays a dialog with an error
   */
  private void displayErrorMessage(String message) {
    new MessageDialog(getShell(), Messages.getString("labelEditor.error.dialog.title"), // dialog title    //$NON-NLS-1$
        null, // accept the default window icon
        message, MessageDialog.WARNING, new String[] { Messages.getString("labelEditor.error.dialog.acknowledge") }, // a    //$NON-NLS-1$
                                                                                                                   // single
                                                                                                                   // acknowledge
                                                                                                                   // button
        0).open(); // the first button is the default
  }

  /**
   * configureShell
   * 
   * @param newShell Shell
   * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setSize(475, 525);

    if (_title != null) {
      newShell.setText(_title);
    }
  }

  /**
   * createButtonsForButtonBar
   * 
   * @param parent Composite
   * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
   */
  protected void createButtonsForButtonBar(Composite parent) {
    SelectionAdapter selectionAdapter;

    // Add button
    _addButton = createButton(parent, IDialogConstants.NEXT_ID,
        Messages.getString("property.tooltip.pagebreak.add"), false);    //$NON-NLS-1$

    selectionAdapter = new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {

        // The new row is created through the editor, which calls back doOnCreationOfRow. That
        // callback renumbers the rows from _index onward.
        _tableEditor.createItem();
        _choiceTable.select(_index);
        updateChoiceLabels();
      }
    };
    _addButton.addSelectionListener(selectionAdapter);



    // Delete button
    _deleteButton = createButton(parent, IDialogConstants.BACK_ID,
        Messages.getString("property.tooltip.pagebreak.delete"), false);    //$NON-NLS-1$

    selectionAdapter = new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        // The cell editors are disposed before the row is removed, so no editor is left attached
        // to a removed item.
        _tableEditor.disposeOfEditors();
        if (_choiceTable.getItemCount() == 0)
          return;
        // This removes the row at _index, which is the last clicked row, or row 0 by default.
        _choiceTable.remove(_index);
        // The index moves back one step but never below 0, so the selection stays on a valid row
        // unless the table is now empty.
        decrementIndex();
        _choiceTable.select(_index);
        _choiceTable.layout(true);
        updateChoiceLabels();
      }
    };
    _deleteButton.addSelectionListener(selectionAdapter);


    // OK button
    _okButton = createButton(parent, IDialogConstants.OK_ID, _okLabel, false);

    Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, _cancelLabel, // label                //$NON-NLS-1$
        false); // this is not the default button

    cancelButton.addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent e) {
        _logger.debug("event=" + e, Trail.CHOICES);    //$NON-NLS-1$
        switch (e.detail) {
        }
      }
    });

  }

  /**
   * Assigns the values in the column line of the row to the TableItem.
   * 
   * 
   * @param item
   */
  public void assignValuesToItem(TableItem item)
  	throws InvalidValueException
  {
    PropertyValue pv = null;
    // The row index into the model vectors is the row's position in the table. _choices, _ids and
    // _selected must each have at least index+1 entries.
    int index = _choiceTable.indexOf(item);

    for (int d = 0; d < _choiceTable.getColumnCount(); d++) {
      switch (d) {
        case COLUMN_CHOICE_DEFAULT:
          // The default column shows only the check box. Its text is blanked, and the checked
          // state comes from the "optionSelected" vector.
          item.setText(COLUMN_CHOICE_DEFAULT, ""); // blank out //$NON-NLS-1$    

          pv = _selected.elementAt(index);
          boolean isSelected = false;
          if (pv != null) {
              isSelected = Boolean.parseBoolean(pv.getValueAsString());
          }
          item.setChecked(isSelected);
          break;

        case COLUMN_CHOICE_ORDER:
          // This writes the zero-based index. updateChoiceLabels later replaces it with the
          // one-based number from the current position onward.
          item.setText(COLUMN_CHOICE_ORDER, String.valueOf(index));

          break;

        case COLUMN_CHOICE_LABEL:
          pv = _choices.elementAt(index);
          if (pv != null) {
            item.setText(COLUMN_CHOICE_LABEL, pv.getValueAsString());
          }
          break;

        case COLUMN_CHOICE_ID:
          pv = _ids.elementAt(index);
          // Unlike the label case, there is no null check here. A null id entry would throw.
          item.setText(COLUMN_CHOICE_ID, pv.getValueAsString());
          break;

        default:
        	// Reaching this throws for any column index not handled above.
        	throw new InvalidValueException("Unhandled column value assignment.");
      }
    }
  }

  /**
   * Returns a list of the columns in the table
   * 
   * @return ArrayList
   */
  public ArrayList<TableEditorColumnConfiguration> getColumnConfiguration() {
	  // The entries must stay in the same order as the table columns. The boolean marks whether
	  // that column gets a cell editor, so only Label and Value are editable.
	  ArrayList<TableEditorColumnConfiguration> config = new ArrayList<TableEditorColumnConfiguration>();

    config.add(new TableEditorColumnConfiguration("Default", false));      //$NON-NLS-1$
    config.add(new TableEditorColumnConfiguration("Order", false)); //$NON-NLS-1$
    config.add(new TableEditorColumnConfiguration("Label", true)); //$NON-NLS-1$
    config.add(new TableEditorColumnConfiguration("Value", true));    //$NON-NLS-1$
    return config;
  }

  /**
   * Returns the high level container for this.
   * 
   * @return Table
   */
  public Table getTable() {
    return _choiceTable;
  }

  /**
   * If there is already a corresponding model value in this data model column,
   * deal with that and not the creation of a new row.
   * 
   * @param item
   */
  public void doOnCreationOfRow(TableItem item) {
    // if there is already a model value then let the model deal with
    // the row's contents

    int index = _choiceTable.indexOf(item);
    // Rows within the size of the loaded label vector are filled from the model. Rows past it,
    // such as those from Add, stay empty except for the renumbering below.
    if (alreadyExistsInModel(index)) {
        try 
        {
            assignValuesToItem(item);
        }
        catch(InvalidValueException ex) 
        {
            ex.printStackTrace();
        }
    } 
    updateChoiceLabels();
  }

  private Text labelText = null;
  private Text idText   = null;
  public void doOnCreationOfCellControl(final TableItem item, final int column, Text text) {
    
    //once both label and id controls have been created, mirror label edits into the id
    if ( column == COLUMN_CHOICE_LABEL ) {
        labelText = text;
    } else if ( column == COLUMN_CHOICE_ID ) {
        idText = text;
        if ( labelText != null ) {
            labelText.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent newEvent) {
                    // update the id text after the label text is verified
                    idText.setTopIndex(labelText.getTopIndex());
                    idText.setSelection(newEvent.start,newEvent.end);
                    // The id mirrors label typing only while the two texts are still equal. Once
                    // the user gives the id its own value, mirroring stops.
                    if ( idText.getText().equals(labelText.getText()) ) {
                    	_logger.debug("verifyText: setting text to: " + newEvent.text, Trail.CHOICES);
                    	idText.insert(newEvent.text);
                    }
                    if ( item != null ) {
                        _logger.debug("verifyText:eventItem != null setting text to: " + newEvent.text, Trail.CHOICES); //$NON-NLS-1$
                        item.setText(COLUMN_CHOICE_ID,idText.getText());
                    }
                }
            });
          }
    } 
    text.addVerifyListener(new VerifyListener() {

        public void verifyText(VerifyEvent e) {
            // Tabs are stripped from typed or pasted text, because Tab is used for moving between
            // cells.
            e.text = e.text.replace("\t", ""); // do not show any \t characters //$NON-NLS-1$ //$NON-NLS-2$
            e.doit = true;

        }
    });
}

  /**
   * Returns whether the model already has data for the current row
   * 
   * @param index
   * @return boolean
   */
  private boolean alreadyExistsInModel(int index) {
    
    // This is true for indices 0 through _choices.size()-1. An empty model returns false for every
    // row.
    return index <= (_choices.size() - 1);
  }

  /**
   * createDialogArea
   * 
   * @param parent Composite
   * @return Control
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    GridLayout layout = new GridLayout(1, false);

    composite.setLayout(layout);
    addChoicesControl(composite);
    addMultipleSelectionsControl(composite);
    return composite;
  }

  private void decrementIndex() {
    if (_index > 0)
      _index--;
  }

  /**
   * Returns the choices as a VectoredPropertyValue.
   * 
   * @return VectoredPropertyValue
   */
  private VectoredPropertyValue getChoices() {

    PropertyValue pv;
    String choice;
    _choices = new Vector<PropertyValue>();
    _displayValue = new StringBuffer();

    for (int i = 0; i < _choiceTable.getItemCount(); i++) {
      // Entries are separated by a single space, for example "1. Red 2. Blue".
      if (i != 0)
        _displayValue.append(" "); //$NON-NLS-1$

      TableItem item = _choiceTable.getItem(i);
      choice = item.getText(COLUMN_CHOICE_LABEL);
      // A blank or whitespace-only label aborts the whole OK. The model's label property is not
      // updated in that case.
      if (StringUtils.isBlank(choice)) {
          setState(StateControl.State.REQUIRED_PROPERTY_ERROR);
          throwMissingValueException(_columnLabelName);
      }
      // Save off the value, both in a vector and a string
      _displayValue.append(item.getText(COLUMN_CHOICE_ORDER) + ". " + choice); //$NON-NLS-1$
      pv = new StringPropertyValue(choice);
      _choices.add(pv);
     

    }

    // Now set the updated list into the correct model variable
    _optionLabelsProperty.setValue(new VectoredPropertyValue(_choices));

    return new VectoredPropertyValue(_choices);
  }
  
  /**
   * throwMissingValueException
   * 
   */
  private void throwMissingValueException(String columnName) {
      String msgTemplate = Messages.getString("choicesDialog.dialog.missingValue.message");
      String userMessage = MessageFormat.format(msgTemplate, new Object[]{columnName});
      // IllegalStateException carries the localized message, and buttonPressed shows it to the
      // user.
      throw new IllegalStateException(userMessage);
      
  }

  /**
   * Collects the values for the ids and stores them in the model.
   */
  public void getIds() {

    _ids = new Vector<PropertyValue>();

    for (int d = 0; d < _choiceTable.getItemCount(); d++) {
      TableItem item = _choiceTable.getItem(d);
      String value = item.getText(COLUMN_CHOICE_ID);
      if (StringUtils.isBlank(value)) {
          setState(StateControl.State.REQUIRED_PROPERTY_ERROR);
          throwMissingValueException(_columnValueName);
      }
      _ids.add(new StringPropertyValue(value));
    }
    // Update the model variable
    _optionIdsProperty.setValue(new VectoredPropertyValue(_ids));
  }

  /**
   * Returns the button that will dismiss the dialog saving the input.
   * 
   * @return Button
   */
  protected Button getOkButton() {
    return _okButton;
  }

  /**
   * Return the property vector
   * 
   * @return VectoredPropertyValue
   */
  public VectoredPropertyValue getPropertyValue() {
    return _value;
  }

  /**
   * Returns the state of the dialog
   * 
   * @return State
   */
  public StateControl.State getState() {
    return _state;
  }

  /**
   * Returns the validator.
   * 
   * @return IInputValidator
   */
  protected IInputValidator getValidator() {
    return _validator;
  }

  /**
   * getValue
   * 
   * @return VectoredPropertyValue
   */
  public VectoredPropertyValue  getValue() {
    // toString is overridden so that this value prints as the readable "n. label" string built in
    // getChoices. That string is null until OK has run getChoices.
    return new VectoredPropertyValue(_choices) {

      public String toString() {
        return getValueForDisplay();
      
      }
    };
  }

  public String getValueForDisplay() {
    return _displayValue.toString();
  }

  private void incrementIndex() {
    // The index stops at the item count, so the loop in updateChoiceLabels cannot step past the
    // last row.
    if (_index >= 0 && _index < _choiceTable.getItemCount()) {
      _index++;
    }
  }

  /**
   * Initialize the variables
   * 
   * @param initialValue
   */
  private void initializeProperties(CompositeProperty initialValue) {
    
    _optionLabelsProperty = initialValue.getPropertyByName("optionLabel");  //$NON-NLS-1$
    // The dialog works directly on the model's own vectors until OK replaces them with new ones.
    _choices = ((VectoredPropertyValue)_optionLabelsProperty.getValue()).getValueAsVector(); 

    _optionIdsProperty = initialValue.getPropertyByName("optionId"); //$NON-NLS-1$
    _ids = ((VectoredPropertyValue)_optionIdsProperty.getValue()).getValueAsVector();

    _optionSelectedProperty = initialValue.getPropertyByName("optionSelected");  //$NON-NLS-1$
    _selected = ((VectoredPropertyValue)_optionSelectedProperty.getValue()).getValueAsVector(); 
    
    _allowMultipleChoices = initialValue.getPropertyByName("SelectionPrompt.allowMulti"); //$NON-NLS-1$
    String theValueAsString = _allowMultipleChoices.getValueAsString();
    // Any text other than "true" (ignoring case), including null, means single selection.
    _multipleSelectionsAllowed = Boolean.parseBoolean(theValueAsString);
  }

  /**
   * Save the selection state in a Vector
   */
  private void recordSelection() {
    // The check state is stored as one Boolean per row, in table order, which matches the label
    // and id vectors.
    _selected = new Vector<PropertyValue>(_choiceTable.getItemCount());

    for (int i = 0; i < _choiceTable.getItemCount(); i++) {
      TableItem item = _choiceTable.getItem(i);
      _selected.add(new BooleanPropertyValue(item.getChecked()));
    }

    _optionSelectedProperty.setValue(new VectoredPropertyValue(_selected));
  }

  /**
   * Enables the OK button when the error message is <code>null</code> and
   * disables it otherwise.
   */
  public void setErrorMessage(String errorMessage) {
    Control control = getButton(IDialogConstants.OK_ID);
    if (control != null) {
      // OK is enabled only while there is no error message. The call does nothing before the
      // buttons exist.
      control.setEnabled(errorMessage == null);
    }
  }

  public void setPropertyValue(VectoredPropertyValue value) {
    _value = value;
  }

  public void setState(StateControl.State state) {
    _state = state;
  }



  /**
   * The first label is "1" not "0"
   */
  private void updateChoiceLabels() {


    // The update must start at the index and go to the end of the list
    // regardless of where the current item is

    int displayedIndex;
    // Renumbering walks _index itself through incrementIndex, so the original value is saved and
    // put back afterward.
    int savedIndex = _index;

    // Rows before _index keep their numbers. Only the current row and those below it are
    // renumbered, each as its position plus 1.
    for (int d = _index; d < _choiceTable.getItemCount(); d++) {
      TableItem item = _choiceTable.getItem(_index);

      /*
       * The first choice shall be "1" not "0" wherever it is in the list
       */
      displayedIndex = _index + 1;


      // Update the value for display
      item.setText(COLUMN_CHOICE_ORDER, String.valueOf(displayedIndex));


      incrementIndex();

    }


    _index = savedIndex;
  }
}
