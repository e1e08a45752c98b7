/*
 * Edits a string property in a single-line styled text placed inside a property control, with a
 * variable-aware text editor holding the text and the values it references. Each text change marks
 * the value valid and applies it, Enter applies it as well, and every key press requests
 * validation of the property. Outgoing values are built from the variable text editor as string
 * property values. Incoming values arrive through doSetValue or setControlToValue, and box-default
 * values are shown as empty text. Model events arriving through update are passed to a validation
 * handler, and dispose and the dispose listener undo the observer and listener registrations.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.menu.InsertVariableMenuItem;
import com.dranotia.es.wfb.gui.menu.PopUpEditMenu;
import com.dranotia.es.wfb.gui.properties.BoxDefaultControl;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.properties.ValidationEventHandler;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableRequestListener;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTextEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class StringCellEditor extends WBAbstractCellEditor implements Observer
{
    private String _filter;
    private VariableRequestListener _insertVariableSelectionListener;
    /**
     * Holds this editor for use inside the anonymous dispose listener's log message.
     */
    private StringCellEditor _instance;
    private WBLogger _logger = WBLogger.getInstance(StringCellEditor.class);
    /**
     * Assigned only in createControl. With no initializer, a value set there while the superclass
     * constructor runs is not overwritten when field initializers run.
     */
    private Composite _parent;
    private Task _task;
    private StyledText _text;
    private ValidationEventHandler _validationEventHandler;
    private String _value = "";
    private VariableTextEditor _variableTextEditor;

    public StringCellEditor(PropertyDescriptor descriptor, Composite parent)
    {
        super(parent);
        _instance = this;
        _descriptor = descriptor;
        _task = descriptor.getTask();

        // Uses _propertyControl, which only createControl assigns in this class, so createControl
        // must have run before this point.
        createTheRealControl(descriptor);
        registerForEvents();
    }

    public void activate()
    {
        _propertyControl.activate();
    }

    /**
     * @param menu
     */
    protected void addPopUpEditMenu(Menu menu)
    {

        // Separator
        new MenuItem(menu, SWT.SEPARATOR);

        PopUpEditMenu.getInstance().createEditMenu(menu);
    }

    /**
     * @param menu
     */
    private void addUsePrinterSettingMenuItem(Menu menu, boolean hasBoxDefault)
    {
        if (hasBoxDefault)
        {
            // Offered only for properties with a box default. The cast assumes the property
            // control's composite is then a BoxDefaultControl.
            final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(Messages.getString("menu.usePrinterSetting"));
            menuItem.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    ((BoxDefaultControl) _propertyControl.getComposite()).resetPropertyToBoxDefault();
                    // The property is revalidated at once, so error state reflects the restored
                    // default.
                    ModelFacade.getInstance().validateProperty(_propertyControl.getProperty());
                };
            });
        }

    }

    protected Control createControl(Composite parent)
    {
        _parent = parent;
        _propertyControl = new PropertyControl(parent, SWT.NONE, this);
        return _propertyControl.getControl();
    }

    /**
     * @param hasBoxDefault
     */
    private void createMenu(boolean hasBoxDefault)
    {
        // The menu order is insert-variable, the optional printer-setting item, a separator, then
        // the shared edit items.
        Menu menu = new Menu(_parent.getShell(), SWT.POP_UP);
        _text.setMenu(menu);

        new InsertVariableMenuItem(menu, _variableTextEditor);

        addUsePrinterSettingMenuItem(menu, hasBoxDefault);

        menu.setData(_text);

        addPopUpEditMenu(menu);
    }

    /**
     * Create the "actual" editing control.
     */
    private void createTheRealControl(PropertyDescriptor descriptor)
    {
        _propertyControl.configure(descriptor);

        _text = new StyledText(_propertyControl.getComposite(), getMyStyle(descriptor.isPassword()));
        _text.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
        _text.setFont(GuiConstants.APPLICATION_FONT);
        _propertyControl.setBaseControl(_text);

        _text.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent event)
            {

                // Enter on either the main or keypad key applies the current value, and other keys
                // only validate.
                switch (event.keyCode)
                {
                    case SWT.CR:
                    case SWT.KEYPAD_CR:
                        StringCellEditor.this.fireApplyEditorValue();
                        break;
                }

                // This runs for every key press, after the Enter handling, so validation follows
                // each keystroke.
                ModelFacade.getInstance().validate(getProperty());

            }

        });

        _text.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent event)
            {
                _logger.debug("ModifyListener called.");
                // The modify event also fires for programmatic setText calls, so setControlToValue
                // applies the value too, not only typing.
                StringCellEditor.this.setValueValid(true);
                StringCellEditor.this.fireApplyEditorValue();
            }
        });

        _text.addFocusListener(new CellEditorFocusListener(this, _text, descriptor, true));

        boolean allowPasteToPasswordFields = false; // if we plan on enabling this functionality
        // this should be
        // replaced with something meaningful.

        if (allowPasteToPasswordFields && descriptor.isPassword()) // block pasting into the
        // password fields
        {
            _text.addVerifyListener(new VerifyListener()
            {

                public void verifyText(VerifyEvent e)
                {
                    if (isPasteEvent(e))
                    {
                        e.doit = false;
                    }
                }
            });
        }

        // An optional filter from the descriptor is passed to the variable text editor, and null
        // means none is set.
        _filter = _descriptor.getFilter();
        _variableTextEditor = new VariableTextEditor(_text, _task);

        if (_filter != null)
        {
            _variableTextEditor.setFilter(_filter);
        }

        _validationEventHandler = new ValidationEventHandler(this, _variableTextEditor);

        // Don't setValue if box default
        PropertyValue value = descriptor.getValue();
        // A box-default value leaves the text empty rather than showing the default, and the
        // property control is not put into its value state.
        if (!(value instanceof BoxDefaultValue))
        {
            _propertyControl.setToPropertyValue();
            _variableTextEditor.setValue(value.getValueAsString());
        }

        new WBToolTip(_propertyControl.getBaseControl(), Messages
                .getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor));

        _insertVariableSelectionListener = new VariableRequestListener(_variableTextEditor);
        // Registered here and removed in dispose, so the insert-variable toolbar action targets
        // this text.
        addToolbarSelectionListener(PropertyToolbarItemDescriptor.INSERT_VARIABLE,
                _insertVariableSelectionListener);
        createMenu(descriptor.hasBoxDefault());

        // The editor starts in the validated state, before any edit has triggered validation.
        _propertyControl.setState(StateControl.State.PROPERTY_VALIDATED);
    }

    public void dispose()
    {
        // unregister for events
        ModelFacade.getInstance().getWorkflow().deleteObserver(this);
        // The editor stops observing both the workflow and its own task before the superclass
        // disposes the controls.
        _descriptor.getTask().deleteObserver(this);

        removeToolbarSelectionListener(_insertVariableSelectionListener);
        super.dispose();
        _logger.debug("Disposed of: " + this, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP);
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
     */
    protected Object doGetValue()
    {
        _logger.debug("StringCellEditor:doGetValue() called.");
        // The value comes from the variable text editor rather than the raw widget text, and it is
        // cached in _value on each call.
        _value = _variableTextEditor.toString();

        return new StringPropertyValue(_value);
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
     */
    protected void doSetFocus()
    {
        _text.setFocus();
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
     */
    protected void doSetValue(Object value)
    {
        String valueStr;

        if (value instanceof PropertyValue)
        {
            valueStr = ((PropertyValue) value).getValueAsString();
        }
        else
        {
            // Anything other than a property value must be a String, or this cast throws.
            valueStr = (String) value;
        }

        if (valueStr == null)
        {
            // Null becomes empty text, so the text editor never receives null.
            valueStr = "";
        }

        _variableTextEditor.setValue(valueStr);
    }

    /**
     * @param isPassword
     * @return int
     */
    private int getMyStyle(boolean isPassword)
    {
        // Always one line with a border.
        int style = SWT.SINGLE | SWT.BORDER;

        return style;
    }

    /**
     * Treats any multi-character input other than a line break as a paste.
     */
    private boolean isPasteEvent(VerifyEvent event)
    {
        return event.text.length() > 1 && !event.text.equalsIgnoreCase("\r\n");
    }

    private void registerForEvents()
    {
        registerForValidationUpdates(this);

        // Validation updates are dropped when the property control is disposed, independent of
        // dispose() on this editor.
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
     * @see java.lang.Object#toString()
     * @return String
     */
    public String toString()
    {
        // Used in log messages. Example: task label "Copy" and resolved property label "Name" give
        // "[Copy.Name]".
        return "["
            + _descriptor.getTask().getUserLabel()
            + "."
            + Messages.getString(_descriptor.getProperty().getUserLabel())
            + "]";
    }

    public void setControlToValue(PropertyValue value)
    {
        if (_text != null)
        {

            if (!(value instanceof BoxDefaultValue))
            {

                String valueAsString = value.getValueAsString();

                // This sets the widget text directly, bypassing the variable text editor.
                _text.setText(valueAsString);
                // Places the caret after the last character, so typing continues at the end.
                _text.setCaretOffset(valueAsString.length());
            }
            else
            {
                _text.setText("");
            }
        }
    }

    public void setMaxLen(int len)
    {
        // Do nothing
    }

    protected void unregisterForEvents()
    {
        // Pairs with the registration in registerForEvents and is reached from the dispose
        // listener.
        _logger.debug(this + " unregistering for events.", Trail.DISPOSAL);

        unregisterForValidationUpdates(this);
    }

    /**
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     * @param observed
     * @param event
     */
    public void update(Observable observed, Object event)
    {
        // Only events from a model facade are handled, and their payload must be a ControlEvent
        // for the cast to succeed.
        if (observed instanceof ModelFacade)
        {
            _validationEventHandler.handleEvent((ControlEvent) event);
        }
    }

}
