/*
 * Edits a password property through a label and a read-only drop-down. The first entry is always
 * "None", and later entries are the selected task node's available variables that carry the
 * password attribute. Combo index i maps to _variables at i - 1, and every path that selects an
 * entry keeps that offset. The combo listener, selectValueInList and reset keep _selectedVariable
 * in step with the widget. getValue turns _selectedVariable into the editor's value, while
 * applyControlSettingToProperty writes nothing back to the property. thisErrorIsMine claims
 * validation errors aimed at the edited property or at any variable it references.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.variables.VariableContainer;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.ReferenceError;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public class PasswordVariable extends Composite 
    implements PropertyEditor, VariableContainer 
{

    private Combo _combo;
    private WBLogger _logger = WBLogger.getInstance(PasswordVariable.class);
    private Property _property;
    private PropertyControl _propertyControl;
    protected Variable _selectedVariable;
    private Vector<Variable> _variables;
    private Label _comboLabel;

    /**
     * Whether the property's current value is one of the listed password variables.
     */
    private boolean _currentValueIncludedInList;

    public PasswordVariable(Composite parent, int style, Property property)
    {
        super(parent, style);
        // The property must be stored before the controls are built, because getListOfVariables
        // reads its current value and referenced variables.
        setProperty(property);

        setLayout(createLayout(parent));
        try
        {
            createVariableEntryControl(parent);
        }
        catch (WorkflowException e)
        {
            // A failure while listing variables is only printed, so the editor still appears,
            // holding whatever combo entries were added before the failure.
            e.printStackTrace();
        }
    }

    public void addToolbarSelectionListener(PropertyToolbarItemDescriptor button,
            SelectionListener selectionListener)
    {
        // Do nothing, there is no button
    }

    public boolean containsVariable(Variable searchVariable)
    {
        // This is a plain substring test on the property's stored string, not on the combo
        // selection. It is true when the formatted id appears anywhere in the value.
        return getProperty().getValueAsString().indexOf(searchVariable.getFormattedId()) != -1;
    }

    /**
     * @param parent
     * @return Layout
     */
    private Layout createLayout(Composite parent)
    {
        // Two columns: the label, then the property control that hosts the combo.
        return new GridLayout(2, false);
    }

    /**
     * Creates the combo.
     */
    private void createVariableEntryControl(Composite parent) throws WorkflowException
    {
        _comboLabel = new Label(this, SWT.NONE);
        _comboLabel.setText(Messages.getString("passwordDialog.passwordVariable.label"));

        _propertyControl = new PropertyControl(this, SWT.NONE, this);
        _propertyControl.configure(getProperty());

        // The combo is a child of the property control, not of this composite, and read-only, so
        // only listed entries can be chosen.
        _combo = new Combo(_propertyControl, SWT.DROP_DOWN | SWT.READ_ONLY);
        _combo.setFont(GuiConstants.APPLICATION_FONT);
        _combo.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
        // Index 0 is the "None" entry, which every index calculation below offsets by one.
        _combo.add("None");
        _combo.select(0);
        _combo.addSelectionListener(new SelectionAdapter()
        {

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (_combo.getSelectionIndex() != 0)
                {
                    // Example: selecting combo index 2 picks _variables.get(1), the second listed
                    // variable.
                    _selectedVariable = _variables.get(_combo.getSelectionIndex() - 1);
                }
                else
                {
                    _selectedVariable = null;
                }
            }
        });

        _propertyControl.setBaseControl(_combo);

        // Allows us to add the tooltip from the property descriptor.
        new WBToolTip(_combo, Messages.getString(getDefaultTooltipMessageId()), new PropertyToolTipFormatter(
                getProperty()));

        GridData comboGridData = new GridData();
        comboGridData.grabExcessHorizontalSpace = true;
        comboGridData.horizontalAlignment = SWT.FILL;

        _combo.setLayoutData(comboGridData);
        // This must run after "None" is added, since it appends variable labels behind it to keep
        // the index offset.
        getListOfVariables();
    }

    public Control getControl()
    {
        return _combo;
    }

    public String getDefaultTooltipMessageId()
    {
        return "passwordEditor.tooltip.variableControl";
    }

    /**
     * gets all Variables for a Task which are marked as CAN_USE_AS_PASSWORD
     */
    private void getListOfVariables() throws WorkflowException
    {

        // The list is rebuilt from scratch, but the combo is not cleared first, so this assumes a
        // single call per editor.
        _variables = new Vector<Variable>();

        String currentValue = _property.getValueAsString();
        _currentValueIncludedInList = false;

        // add the task variables
        ModelFacade taskController = ModelFacade.getInstance();

        // Variables come from the task currently selected in the model facade, not from the
        // property's own task.
        Task currentTask = taskController.getSelectedTask();
        TaskNode currentTaskNode = currentTask.getTaskNode();

        for (Variable aVariableList : currentTaskNode.getAvailableVariables())
        {
            addPasswordVariable(aVariableList, currentValue);
        }

        // if there are variables referenced and the list does not include a variable add it here
        List<Variable> variablesReferenced = _property.getVariablesReferenced();
        // Fallback for a value that references a variable outside the listed password variables.
        // Only the first referenced variable is appended and selected. This method selects an
        // entry only in this case.
        if (variablesReferenced.size() > 0 && _currentValueIncludedInList == false)
        {
            Variable variableValue = variablesReferenced.get(0);
            _variables.add(variableValue);
            String variableLabel = getVariableLabel(variableValue);
            _combo.add(variableLabel);
            selectValueInList(variableValue.getFormattedId());
        }
    }

    /**
     * adds Variables which are marked as CAN_USE_AS_PASSWORD to the combo box
     * 
     * @param aVariableList
     * @param currentValue
     */
    private void addPasswordVariable(Variable aVariableList, String currentValue)
    {
        if (aVariableList.hasAttribute(Variable.Attrs.CAN_USE_AS_PASSWORD))
        {
            String fullLabel = getVariableLabel(aVariableList);

            _combo.add(fullLabel);

            // This match is exact and case-sensitive, while selectValueInList compares ignoring
            // case.
            if (aVariableList.getFormattedId().equals(currentValue))
            {
                _currentValueIncludedInList = true;
            }

            // Appended in the same order as the combo label, keeping combo index = list index + 1.
            _variables.addElement(aVariableList);
        }
    }

    /**
     * Gets the variables label -- "<task name>.<label name>"
     * 
     * @param aVariableList
     * @return String
     */
    private String getVariableLabel(Variable aVariableList)
    {
        StringBuffer fullLabel = new StringBuffer();
        // A null variable yields an empty label.
        if (aVariableList != null)
        {
            if (aVariableList.getTask() != null)
            {
                // The variable label is a message key resolved through Messages. Example: task
                // label "Copy" and resolved label "Password" give "Copy.Password".
                fullLabel.append(aVariableList.getTask().getUserLabel() + "."
                        + Messages.getString(aVariableList.getLabel()));
            }
            else
            // hopefully we never go down this path
            {
                fullLabel.append("<" + Messages.getString("error.missing.task") + ">."
                        + Messages.getString(aVariableList.getLabel()));
            }
        }

        return fullLabel.toString();
    }

    public Property getProperty()
    {
        return _property;
    }

    public PropertyControl getPropertyControl()
    {
        return _propertyControl;
    }

    public Hashtable<PropertyToolbarItemDescriptor, SelectionListener> getToolbarSelectionListeners()
    {
        // No toolbar listeners are kept, so callers get null rather than an empty table.
        return null;
    }

    public String getValue()
    {
        // "None" is returned as a literal string when nothing, or the "None" entry, is selected.
        return _selectedVariable != null ? _selectedVariable.getFormattedId() : "None";
    }

    public void removeToolbarSelectionListener(SelectionListener selectionListener)
    {
        // DO nothing
    }

    /**
     * Selects "None" in the widget and clears _selectedVariable, so getValue returns "None".
     */
    public void reset()
    {
        _combo.select(0);
        _selectedVariable = null;

    }

    public void selectValueInList(String value)
    {
        int i = 0;
        if (_variables != null)
        {
            // i tracks the position in _variables, and the combo index is i + 1 because of "None".
            // There is no break, so with duplicate ids the last match wins. With no match, the
            // current selection and _selectedVariable are left unchanged.
            for (Variable variable : _variables)
            {
                if (variable.getFormattedId().equalsIgnoreCase(value))
                {
                    _combo.select(i + 1);
                    _selectedVariable = variable;
                }
                ++i;
            }
        }
    }

    /**
     * Select the value in the drop down
     * 
     * @param value - property value to be selected
     */
    public void setControlToValue(PropertyValue value)
    {
        // The property value's string form is matched against formatted variable ids, ignoring
        // case.
        selectValueInList(value.getValueAsString());
    }

    public void setEnabled(boolean enable)
    {
        _comboLabel.setEnabled(enable);
        _combo.setEnabled(enable);
        if (enable)
        {
            // Enabling also moves keyboard focus to the combo.
            _combo.setFocus();
        }
        super.setEnabled(enable);
    }

    /**
     * @param property
     */
    private void setProperty(Property property)
    {
        _property = property;
    }

    /**
     * @param validationError
     * @return boolean
     */
    public boolean thisErrorIsMine(ValidationError validationError)
    {
        boolean isMine = false;

        if (validationError instanceof PropertyValueError)
        {
            PropertyValueError error = (PropertyValueError) validationError;
            // Property-level errors belong here when their property id matches this editor's
            // property, ignoring case.
            isMine = error.getProperty().getId().equalsIgnoreCase(_property.getId());
        }
        else if (validationError instanceof ReferenceError)
        {
            ReferenceError referenceError = (ReferenceError) validationError;
            Variable destinationVariable = referenceError.getDestinationVariable();

            List<Variable> variablesReferenced = _property.getVariablesReferenced();
            Iterator iterator = variablesReferenced.iterator();
            Variable variable;
            while (iterator.hasNext())
            {
                variable = (Variable) iterator.next();
                // Reference errors belong here when the destination variable's unique id equals
                // that of any variable this property references. Any other error type is never
                // claimed.
                if (variable.getUniqId().equals(destinationVariable.getUniqId()))
                {
                    isMine = true;
                    break;
                }
            }
        }
        return isMine;
    }

    public void applyControlSettingToProperty()
    {
        // Do nothing

    }

}
