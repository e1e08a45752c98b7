/*
 * Builds a labeled checkbox for one Property inside a PropertyControl, using a two-column grid
 * composite that holds a label and an SWT check button. A CheckboxPropertyEditor links the button
 * to the property, is given the property's current value, and is then attached to the
 * PropertyControl. The PropertyControl is also stored on the button as widget data under
 * "propertyControl". setEnabled toggles the label and the checkbox together.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.CheckboxPropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditorAdapter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

/**
 * This class creates a labeled checkbox control for a property.
 * 
 * 
 */

public class OcrCheckbox
{
    // -- Fields

    final Property _property;

    Button _checkbox;

    Label _label;

    PropertyControl propertyControl;

    private static final int LAYOUT_COLUMNS_FOR_LABELED_CHECKBOX = 2;

    private WBLogger _logger = WBLogger.getInstance(OcrCheckbox.class);

    // -- Constructors

    public OcrCheckbox(Composite parent, Property property)
    {
        _property = property;

        // createCheckbox assigns _checkbox, _label and propertyControl, so getButton,
        // getPropertyControl and setEnabled rely on the constructor having completed it.
        createCheckbox(parent, property);

    }

    // -- Methods

    private void createCheckbox(Composite parentComposite, Property property)
    {

        propertyControl = new PropertyControl(parentComposite, SWT.NONE);

        Composite labeledCheckbox = new Composite(propertyControl.getComposite(), SWT.NONE);
        // With two columns, the label is created first and takes the first cell; the checkbox
        // takes the second.
        labeledCheckbox.setLayout(getLayoutForCheckboxGroup());
        labeledCheckbox.setLayoutData(getLayoutDataForCheckboxGroup());

        _label = new Label(labeledCheckbox, SWT.NONE);
        // The property's user label is used as a message key, not as the displayed text.
        _label.setText(Messages.getString(property.getUserLabel()));
        _label.setLayoutData(getLayoutDataForLabel());

        _checkbox = new Button(labeledCheckbox, SWT.CHECK);
        propertyControl.setBaseControl(_checkbox);
        // The right-aligned, non-stretching layout data goes to the PropertyControl, not directly
        // to the checkbox.
        propertyControl.setLayoutData(getLayoutDataForCheckbox());

        PropertyEditorAdapter propertyEditor = new CheckboxPropertyEditor(_property, _checkbox);

        // The editor is given the stored value before it is attached, so the checkbox shows the
        // current state when first displayed.
        propertyEditor.setControlToValue(property.getValue());

        propertyControl.setPropertyEditor(propertyEditor);

        // makes the PropertyEditor available to the Workflow when it calls
        // setControlToValue().

        _checkbox.setData("propertyControl", propertyControl);

        // The tooltip key is built from the property id, so a property with id "x" looks up
        // "property.tooltip.x".
        propertyControl.setToolTip(new WBToolTip(_checkbox,
            Messages.getString("property.tooltip." + property.getId())));
    }

    public void setEnabled(boolean bln)
    {

        _checkbox.setEnabled(bln);
        // The label is dimmed along with the checkbox, so the disabled state shows on both.
        _label.setEnabled(bln);

    }

    /**
     * Accesses the Button used to make selections.
     * 
     * @return The checkbox.
     */

    public Button getButton()
    {
        return _checkbox;
    }

    /**
     * Retrieves propertyControl from PropertyControl.
     * 
     * @return PropertyControl
     */
    public PropertyControl getPropertyControl()
    {
        return propertyControl;
    }

    private Layout getLayoutForCheckboxGroup()
    {
        GridLayout layout = new GridLayout(LAYOUT_COLUMNS_FOR_LABELED_CHECKBOX, false);

        // This gives 20-pixel side margins and 5 pixels between the label and the checkbox.
        layout.marginWidth = 20;
        layout.horizontalSpacing = 5;

        return layout;
    }

    private Object getLayoutDataForCheckboxGroup()
    {
        GridData layoutData = new GridData();

        // The group occupies one column of its parent's grid and stretches to fill any spare
        // width.
        layoutData.horizontalSpan = 1;
        layoutData.horizontalAlignment = SWT.FILL;
        layoutData.grabExcessHorizontalSpace = true;
        return layoutData;

    }

    private Object getLayoutDataForCheckbox()
    {
        GridData layoutData = new GridData();

        layoutData.grabExcessHorizontalSpace = false;
        layoutData.horizontalAlignment = SWT.RIGHT;
        return layoutData;
    }

    private Object getLayoutDataForLabel()
    {
        GridData layoutData = new GridData();
        layoutData.horizontalAlignment = SWT.LEFT;
        layoutData.grabExcessHorizontalSpace = false;
        return layoutData;
    }
}
