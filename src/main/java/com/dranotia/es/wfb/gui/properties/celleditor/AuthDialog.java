/*
 * A JFace dialog that edits a composite authentication property through three sub-properties
 * looked up by name: the credential source, the username and the password. The constructor pulls
 * these sub-properties out of the descriptor's property. createDialogArea then builds the source
 * combo, the credentials group, the username field and the password editor, in that order, and
 * last sets them from the current property values. Combo positions and property value strings are
 * linked by two hashtables filled while the combo is populated, and only the entry whose label
 * contains "static" enables the credential fields. On OK, setProperties writes the values back,
 * and any failure keeps the dialog open behind an error box.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.menu.InsertVariableMenuItem;
import com.dranotia.es.wfb.gui.menu.PopUpEditMenu;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.properties.ValidationEventHandler;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTextEditor;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.tasks.ReferenceError;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing where authentication credentials come from and, for
 * static credentials, entering a username and password.
 */
public class AuthDialog extends Dialog implements Observer {

    /**
     * Lets the validation machinery treat the username StyledText as a property editor by exposing
     * the dialog's username widget, property and property control; the toolbar and apply methods
     * do nothing.
     */
    private final class UsernamePropertyEditor implements PropertyEditor {

        @Override
        public void addToolbarSelectionListener(PropertyToolbarItemDescriptor button, SelectionListener selectionListener) {
        }

        @Override
        public void applyControlSettingToProperty() {

        }

        @Override
        public Control getControl() {
            return _username;
        }

        @Override
        public Property getProperty() {
            return _usernameProperty;
        }

        @Override
        public PropertyControl getPropertyControl() {
            return _usernamePropertyControl;
        }

        @Override
        public String getDefaultTooltipMessageId() {
            // Builds "property.tooltip." plus the property id, or returns null when there is no
            // property; createUsernameField passes this result straight to Messages.getString.
            String messageId = null;
            Property prop = getProperty();
            if (prop != null) {
                messageId = "property.tooltip." + prop.getId();
            }
            return messageId;
        }

        @Override
        public Hashtable<PropertyToolbarItemDescriptor, SelectionListener> getToolbarSelectionListeners() {
            // No toolbar listeners are kept, so null is returned instead of a table.
            return null;
        }

        @Override
        public void removeToolbarSelectionListener(SelectionListener listener) {
        }

        @Override
        public void setControlToValue(PropertyValue value) {
            // value must be non-null, since its string form is read without a check.
            _username.setText(value.getValueAsString());
        }

        @Override
        public boolean thisErrorIsMine(ValidationError error) {
            // An error belongs to the username field in two cases: a property value error whose
            // property id matches the username property's id ignoring case, or a reference error
            // whose destination variable has the same unique id as some variable the descriptor
            // references.
            boolean result = false;
            if (error instanceof PropertyValueError) {
                PropertyValueError errorLocal = (PropertyValueError)error;
                if (errorLocal.getProperty().getId().equalsIgnoreCase(AuthDialog.this._usernameProperty.getId())) {
                    result = true;
                }
            } else if (error instanceof ReferenceError) {
                ReferenceError rerror = (ReferenceError)error;
                Variable destinationVariable = rerror.getDestinationVariable();
                List<Variable> referencedVariables = _descriptor.getVariablesReferenced();
                // With no referenced variables, a reference error never matches and the result
                // stays false.
                if (referencedVariables != null) {
                    Iterator<Variable> it = referencedVariables.iterator();
                    while (it.hasNext()) {
                        Variable v = it.next();
                        if (v.getUniqId().equals(destinationVariable.getUniqId())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            return result;
        }
    }

    private static final int MARGIN_LEFT = 10;
    /**
     * Negative because it is used as an offset from the 100% right edge, putting the group 10
     * pixels inside it.
     */
    private static final int MARGIN_RIGHT = -10;
    private String            _cancelLabel       = Messages.getString("property.cancelbutton.label");
    private Group             _credentialsGroup;
    private Combo             _credentialSource;
    private PropertyDescriptor _descriptor;
    private String             _filter;
    /**
     * Maps a combo index to the possible value string stored for it; setProperties uses it to turn
     * the selection back into the auth type value.
     */
    private Hashtable<Integer, String> _indexToPropertyValue = new Hashtable<Integer, String>();
    private WBLogger _logger = WBLogger.getInstance(AuthDialog.class);
    private String _okLabel = Messages.getString("property.okbutton.label");
    private PasswordEditor _passwordEditor;
    
    
    private Property _passwordProperty;
    private PropertyControl _usernamePropertyControl;
    private Property _authTypeProperty;
    /**
     * Reverse of _indexToPropertyValue, used to select the combo entry for the auth type's current
     * value.
     */
    private Hashtable<String, Integer> _propertyValueToIndex = new Hashtable<String, Integer>();
    private PropertyValue _result;
    /**
     * Index of the possible value whose label contains "static"; it stays 0 when no label does.
     */
    private int _staticValueIndex;
    private String             _title;

    private StyledText _username;
    private Property _usernameProperty;
    private Label _usernameLabel;
    private ValidationEventHandler _usernameValidationEventHandler;
    
    /**
     * Holds the display text of the combo item selected when a button was pressed, not the
     * underlying property value.
     */
    private String _value; 
    
    private VariableTextEditor _variableTextEditor;
    private ValidationEventHandler _passwordValidationEventHandler;

    /**
     * The default constructor.
     * 
     * @param parentShell
     *            the shell of the parent to this cell editor
     * @param dialogTitle
     *            the title that will appear on this dialog
     */
    public AuthDialog(Shell parentShell, String dialogTitle, PropertyDescriptor descriptor) {

        super(parentShell);
        setTitle(dialogTitle);
        setDescriptor(descriptor);
        
        // If the descriptor's property is not a CompositeProperty, the cast fails and the three
        // sub-properties stay unset; the failure is only logged and printed.
        try {
            initializeProperties( (CompositeProperty)descriptor.getProperty());
        }
        catch(ClassCastException ex) {
            _logger.debug("The property passed in to AuthDialog is not a CompositeProperty!!!");
            ex.printStackTrace();
        }
    }

    /**
     * This dialog has OK and Cancel buttons.
     * 
     * @param buttonId
     *            the id of the button that was pressed
     */
    @Override
    protected void buttonPressed(int buttonId) {
        // Captured before either button is handled, so getValue reflects the selection on both OK
        // and Cancel.
        _value = _credentialSource.getItem(_credentialSource.getSelectionIndex());
                    
        if (buttonId == IDialogConstants.OK_ID) {
            try {
                // setProperties runs before super.buttonPressed, so a thrown exception such as a
                // blank username skips closing the dialog and shows its message instead.
                setProperties();
                super.buttonPressed(buttonId);
            }
            catch(Exception exception) {
                MessageBox messageBox = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
                messageBox.setText(Messages.getString("authDialog.error.windowTitle"));
                messageBox.setMessage(exception.getMessage());
                messageBox.open();                
            }
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Use the title for the dialog if it is set.
     * 
     * @param shell
     *            the shell of the parent to this cell editor
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        if (getTitle() != null) {
            shell.setText(getTitle());
        }

        // Keeps the shell large enough to show the combo and the credentials group.
        shell.setMinimumSize(400, 250);
    }

    /**
     * Only create the OK and Cancel buttons.
     * 
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, _okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, _cancelLabel, false);
    }

    /**
     * Creates the combo for choosing the source of the credentials.
     * @param composite
     */
    private void createCredentialSourceSelector(Composite composite) {
        Label label = new Label(composite, SWT.NONE);
        label.setText("Credentials Provided By:");
        FormData formData = new FormData();
        formData.left = new FormAttachment(0, MARGIN_LEFT);
        formData.top = new FormAttachment(0, 10);
        label.setLayoutData(formData);
        
        _credentialSource = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Reads the auth type property's id, so it relies on initializeProperties having found
        // "authType".
        new WBToolTip(_credentialSource, Messages.getString("property.tooltip." + _authTypeProperty.getId()));
        // Fills the combo and sets its selection and _staticValueIndex before the selection
        // listener is attached.
        populateCredentialSourceSelector();

        formData = new FormData();
        formData.left = new FormAttachment(label, 20);
        formData.top = new FormAttachment(label, 0, SWT.CENTER);
        _credentialSource.setLayoutData(formData);
        _credentialSource.setFont(GuiConstants.APPLICATION_FONT);
        _credentialSource.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                // Leaving the static entry clears both fields, and all credential controls are
                // enabled only while the static entry is selected.
                boolean selected =  _credentialSource.getSelectionIndex() == _staticValueIndex;
                if (!selected) {
                    _username.setText("");
                    _passwordEditor.setValue("");                    
                }
                
                _credentialsGroup.setEnabled(selected);
                _usernameLabel.setEnabled(selected);
                _username.setEnabled(selected);
                _passwordEditor.setEnabled(selected);
                
                // Moves focus to the username field so the user can type straight after choosing
                // static credentials.
                if (selected) {
                    _username.setFocus();
                }

            }
        });
    }

    private void createMenu(Control control) {
        // Pop-up menu with an insert-variable item tied to _variableTextEditor, then a separator
        // and the shared edit items; the menu's data holds the control it belongs to.
        Menu menu = new Menu(control.getShell(), SWT.POP_UP);
        control.setMenu(menu);
        new InsertVariableMenuItem(menu, _variableTextEditor);
        menu.setData(control);

        addPopUpEditMenu(menu);
    }

    /**
     * Subclasses may override this to change the edit items placed under the separator.
     */
    protected void addPopUpEditMenu(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);
        PopUpEditMenu.getInstance().createEditMenu(menu);
    }

    /**
     * Set up the dialog with Username and Password
     * 
     * @param parent
     *            the parent composite
     * @return the control to give focus to
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        FormLayout layout = new FormLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 10;
        composite.setLayout(layout);

        // Order matters: the group's form layout attaches to the combo, the username and password
        // controls are children of the group, and setControlsToInitialValues touches all of them,
        // throwing if the combo maps are still empty.
        createCredentialSourceSelector(composite);
        createStaticCredentialsGroup(composite);
        createUsernameField();
        createPasswordEditor();
        setControlsToInitialValues();

        // When more than one item of the descriptor's task is selected, the whole model is
        // validated right away so errors show for the current state.
        if (ModelFacade.getInstance().getSelectionCount(_descriptor.getTask()) > 1) {
            ModelFacade.getInstance().validate();
        }

        // The password editor is returned as the dialog area's control.
        return _passwordEditor;
    }

    private void createPasswordEditor() {
        _passwordEditor = new PasswordEditor(_credentialsGroup, SWT.NONE, _passwordProperty);
        
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.horizontalSpan = 4;        
        _passwordEditor.setLayoutData(data);
        
        // The password variable is passed as both arguments of the handler.
        _passwordValidationEventHandler = new ValidationEventHandler(_passwordEditor.getPasswordVariable(), _passwordEditor.getPasswordVariable());
    }

    private void createStaticCredentialsGroup(Composite composite) {
        // group holding the static username and password controls
        _credentialsGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
        _credentialsGroup.setForeground(GuiConstants.COLOR_TEXT);
        _credentialsGroup.setText(Messages.getString("authDialog.credentials.group.label"));
        // Four equal columns: the username label takes one and its control spans two, while the
        // password editor spans all four, so it takes a row of its own.
        _credentialsGroup.setLayout(new GridLayout(4, true));
        _credentialsGroup.setFont(GuiConstants.APPLICATION_FONT);

        FormData formData = new FormData();
        formData.left = new FormAttachment(0, MARGIN_LEFT);
        // Sits 10 pixels below the combo and stretches between the left and right margins.
        formData.top = new FormAttachment(_credentialSource, 10);
        formData.right = new FormAttachment(100, MARGIN_RIGHT);

        _credentialsGroup.setLayoutData(formData);
    }

    private void createUsernameField() {
        _usernameLabel = new Label(_credentialsGroup, SWT.NONE);
        _usernameLabel.setText(Messages.getString("authDialog.username.label"));
        
        _usernamePropertyControl = new PropertyControl(_credentialsGroup, SWT.NONE);
        // A single-line StyledText inside the PropertyControl's composite, registered as its base
        // control after the control is configured for the username property.
        _username = new StyledText(_usernamePropertyControl.getComposite(), SWT.SINGLE | SWT.BORDER);
        _username.setFont(GuiConstants.APPLICATION_FONT);
        _username.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
        _usernamePropertyControl.configure(_usernameProperty);
        _usernamePropertyControl.setBaseControl(_username);

        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.horizontalSpan = 2;

        UsernamePropertyEditor propertyEditor = new UsernamePropertyEditor();
        // Wraps the username text so variables can be inserted; setProperties reads the username
        // through its toString and setControlsToInitialValues writes through its setValue.
        _variableTextEditor = new VariableTextEditor(_username, _descriptor.getTask());
        WBToolTip _wbToolTip = new WBToolTip(_username, Messages.getString(propertyEditor.getDefaultTooltipMessageId()),
                new PropertyToolTipFormatter(_usernameProperty));
        _usernamePropertyControl.setToolTip(_wbToolTip);

        // Validation events for the username are routed through the inner editor, so
        // thisErrorIsMine decides which errors this field shows.
        _usernameValidationEventHandler = new ValidationEventHandler(propertyEditor, _variableTextEditor);

        
        _usernamePropertyControl.setLayoutData(data);

        createMenu(_username);
    }

    private int getCredentialSourceIndex() {
        // Always 0, so setValue always selects the first combo entry.
        return 0;
    }

    public PropertyDescriptor getDescriptor() {
        return _descriptor;
    }

    protected String getFilter() {
        return _filter;
    }

    /**
     * Get an instance of the PropertyValue that was set using this dialog.
     * 
     * @return an instance of the PropertyValue that was set using this dialog
     */
    public PropertyValue getResult() {
        return _result;
    }

    public String getTitle() {
        return _title;
    }
    
    public String getValue() {
        return _value;
    }

    private void initializeProperties(CompositeProperty prop) {
        // The names "uname", "pswd" and "authType" must match the composite's sub-property names;
        // the results are not checked for null.
        _usernameProperty = prop.getPropertyByName("uname");
        _passwordProperty = prop.getPropertyByName("pswd");
        _authTypeProperty = prop.getPropertyByName("authType");
    }

    private void populateCredentialSourceSelector() {
        Collection<PossibleValue> possibleValues = _authTypeProperty.getPossibleValues();
        // Walks the possible values in collection order, and index advances once for every value.
        // Example: values A, static and B with current value "static" select index 1 and set
        // _staticValueIndex to 1.
        Iterator<PossibleValue> it = possibleValues.iterator();
        int index = 0;
        
        boolean optionSelected = false;
        while(it.hasNext()) {
            PossibleValue pv = it.next();
            String possibleValueLabelId = pv.getLabel();
            String valueDisplayed = Messages.getString("authType.possibleValue."+ possibleValueLabelId);
            // Only values that have a message under "authType.possibleValue." plus their label are
            // added to the combo and the index maps.
            if (valueDisplayed != null) {
                _credentialSource.add(valueDisplayed);
                _indexToPropertyValue.put(index, pv.getValueAsString());
                _propertyValueToIndex.put(pv.getValueAsString(), index);
            }
            
            // The current auth type matches a possible value ignoring case, and a later match
            // replaces an earlier one.
            if (pv.getValueAsString().equalsIgnoreCase(_authTypeProperty.getValueAsString())) {
                optionSelected = true;
                _credentialSource.select(index);
            }
            
            if (possibleValueLabelId.toLowerCase().indexOf("static") != -1) {
                _staticValueIndex = index;
            }
            index += 1;
        }
        
        // With no match, the first entry is selected, so the combo always has a selection when at
        // least one entry was added.
        if (!optionSelected) {
            _credentialSource.select(0);
        }
        
    }


    private void setControlsToInitialValues() {
        if (_propertyValueToIndex.size() == 0) {
             throw new IllegalStateException("setControlsToInitialValues() cannot be called until all the controls have been created.");
        }
        String value = _authTypeProperty.getValueAsString();
        // Hashtable.get throws on a null key, hence the null check. The lookup is exact-case, and
        // when it finds nothing the selection made while populating is kept.
        Integer mappedIndex = (value != null) ? _propertyValueToIndex.get(value) : null;
        int index = (mappedIndex != null) ? mappedIndex.intValue() : _credentialSource.getSelectionIndex();
        _credentialSource.select(index);
        boolean staticValueSelected = (index == _staticValueIndex);
        _credentialsGroup.setEnabled(staticValueSelected);
        _usernameLabel.setEnabled(staticValueSelected);
        _username.setEnabled(staticValueSelected);
        _passwordEditor.setEnabled(staticValueSelected);
        // Stored credentials are loaded only for the static source; otherwise the fields keep
        // their creation-time contents.
        if (staticValueSelected) {
            _variableTextEditor.setValue(_usernameProperty.getValueAsString());
            _passwordEditor.setValue(_passwordProperty.getValueAsString());
        }
    }
    
    public void setDescriptor(PropertyDescriptor descriptor) {
        _descriptor = descriptor;
    }

    public void setFilter(String filter) {
        _filter = filter;
    }

    /**
     * Set the PropertyValue.
     */
    private void setProperties() throws Exception {
        // Static source: the username from the variable editor must be non-empty or an exception
        // carrying the blank-username message is thrown, and both values are written as strings,
        // the password even if empty. Any other source resets both to their default values.
        int credentialSourceIndex = _credentialSource.getSelectionIndex();
        if (credentialSourceIndex == _staticValueIndex) {
            String usernameString = _variableTextEditor.toString();
            if (usernameString != null && !usernameString.equalsIgnoreCase("")) {
                _usernameProperty.setValue(new StringPropertyValue(usernameString));
                _passwordProperty.setValue(new StringPropertyValue(_passwordEditor.getValue()));
            } else {
                throw new Exception(Messages.getString("authDialog.error.usernameBlank"));
            }
        } else {
            _usernameProperty.setValue(_usernameProperty.getDefaultValue());
            _passwordProperty.setValue(_passwordProperty.getDefaultValue());
        }
        
        // The auth type is always written last, from the index map, and only after the username
        // and password steps pass.
        String value = _indexToPropertyValue.get(credentialSourceIndex);
        _authTypeProperty.setValue(new StringPropertyValue(value));
    }

    public void setTitle(String title) {
        _title = title;
    }
    
    public void setValue(String value) {
        // Selects the entry given by getCredentialSourceIndex and enables the username and
        // password only when that selection is at index 2.
        _credentialSource.select(getCredentialSourceIndex());

        _username.setEnabled(_credentialSource.getSelectionIndex() == 2);
        _passwordEditor.setEnabled(_credentialSource.getSelectionIndex() == 2);

        // value must be non-null; an empty value leaves the password editor unchanged.
        if (!value.equalsIgnoreCase("")) {
            _passwordEditor.setValue(value);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observed, Object evt) {
        // Only model facade notifications are handled, and their argument is cast to ControlEvent.
        // The password handler exists only after createPasswordEditor has run, so it is checked
        // for null.
        if (observed instanceof ModelFacade) {
            _usernameValidationEventHandler.handleEvent((ControlEvent)evt);
            if (_passwordValidationEventHandler != null) {
                _passwordValidationEventHandler.handleEvent((ControlEvent)evt);
            }
        }
    }


}
