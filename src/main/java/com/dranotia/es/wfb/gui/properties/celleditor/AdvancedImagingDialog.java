package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.properties.CheckboxPropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditorAdapter;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

/**
 * Property dialog for Advanced Image Processing
 * 
 */
public class AdvancedImagingDialog extends Dialog {
    // / Associated property descriptor
    private PropertyDescriptor _descriptor;
    // / Composite associated with the dialog
    private Composite _dialogComposite;
    // / The filter associated with the property
    private String _filter;
    // / Dialog logger
    private WBLogger _logger = WBLogger.getInstance(AdvancedImagingDialog.class);
    // / The anchor for associated property editor
    private PasswordEditor _passwordEditor;
    // / Value associated with the property
    private PropertyValue _result;
    // / The title of the dialog
    private String _title;
    // / The label for the ok button
    private String _okLabel = Messages.getString("property.okbutton.label");
    // / The label for the cancel button
    private String _cancelLabel = Messages.getString("property.cancelbutton.label");
    // / Layout columns for the properties group
    private static final int LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP = 5;
    // / Layout columns for the dialog
    private static final int LAYOUT_COLUMNS_FOR_DIALOG = 1;
    // / Layout columns for the removeBlank group
    private static final int LAYOUT_COLUMNS_FOR_REMOVEBLANK_GROUP = 2;
    // / Layout columns for the autocrop group
    private static final int LAYOUT_COLUMNS_FOR_AUTOCROP_GROUP = 2;
    // / Layout columns for the labeled scale
    private static final int LAYOUT_COLLUMNS_FOR_LABELED_SCALE = 6;
    // / Layout columns for the labeled checkbox
    private static final int LAYOUT_COLUMNS_FOR_LABELED_CHECKBOX = 2;
    // / Horizontal spacing for scale
    private static final int SCALE_HORIZONTAL_SPACING = 10;
    // / Properties for blank page, deskew, despeckle and autocrop properties
    private Property _deskewProperty;
    private Property _despeckleProperty;
    private Property _autoCropProperty;
    private Property _autoCropThresholdProperty;

    private Property _blankPageProperty;
    private Property _blankPageThresholdProperty;
    // / The margin width associated with the dialog
    private static final int DIALOG_MARGIN_WIDTH = 5;

    // / The margin height associated with the dialog
    private static final int DIALOG_MARGIN_HEIGHT = 5;

    /**
     * Width of the message to user, in pixels 
     */
    private static final int MESSAGE_WIDTH = 450;

    /**
     * Listener used for enabling and syncing properties
     */
    private final class EnablePropertySelectionListener implements SelectionListener {
        /**
         * Button that enables the property
         */
        private final Button _enablingControl;

        /**
         * Property control that needs to be enabled
         */
        private final PropertyControl _associatedControl;

        /**
         * Constructor
         * 
         * @param enablingControl   Button that determines whether or not the property is enabled
         * @param property          The property that is enabled
         */
        private EnablePropertySelectionListener(Button enablingControl, Property property) {
            this(enablingControl, property, null);
        }

        /**
         * Constructor
         * 
         * @param enablingControl   Button that determines whether or not the property is enabled
         * @param property          The property that is enabled
         * @param associatedControl  The property control that is enabled
         */
        private EnablePropertySelectionListener(Button enablingControl, Property property,
            PropertyControl associatedControl) {
            _enablingControl = enablingControl;
            _associatedControl = associatedControl;
        }

        /**
         * Enables the associated control based on the state of the check box
         * and syncs it with the property value
         */
        private void handleSelection() {
            // Listeners built without an associated control do nothing on selection. Only the
            // checkbox-plus-scale pairs get one.
            if (_associatedControl != null) {
                _associatedControl.getBaseControl().setEnabled(_enablingControl.getSelection());
                // After enabling, the control is reset from the property's stored value, so moves
                // made earlier are not kept.
                _associatedControl.setToPropertyValue();
            }
        }

        public void widgetDefaultSelected(SelectionEvent e) {
            handleSelection();
        }

        public void widgetSelected(SelectionEvent e) {
            handleSelection();
        }
    }

    /**
     * The constructor.
     * 
     * @param parentShell
     *            The parent shell, or <code>null</code> to create a top-level
     *            shell
     * @param dialogTitle
     *            The title of the dialog
     * @param propertyDescriptor
     *            The descriptor of the property to edit
     */
    public AdvancedImagingDialog(Shell parentShell, String dialogTitle, PropertyDescriptor propertyDescriptor) {
        super(parentShell);
        setTitle(dialogTitle);
        setDescriptor(propertyDescriptor);

        // Initialize subproperties
        try {
            // The descriptor's property must be a CompositeProperty; if it is not, the cast fails,
            // the error is only logged, and every sub-property field stays null.
            initializeProperties((CompositeProperty) propertyDescriptor.getProperty());
        } catch (ClassCastException cce) {
            _logger.debug("The property passed into AdvancedImagingDialog is not a CompositeProperty!!!");
            cce.printStackTrace();
        }
    }

    /**
     * Called when a button is pressed.
     * 
     * @param buttonId
     *            The ID of the button pressed
     */
    @Override
    protected void buttonPressed(int buttonId) {

        // OK closes the dialog only if every control's value is applied without an exception. On
        // failure the dialog stays open and the exception message is shown, so the user can
        // correct the input and press OK again.
        if (buttonId == IDialogConstants.OK_ID) {
            try {
                setPropertyValues(_dialogComposite);
                // This is called only after the values are applied, so the dialog never closes
                // with half-applied settings unless applying itself partly succeeded before
                // throwing.
                super.buttonPressed(buttonId);
            } catch (Exception e) {
                MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);

                messageBox.setText(Messages.getString("advancedImaging.dialog.error.windowTitle"));
                messageBox.setMessage(e.getMessage());
                messageBox.open();
            }
        } else {
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Configure a scale
     * 
     * @param propertyControl   The control that contains the property
     * @param scale             The scale
     * @param valueDisplay      The display that shows the current value
     */
    private void configureScale(PropertyControl propertyControl, final Scale scale, final Label valueDisplay) {
        final Property property = propertyControl.getProperty();
        scale.setMinimum(property.getMin());
        scale.setMaximum(property.getMax());
        scale.setIncrement(property.getIncrement());
        // Paging uses the same step as the arrows, so both land on multiples of the increment.
        scale.setPageIncrement(property.getIncrement());
        scale.addSelectionListener(new SelectionListener() {
            private void handleSelection(SelectionEvent e) {

                // The logged value is the raw scale position, taken before snapping.
                _logger.debug("Setting property value to: " + scale.getSelection(), Trail.EDITORS);

                // Each move snaps the scale to the nearest allowed step and shows that snapped
                // value, so the user only ever sees valid values.
                setThresholdControlToValue(property, valueDisplay, scale, scale.getSelection());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                handleSelection(e);
            }

            public void widgetSelected(SelectionEvent e) {
                handleSelection(e);
            }
        });

        // Set the data so it can be found from other widgets
        scale.setData("propertyControl", propertyControl);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        if (getTitle() != null) {
            shell.setText(getTitle());
        }
        
        // set the minimum size to show view in its entirety, 
        // note: the magic numbers are the pixel sizes needed for the view to be shown accurately
        shell.setMinimumSize(450, 250);
    }

    /**
     * Create the properties group, in which the other composites are grouped.
     * 
     * @param parent   The parent composite
     * 
     * @return The properties grouph
     */
    private Group createPropertiesGroup(Composite parent) {
        Group group = new Group(parent, SWT.DEFAULT);
        group.setLayout(getLayoutForPropertiesGroup());
        group.setLayoutData(getLayoutDataForPropertiesGroup());
        group.setText(Messages.getString("advancedImaging.dialog.group.title"));
        return group;
    }

    /**
     * Create the autocrop group
     * 
     * @param advancedImagingGroup   The parent composite
     */
    private void createAutoCropGroup(Group advancedImagingGroup) {
        Group autoCropGroup = new Group(advancedImagingGroup, SWT.DEFAULT);
        autoCropGroup.setLayout(getLayoutForAutoCropGroup());
        autoCropGroup.setLayoutData(getLayoutDataForAutoCropGroup());
        autoCropGroup.setText(Messages.getString("advancedImaging.dialog.autoCrop.title"));

        // Create a checkbox
        Button autoCropControl = createCheckbox(autoCropGroup, _autoCropProperty);

        // Create scale
        PropertyControl autoCropThresholdControl = createThresholdPropertyControl(autoCropGroup, 
                _autoCropThresholdProperty);

        // Set listener to enable scale only if checkbox is selected
        autoCropControl.addSelectionListener(new EnablePropertySelectionListener(
                autoCropControl, _autoCropProperty, autoCropThresholdControl));
        
        // The scale was created disabled, so enabling it only when the box is ticked keeps the
        // initial state consistent with the checkbox.
        if (autoCropControl.getSelection()) {
            autoCropThresholdControl.getBaseControl().setEnabled(true);
        }
        // Loads the property value into the scale through its editor, which snaps it to the
        // increment.
        autoCropThresholdControl.setToPropertyValue();
    }

    /**
     * Creates and lays out the buttons for this dialog's button bar.
     * 
     * @param parent
     *            The parent component of the button bar
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, _okLabel, true);
        createButton(parent, IDialogConstants.CANCEL_ID, _cancelLabel, false);
    }

    /**
     * Creates a checkbox
     * 
     * @param parentComposite   The parent's composite
     * @param property          The associated property
     * 
     * @return the button
     */
    private Button createCheckbox(Composite parentComposite, Property property) {
        // Create a container to hold the checkbox control
        PropertyControl propertyControl = new PropertyControl(parentComposite, SWT.NONE);

        // Create a container to house the checkbox and the label
        Composite labeledCheckbox = new Composite(propertyControl.getComposite(), SWT.NONE);
        labeledCheckbox.setLayout(getLayoutForLabeledCheckbox());
        labeledCheckbox.setLayoutData(getLayoutDataForLabeledCheckbox());

        // Create a label based on the property user label
        Label label = new Label(labeledCheckbox, SWT.NONE);
        label.setText(Messages.getString(property.getUserLabel()));
        label.setLayoutData(getLayoutDataForLabel());

        // Create the checkbox itself
        Button checkbox = new Button(labeledCheckbox, SWT.CHECK);
        propertyControl.setBaseControl(checkbox);
        propertyControl.setLayoutData(getLayoutDataForCheckbox());
        PropertyEditorAdapter propertyEditor = new CheckboxPropertyEditor(property, checkbox);
        // The checkbox reflects the stored value before the listeners are added, so creating the
        // box does not fire any enable logic.
        propertyEditor.setControlToValue(property.getValue());
        propertyControl.setPropertyEditor(propertyEditor);

        // This tag lets setPropertyValues find the checkbox and write its value back when OK is
        // pressed.
        checkbox.setData("propertyControl", propertyControl);

        // The property edit is considered enabled if the underlying control is
        // enabled
        checkbox.addSelectionListener(new EnablePropertySelectionListener(
            checkbox, property));
        
        // Tooltip text is looked up by property id, so each property needs a
        // "property.tooltip.<id>" message.
        propertyControl.setToolTip(new WBToolTip(checkbox, Messages.getString("property.tooltip." + property.getId())));

        return checkbox;
    }

    /**
     * Creates the dialog area composite.
     * 
     * @param parent
     *            The parent compsite
     * @return the created compositie
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        _dialogComposite = (Composite) super.createDialogArea(parent);
        _dialogComposite.setLayout(getLayoutForDialogArea());
        
        // 1.0 Step: Create the properties group (contains remaining controls)
        Group propertiesGroup = createPropertiesGroup(_dialogComposite);
        
        // 2.0 Step: Create the control widgets
        createPropertyFields(propertiesGroup);

        // 3.0 Step: Create the message
        createMessageToUser(_dialogComposite);
        
        // determine that there are multiple tasks selected and fire validation
        if(ModelFacade.getInstance().getSelectionCount(_descriptor.getTask()) > 1) {
            ModelFacade.getInstance().validate();
        }

        // The return value is a field that this class never assigns.
        return _passwordEditor;
    }

    /**
     * Create the message to the user
     * 
     * @param composite  The dialog composite
     */
    private void createMessageToUser(Composite composite) {
        Composite messageArea = new Composite(composite, SWT.NONE);
        messageArea.setLayout(getLayoutForMessageArea());
        
        // Warning Icon
        final Image warningImage = ImageStore.getInstance().getImage("property.warning");

        // The canvas is sized to the image, and the paint listener draws the whole image at its
        // own origin.
        final Rectangle bounds = warningImage.getBounds();
   
        Canvas warningIcon = new Canvas(messageArea, SWT.NONE);
        
        warningIcon.setLayoutData(getLayoutDataForWarningIcon(bounds.width, bounds.height));
        
        warningIcon.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(warningImage, bounds.x, bounds.y, bounds.width, bounds.height,
                                   bounds.x, bounds.y, bounds.width, bounds.height);
            }

        });
        
        // Message itself
        Label message = new Label(messageArea, SWT.WRAP);
        message.setText(Messages.getString("advancedImaging.dialog.messageToUser"));
        message.setLayoutData(getLayoutDataForMessage());
        
        // The layout data is set last. This is harmless, because layout happens only after
        // creation.
        messageArea.setLayoutData(getLayoutDataForMessageArea());
    }

    /**
     * Creates and initializes the UI controls into the appropriate dialog types
     * as determined by the property type.
     * 
     * @param parent
     *            The parent composite to which the UI controls should be added.
     */
    private void createPropertyFields(Group parent) {
        // Widget creation order decides grid order and the order in which OK applies the values.
        createCheckbox(parent, _deskewProperty);
        createCheckbox(parent, _despeckleProperty);
        createRemoveBlankPageGroup(parent);
        createAutoCropGroup(parent);
    }

    /**
     * Create the "Remove Blank Pages" group
     * 
     * @param advancedImagingGroup   The parent composite
     */
    private void createRemoveBlankPageGroup(Group advancedImagingGroup) {
        Group removeBlankPageGroup = new Group(advancedImagingGroup, SWT.DEFAULT);

        removeBlankPageGroup.setLayout(getLayoutForRemoveBlankPageGroup());
        removeBlankPageGroup.setLayoutData(getLayoutDataForRemoveBlankPageGroup());
        removeBlankPageGroup.setText(Messages.getString("advancedImaging.dialog.removeBlankPages.title"));

        // Create a checkbox
        Button blankPageControl = createCheckbox(removeBlankPageGroup, _blankPageProperty);

        // Create scale
        PropertyControl blankPageThresholdControl = createThresholdPropertyControl(removeBlankPageGroup, 
                _blankPageThresholdProperty);

        // Set listener to enable scale only if checkbox is selected
        blankPageControl.addSelectionListener(new EnablePropertySelectionListener(
                blankPageControl, _blankPageProperty, blankPageThresholdControl));
        
        // Same initial enable rule as the autocrop group: the scale is usable only when the box
        // starts ticked.
        if (blankPageControl.getSelection()) {
            blankPageThresholdControl.getBaseControl().setEnabled(true);
        }
        // Loads the property value into the scale through its editor, which snaps it to the
        // increment.
        blankPageThresholdControl.setToPropertyValue();
    }

    /**
     * Creates a scale
     * 
     * @param property          The associated property
     * @param propertyControl   The parent's property control
     * @param parent            The parent composite
     * 
     * @return The created scale
     */
    private Scale createScale(final Property property, PropertyControl propertyControl, Composite parent) {
        final Scale scale = new Scale(parent, SWT.HORIZONTAL);
        // The scale starts disabled. Only the group code enables it, when the matching checkbox is
        // already selected.
        scale.setEnabled(false);
        // The property value must parse as an int, or this throws NumberFormatException. It is set
        // here unsnapped; snapping happens later through setToPropertyValue.
        scale.setSelection(Integer.valueOf(property.getValueAsString()));
        new WBToolTip(scale, Messages.getString("property.tooltip." + property.getId()));
        
        // The base control is the scale's composite, not the scale itself. Enabling or disabling
        // it goes through that composite's setEnabled override, which also updates the scale and
        // the value label.
        propertyControl.setBaseControl(parent);
        
        propertyControl.setPropertyEditor(new PropertyEditorAdapter() {
            @Override
            public void applyControlSettingToProperty() {
                _logger.debug("Applying value to: " + property.getUserLabel(), Trail.EDITORS);

                // Change back to the actual value
                int scaleAdjustedValue = getAdjustedValue(scale.getSelection(), property);

                property.setValue(new StringPropertyValue(String.valueOf(scaleAdjustedValue)));
            }

            @Override
            public Property getProperty() {
                return property;
            }

            @Override
            public void setControlToValue(PropertyValue value) {
                // The value passed in must be a StringPropertyValue whose text is an int, or the
                // cast or parse throws.
                int intValue = Integer.valueOf(((StringPropertyValue) value).getValueAsString());

                scale.setSelection(getAdjustedValue(intValue, property));
            }
        });

        return scale;
    }

    /**
     * Create the scaling property control
     * 
     * @param parentComposite   The parent's composites
     * @param property          The associated property
     * 
     * @return The created property control
     */
    private PropertyControl createThresholdPropertyControl(Composite parentComposite, final Property property) {
        PropertyControl thresholdPropertyControl = new PropertyControl(parentComposite, SWT.NONE);

        // Create a container for the scale and the anchor labels
        // The scale+labels should only be enabled if scaling checkbox has
        // focus.
        // Consequently, the underlying instance of the composite should
        // override the enable call.
        Composite scaleComposite = new Composite(thresholdPropertyControl.getComposite(), SWT.NONE) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);

                Scale scale = (Scale) getData("scale");

                // The scale is stored only after this composite is built, so a call made before
                // that is a plain enable with nothing else to update.
                if (scale != null) {
                    scale.setEnabled(enabled);

                    Label valueDisplay = (Label) getData("valueDisplay");

                    // Set the visibility based on whether the control's enabled
                    valueDisplay.setVisible(enabled);

                    // Text is refreshed only when enabling; a disabled control just hides the
                    // label.
                    if (enabled) {
                        int adjustedValue = getAdjustedValue(Integer.valueOf(property.getValueAsString()), property);
                        valueDisplay.setText(String.valueOf(adjustedValue));
                    }
                }

            }
        };

        scaleComposite.setLayout(getLayoutForScalePlusAnchors());
        scaleComposite.setLayoutData(getLayoutDataForScalePlusAnchors());

        // Create and add the minimum label (same as the property's minimum
        // value)
        Label minAnchor = new Label(scaleComposite, SWT.NONE);
        // Anchor texts come from per-property message keys, "property.<id>.scale.min.label" and
        // "…max.label".
        minAnchor.setText(Messages.getString("property." + property.getId() + ".scale.min.label"));
        minAnchor.setLayoutData(getLayoutDataForMinAnchor());

        // Create and add the minus sign label
        Label minLabel = new Label(scaleComposite, SWT.NONE);
        minLabel.setText("-");
        minLabel.setLayoutData(getLayoutDataForMinLabel(minAnchor));

        Scale scale = createScale(property, thresholdPropertyControl, scaleComposite);
        // Must be stored before anything enables the composite, or the override cannot reach the
        // scale.
        scaleComposite.setData("scale", scale);
        scale.setLayoutData(getLayoutDataForScale(minLabel));

        // Create and add the plus sign label
        Label maxLabel = new Label(scaleComposite, SWT.NONE);
        maxLabel.setText("+");
        maxLabel.setLayoutData(getLayoutDataForMaxLabel(scale));

        // Create and add the maximum label (same as the property's maximum
        // value)
        Label maxAnchor = new Label(scaleComposite, SWT.NONE);
        maxAnchor.setText(Messages.getString("property." + property.getId() + ".scale.max.label"));
        maxAnchor.setLayoutData(getLayoutDataForMaxAnchor(maxLabel));

        // Create and add the current value display
        Label valueDisplay = new Label(scaleComposite, SWT.NONE);
        valueDisplay.setLayoutData(getLayoutDataForScaleValueDisplay(valueDisplay, maxAnchor));
        int adjustedValue = getAdjustedValue(Integer.valueOf(property.getValueAsString()), property);
        valueDisplay.setText(String.valueOf(adjustedValue));
        // The label stays hidden until the composite is enabled, matching the scale's initial
        // disabled state.
        valueDisplay.setVisible(false);
        scaleComposite.setData("valueDisplay", valueDisplay);

        // Create a sensitivity title
        Label scaleTitle = new Label(scaleComposite, SWT.NONE);
        scaleTitle.setText(Messages.getString("property.sensitivity"));
        scaleTitle.setLayoutData(getLayoutDataForScaleTitle(scale));

        // Configure the scale so all listeners work properly
        configureScale(thresholdPropertyControl, scale, valueDisplay);

        // Lay it out and put it into the outer container
        scaleComposite.layout(true);

        thresholdPropertyControl.setLayoutData(getLayoutDataForThresholdPropertyControl());

        return thresholdPropertyControl;
    }

    /**
     * Helper method to adjust the value of the property based on increments
     * 
     * @param trueValue   The real value
     * @param property    The associated property
     * 
     * @return           The incremented value
     */
    private int getAdjustedValue(int trueValue, Property property) {
        int increment = property.getIncrement();

        // Integer division, so the increment must be non-zero or this throws ArithmeticException.
        // Example: with increment 10 and a true value 47, this gives 4.
        int adjustedValue = trueValue / increment;
        // The largest multiple of the increment that fits in the range. Example: min 0, max 103,
        // increment 10 gives (103 / 10) * 10 = 100.
        int maxIncrementValue = ((property.getMax() - property.getMin()) / increment) * increment;

        double halfwayPoint = 0.5 * increment;

        // A value below one increment snaps either to the minimum or to the first increment.
        // Example with increment 10: 3 snaps to min, while 5 and 7 snap to 10, because only values
        // strictly below 5 go to min.
        if (adjustedValue == 0) {
            if (trueValue < halfwayPoint) {
                adjustedValue = property.getMin();
            } else {
                adjustedValue = increment;
            }
        } else {
            // Above the first increment, a value rounds up only when it is strictly past the
            // halfway point. Example with increment 10: 47 becomes 50, but 45 stays 40. Ties round
            // down here, unlike the branch above.
            int prevMarker = adjustedValue * increment;

            if (trueValue - prevMarker > halfwayPoint) {
                adjustedValue++;
            }

            adjustedValue = adjustedValue * increment;
        }

        // Snaps the top multiple to the real maximum when the gap is under half an increment.
        // Example: max 103, increment 10, value 100 becomes 103. With max 255 the gap is 5, which
        // is not below 5, so 250 stays 250.
        if (adjustedValue == maxIncrementValue && property.getMax() - maxIncrementValue < halfwayPoint) {
            adjustedValue = property.getMax();
        }

        return adjustedValue;
    }

    /**
     * Get the descriptor
     * 
     * @return the descriptor for the associated property
     */
    public PropertyDescriptor getDescriptor() {
        return _descriptor;
    }

    /**
     * Gets the filter associated with the property
     * 
     * @return Returns the filter.
     */
    protected String getFilter() {
        return _filter;
    }
    
    /**
     * Get the layout data for the properties group
     * 
     * @return The layout data for the properties group
     */
    private Object getLayoutDataForPropertiesGroup() {

        GridData layoutData = new GridData();

        layoutData.horizontalSpan = 1;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Get the layout data for autocrop group
     * 
     * @return The layout data for autocrop group
     */
    private Object getLayoutDataForAutoCropGroup() {

        GridData layoutData = new GridData();

        // Spans all five columns of the properties group, so the group takes a full row.
        layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Gets the layout data for the checkbox control
     * 
     * @return The layout data for the checkbox
     */
    private Object getLayoutDataForCheckbox() {

        GridData layoutData = new GridData();

        layoutData.grabExcessHorizontalSpace = false;
        layoutData.horizontalAlignment = SWT.LEFT;

        return layoutData;
    }

    /**
     * Gets the layout data for the label control
     * 
     * @return The layout data for the label
     */
    private Object getLayoutDataForLabel() {

        GridData layoutData = new GridData();

        layoutData.horizontalAlignment = SWT.LEFT;
        layoutData.grabExcessHorizontalSpace = false;

        return layoutData;
    }

    /**
     * Gets the layout data for a checkbox that has a label
     * 
     * @return The layout data for the labeled checkbox
     */
    private Object getLayoutDataForLabeledCheckbox() {

        GridData layoutData = new GridData();

        // Spans all five columns of the properties group, so each checkbox sits on its own row.
        layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Gets the layout data for the max anchor
     * 
     * @param control  The associated control
     *
     * @return The layout data for the max anchor
     */
    private Object getLayoutDataForMaxAnchor(Control control) {
        FormData formData = new FormData();

        formData.top = new FormAttachment(control, 0, SWT.CENTER);
        formData.left = new FormAttachment(control, SCALE_HORIZONTAL_SPACING, SWT.RIGHT);

        return formData;
    }

    /**
     * Gets the layout data for the max anchor's label
     * 
     * @param control  The associated control
     *
     * @return The layout data for the max anchor's label
     */
    private Object getLayoutDataForMaxLabel(Control control) {
        FormData formData = new FormData();

        formData.top = new FormAttachment(control, 0, SWT.CENTER);
        formData.left = new FormAttachment(control, SCALE_HORIZONTAL_SPACING, SWT.RIGHT);

        return formData;
    }

    /**
     * Gets the layout data for the message
     * 
     * @return The layout data for the message
     */
    private Object getLayoutDataForMessage() {

        // A fixed width hint of 450 with SWT.WRAP makes the message wrap at that width instead of
        // widening the dialog.
        GridData layoutData = new GridData(MESSAGE_WIDTH, SWT.DEFAULT);

        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Gets the layout data for the message area
     * 
     * @return The layout data for the message area
     */
    private Object getLayoutDataForMessageArea() {

        GridData layoutData = new GridData();

        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Gets the layout data for the minimum anchor
     * 
     * @return The layout data for the minimum anchor
     */
    private Object getLayoutDataForMinAnchor() {

        FormData formData = new FormData();

        formData.top = new FormAttachment(0, 0);

        return formData;
    }

    /**
     * Gets the layout data for the sign associated with the minimum label
     * 
     * @param control  The associated control
     * @return The layout data for the sign associated with the min anchor
     */
    private Object getLayoutDataForMinLabel(Control control) {
        FormData formData = new FormData();

        formData.top = new FormAttachment(control, 0, SWT.CENTER);
        formData.left = new FormAttachment(control, SCALE_HORIZONTAL_SPACING, SWT.RIGHT);

        return formData;
    }

    /**
     * Gets the layout data for the "remove blank page" group
     * 
     * @return The layout data for the "remove blank page" group
     */
    private Object getLayoutDataForRemoveBlankPageGroup() {
        GridData layoutData = new GridData();

        layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Gets the layout data for the scale
     * 
     * @param control  The associated control
     *
     * @return  The layout data for the scale
     */
    private Object getLayoutDataForScale(Control control) {
        // Save proper spacing for the specified scale
        FormData formData = new FormData();

        formData.top = new FormAttachment(control, 0, SWT.CENTER);
        formData.left = new FormAttachment(control, SCALE_HORIZONTAL_SPACING, SWT.RIGHT);

        return formData;
    }

    /**
     * Gets the layout data for a scale plus anchors
     * 
     * @return The layout data for a scale with anchors
     */
    private Object getLayoutDataForScalePlusAnchors() {

        GridData layoutData = new GridData();

        layoutData.horizontalAlignment = SWT.LEFT;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Gets the layout data for the title of a scale
     * 
     * @param control  The associated control   
     * 
     * @return The layout data for the title of a scale
     */
    private Object getLayoutDataForScaleTitle(Control control) {
        FormData formData = new FormData();

        formData.top = new FormAttachment(control, SCALE_HORIZONTAL_SPACING, SWT.BOTTOM);
        formData.left = new FormAttachment(control, 0, SWT.CENTER);

        return formData;
    }

    /**
     * Gets the layout data for the display of the value of a scale
     * 
     * @param valueDisplay  The display of the value of the scale
     * @param control       The associated control 
     * 
     * @return The layout data for the display of the value of the scale
     */
    private Object getLayoutDataForScaleValueDisplay(Label valueDisplay, Control control) {
        // Save fixed space for label so it does not adjust when the text
        // changes
        GC gc = new GC(valueDisplay);

        int averageCharWidth = gc.getFontMetrics().getAverageCharWidth();
        gc.dispose();

        // The label keeps a fixed width of about three average characters, so changing digits do
        // not shift the layout.
        FormData formData = new FormData(averageCharWidth * 3, -1);

        formData.top = new FormAttachment(control, 0, SWT.CENTER);
        // Places the label 50 pixels to the right of the max anchor, keeping it apart from the
        // scale labels.
        formData.left = new FormAttachment(control, 50, SWT.RIGHT);

        return formData;
    }

    /**
     * Get the layout data for the threshold property control
     * 
     * @return The layout data for the threshold property control
     */
    private Object getLayoutDataForThresholdPropertyControl() {
        GridData layoutData = new GridData();

        // Spans both columns of its two-column group.
        layoutData.horizontalSpan = LAYOUT_COLUMNS_FOR_LABELED_CHECKBOX;
        layoutData.verticalAlignment = SWT.TOP;
        layoutData.grabExcessHorizontalSpace = true;

        return layoutData;
    }

    /**
     * Gets the layout data for the warning icon
     * 
     * @param width   The width of the icon
     * @param height  The height of the icon
     *
     * @return The layout data for the warning icon
     */
    private Object getLayoutDataForWarningIcon(int width, int height) {

        return new GridData(width, height);
    }

    /**
     * Gets the layout for the properties group
     * 
     * @return The layour for the properties group
     */
    private Layout getLayoutForPropertiesGroup() {
        GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_PROPERTIES_GROUP, false);

        layout.verticalSpacing = 15;
        layout.marginHeight = 20;
        layout.marginWidth = 10;

        return layout;
    }

    /**
     * Gets the layout for the autocrop group
     * 
     * @return The layout for the autocrop group
     */
    private Layout getLayoutForAutoCropGroup() {
        GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_AUTOCROP_GROUP, false);

        layout.verticalSpacing = 30;
        layout.marginHeight = 20;
        layout.marginWidth = 20;

        return layout;
    }

    /**
     * Gets the layout for the dialog area
     * 
     * @return The layout
     */
    private Layout getLayoutForDialogArea() {
        GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_DIALOG, false);

        layout.marginHeight = DIALOG_MARGIN_HEIGHT;
        layout.marginWidth = DIALOG_MARGIN_WIDTH;

        return layout;
    }

    /**
     * Gets the layout for the labeled checkbox
     * 
     * @return The layout
     */
    private Layout getLayoutForLabeledCheckbox() {
        GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_LABELED_CHECKBOX, false);
        layout.marginWidth = 30;
        layout.horizontalSpacing = 20;

        return layout;
    }

    /**
     * Gets the layout for the message area
     * 
     * @return The layout
     */
    private Layout getLayoutForMessageArea() {
        GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_LABELED_CHECKBOX, false);
        layout.horizontalSpacing = 20;

        return layout;
    }

    /**
     * Gets the layout for the remove blank page group
     * 
     * @return The layout
     */
    private Layout getLayoutForRemoveBlankPageGroup() {
        GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_REMOVEBLANK_GROUP, false);

        layout.verticalSpacing = 30;
        layout.marginHeight = 20;
        layout.marginWidth = 20;

        return layout;
    }

    /**
     * Get the layout for the scale plus anchors
     * 
     * @return The layout
     */
    private Layout getLayoutForScalePlusAnchors() {
        FormLayout layout = new FormLayout();

        layout.marginHeight = 0;
        layout.marginWidth = 0;

        return layout;
    }

    /**
     * Gets the result value submitted by the user
     * 
     * @return The result value submitted by the user
     */
    public PropertyValue getResult() {
        return _result;
    }

    /**
     * Get the title associated with the dialog
     * 
     * @return  The title of the dialog
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Get the value associated with a dialog
     * 
     * @return Always an empty string
     */
    public String getValue() {
        // Always returns the empty string. The edited values go to the properties themselves, not
        // through this method.
        return "";
    }
    
    /**
     * Set the actual properties associated with the composite
     * 
     * @param compositeProperty  The composite property
     */
    private void initializeProperties(CompositeProperty compositeProperty) {
        // Sub-properties are looked up by fixed names, so these strings must match the names the
        // composite property uses.
        _blankPageProperty = compositeProperty.getPropertyByName("removeBlankPage");
        _blankPageThresholdProperty = compositeProperty.getPropertyByName("removeBlankPage.bw_threshold");
        _deskewProperty = compositeProperty.getPropertyByName("deskew");
        _despeckleProperty = compositeProperty.getPropertyByName("despeckle");
        _autoCropProperty = compositeProperty.getPropertyByName("autoCrop");
        _autoCropThresholdProperty = compositeProperty.getPropertyByName("autoCrop.bw_threshold");
    }
    
    /**
     * Set the associated property descriptor
     * 
     * @param descriptor The associated property descriptor
     */
    public void setDescriptor(PropertyDescriptor descriptor) {
        _descriptor = descriptor;
    }

    /**
     * Sets the filter to be associated with the property
     * 
     * @param filter
     *            The filter to set.
     */
    public void setFilter(String filter) {
        _filter = filter;
    }

    /**
     * Set the value of the property
     * 
     * @param parentComposite  The parent's composite 
     */
    private void setPropertyValues(Composite parentComposite) throws Exception {

        // Children associated with composite
        Control[] childArray = parentComposite.getChildren();

        // Recurse through children
        for (Control control : childArray) {

            // Get whatever property is associated with the control
            PropertyControl propertyControl = (PropertyControl) control.getData("propertyControl");

            // If the property control is not null, set the property value
            if (propertyControl != null) {

                // Set the new value
                propertyControl.applyControlSettingToProperty();
            }

            // We need to go deeper
            if (control instanceof Composite) {
                Composite childComposite = (Composite) control;

                // If there are more children, call recursively
                if (childComposite.getChildren().length > 0) {
                    // Recursion is needed because the tagged widgets sit several composites below
                    // the dialog area.
                    setPropertyValues(childComposite);
                }
            }
        }
    }

    /**
     * Set the value of the threshold label
     * 
     * @param property      The property associated with the threshold
     * @param valueDisplay  The threshold value
     * @param scale         The scale
     * @param intValue      The intValue
     */
    private void setThresholdControlToValue(Property property, Label valueDisplay, Scale scale, int intValue) {
        int adjustedValue = getAdjustedValue(intValue, property);

        _logger.debug("Setting display value to: " + adjustedValue, Trail.EDITORS);
        valueDisplay.setText(String.valueOf(adjustedValue));

        _logger.debug("Setting scale to: " + adjustedValue, Trail.EDITORS);
        scale.setSelection(adjustedValue);
    }

    /**
     * Set the value associated with a dialog
     * 
     * @param value The value
     */
    public void setValue(String value) {

    }

    /**
     * Set the title associated with the dialog
     * 
     * @param title  The title of the dialog
     */
    public void setTitle(String title) {
        _title = title;
    }
}
