package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.ValidationEventHandler;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

/**
 * This class creates and manages a control for the display/editing of integer properties. This
 * control is built using a PropertyControl object, which gives it access to the property's name,
 * label, and tooltips. It is being implemented as a Cell Editor.
 * 
 */


public class IntegerCellEditor extends WBAbstractCellEditor implements Observer
{
    private static final int _defaultStyle = SWT.NONE;

    // Maximum, minimum, and current value of the spinner.  This is used to validate input value.
    private int _max = 0;
    private int _min = Integer.MAX_VALUE;
    private Integer _value = Integer.valueOf(0);

    private boolean _isRequired = false;
    private Spinner _spinner;

    private WBLogger _logger = WBLogger.getInstance(IntegerCellEditor.class);

    private ValidationEventHandler _validationEventHandler;
    private IntegerCellEditor _instance;

    /**
     * Creates a IntegerCellEditor with default styles.
     * 
     * @param descriptor
     *            The PropertyDescriptor that will be edited using the CellEditor.
     * @param parent
     *            The Composite to which this Control is added.
     */

    public IntegerCellEditor(PropertyDescriptor descriptor, Composite parent)
    {
        this(descriptor, parent, _defaultStyle);
    }

    /**
     * Creates a IntegerCellEditor with the specified styles.
     * 
     * @param descriptor
     *            The PropertyDescriptor that will be edited using the CellEditor.
     * @param parent
     *            The Composite to which this Control is added.
     * @param style
     *            The style of the Control. See SWT's documentation for details.
     */

    public IntegerCellEditor(PropertyDescriptor descriptor, Composite parent, int style)
    {
        super(parent, style);

        _instance = this;

        _descriptor = descriptor;

        createTheRealControl(descriptor);
        registerForEvents();
    }

    /**
     * Makes this Control visible.
     */

    @Override
    public void activate()
    {
        _propertyControl.activate();
    }

    protected Control createControl(Composite parent)
    {
        _propertyControl = new PropertyControl(parent, SWT.NONE, this);

        return _propertyControl.getControl();
    }

    /**
     * Sets up the Spinner widget used for editing and display.
     * 
     * @param descriptor
     *            The PropertyDescriptor that's being displayed/edited.
     */

    private void createTheRealControl(PropertyDescriptor descriptor)
    {
        _propertyControl.configure(descriptor);

        _spinner = new Spinner(_propertyControl.getComposite(),
                               SWT.WRAP);
        _spinner.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
        _spinner.setFont(GuiConstants.APPLICATION_FONT);

        // Set up parameter formatting for the spinner for the max and min range.

        _max = _descriptor.getMax();
        _min = _descriptor.getMin();
        // The minimum and maximum are set together. Setting them one at a time fails if a
        // descriptor range lies entirely outside the Spinner's initial range.
        _spinner.setValues(_spinner.getSelection(), _min, _max, _spinner.getDigits(),
                           _spinner.getIncrement(), _spinner.getPageIncrement());

        _spinner.addListener(SWT.Verify, new Listener()
        {
            public void handleEvent(Event e)
            {
                // keyCode 0 means the text came from something other than a keystroke, such as the
                // arrow buttons or a programmatic change. Typed keys pass through unchanged here
                // and are clamped later on focus loss.
                if (e.keyCode == 0)
                {
                    _logger.debug("verifyClick: " + e.text);

                    // Text that is not a whole integer, such as an empty string or a lone minus
                    // sign, is left for the Spinner to handle.
                    try
                    {
                        int val = Integer.parseInt(e.text);

                        // This matches the SWT.WRAP style: a value above the maximum wraps to the
                        // minimum and one below the minimum wraps to the maximum. With min 1 and
                        // max 10, 11 becomes 1 and 0 becomes 10.
                        if (val > _max)
                            e.text = Integer.toString(_min);
                        else if (val < _min) e.text = Integer.toString(_max);

                        _logger.debug("after: " + e.text);
                    }
                    catch (NumberFormatException ex)
                    {
                    }
                }
            }
        });

        _spinner.addListener(SWT.FocusOut, new Listener()
        {
            public void handleEvent(Event e)
            {
                try
                {
                    // On focus loss a typed value outside the range is clamped rather than
                    // wrapped. With max 10, typing 25 leaves 10, and the change is applied to the
                    // model. A value already in range is not applied here; the selection listener
                    // handles that.
                    int val = Integer.parseInt(_spinner.getText());

                    if (val > _max)
                    {
                        _spinner.setSelection(_max);
                        fireApplyEditorValue();
                    }
                    else if (val < _min)
                    {
                        _spinner.setSelection(_min);
                        fireApplyEditorValue();
                    }
                }
                catch (NumberFormatException ex)
                {
                    // do nothing
                }
            }
        });

        // One page step moves the value by 20. setPageIncrement can change this later.
        _spinner.setPageIncrement(20);

        // Every selection change, from buttons or from committed typing, is pushed to the model at
        // once, and the model is then revalidated.
        _spinner.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                fireApplyEditorValue();
            }
        });

        _propertyControl.setBaseControl(_spinner);

        PropertyValue value = descriptor.getValue();

        // The last argument is false, and the same flag is used by OcrCellEditor.
        _spinner.addFocusListener(new CellEditorFocusListener(this, _spinner, descriptor, false));

        //
        // Don't set the value if it's just the default value. We want the
        // property to have no value too in this case (and have it's label be
        // "Box Default".
        //
        if (!(value instanceof BoxDefaultValue))
        {
            _logger.debug("Setting spinner selection as part of createRealControl()",
                          Trail.EDITORS,
                          Trail.INTEGER);
            _spinner.setSelection(Integer.valueOf(value.getValueAsString()));
            // Applying the value here writes it back to the model and triggers validation during
            // construction.
            fireApplyEditorValue();
        }

        // This must be created before any model update arrives, because update() forwards to it
        // without a null check.
        _validationEventHandler = new ValidationEventHandler(this);

        new WBToolTip(_propertyControl.getBaseControl(), Messages
            .getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(_descriptor));

        //
        // Don't set the value if it's just the default value. We want the
        // property to have no value too in this case (and have it's label be
        // "Box Default".
        //
        if (!(descriptor.getValue() instanceof BoxDefaultValue)) _propertyControl
            .setToPropertyValue();
    }

    /**
     * Frees and dereferences all resources used by this Control.
     */

    public void dispose()
    {
        // Both observer registrations are removed before the widgets are disposed, so no update
        // reaches a disposed editor.
        ModelFacade.getInstance().getWorkflow().deleteObserver(this);
        _descriptor.getTask().deleteObserver(this);

        super.dispose();

        _logger.debug("Disposed of: " + this,
                      Trail.PANELS,
                      Trail.PROPERTYPANEL,
                      Trail.CLEANUP);
    }

    /**
     * @return The value of the property being edited as a StringPropertyValue.
     */

    protected Object doGetValue()
    {
        // Once the Spinner is disposed, the last cached value is returned instead of reading the
        // widget.
        if (!_spinner.isDisposed()) _value = Integer.valueOf(_spinner.getSelection());

        // The model stores integers as strings. For example, a selection of 42 becomes the string
        // "42".
        return new StringPropertyValue(String.valueOf(_value));
    }

    /**
     * The IntegerCellEditor uses this method to give focus to its subcomponents. It doesn't really
     * do this, since the top-level one (the Spinner) gets focus automatically.
     */

    protected void doSetFocus()
    {
    }

    /**
     * Refreshes the cached value from the Spinner's current selection.
     * 
     * @param value
     *            Ignored; the Spinner's selection is used instead.
     */

    protected void doSetValue(Object value)
    {
        _value = Integer.valueOf(_spinner.getSelection());
    }

    /**
     * Every applied value triggers a full model validation so that error states refresh
     * immediately.
     */
    protected void fireApplyEditorValue()
    {
        super.fireApplyEditorValue();
        ModelFacade.getInstance().validate();
    }

    /**
     * @return True if the field has been flagged required, false otherwise.
     */

    public boolean getIsRequired()
    {
        return _isRequired;
    }

    private void registerForEvents()
    {
        registerForValidationUpdates(this);

        // Validation updates are dropped when the composite is disposed, even if dispose() is
        // never called on this editor.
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
     * Assigns the state of this CellEditor's PropertyControl. This should be called when the data
     * model knows that a state change has occurred and needs to tell the editor about it.
     * 
     * @param value
     *            The Integer representing the state of the PropertyControl.
     */

    public void setControlToValue(PropertyValue value)
    {
        // Calls made before the Spinner exists are ignored. The value must still parse as an int.
        if (_spinner != null)

        _spinner.setSelection(Integer.valueOf(value.getValueAsString()));
    }

    /**
     * Sets the increment that's used when the user clicks the up or down buttons in the spinner.
     * 
     * @param inc
     *            The value to increment/decrement on up/down clicks.
     */

    public void setIncrement(int inc)
    {
        _spinner.setIncrement(inc);
    }

    /**
     * Sets the flag indicating whether the user must set this property.
     * 
     * @param required
     *            If true, the user must set the property's value in order for a task to be
     *            considered valid.
     */

    public void setIsRequired(boolean required)
    {
        _isRequired = required;
    }

    /**
     * Sets the maximum possible value the user can provide. This exists just to override the
     * superclass - the Spinner really handles this stuff.
     * 
     * @param max
     *            The maximum possible value the user can provide.
     */

    public void setMaximum(int max)
    {
        _max = max;
    }

    /**
     * Sets the minimum possible value the user can provide. This exists just to override the
     * superclass - the Spinner really handles this stuff.
     * 
     * @param min
     *            The minimum possible value the user can provide.
     */

    public void setMinimum(int min)
    {
        _min = min;
    }

    /**
     * Sets the page increment of the spinner.
     * 
     * @param page
     *            The value to increment/decrement on page up/down.
     */

    public void setPageIncrement(int page)
    {
        _spinner.setPageIncrement(page);
    }

    /**
     * Stops listening for validation updates.
     */

    protected void unregisterForEvents()
    {
        _logger.debug(this + " unregistering for events.", Trail.DISPOSAL);

        unregisterForValidationUpdates(this);
    }

    /**
     * Only ModelFacade notifications are handled, and their payload must be a ControlEvent or the
     * cast throws.
     */
    public void update(Observable target, Object object)
    {
        if (target instanceof ModelFacade) _validationEventHandler
            .handleEvent((ControlEvent) object);
    }
}
