/*
 * A concrete dialog for picking a variable. It fills its area with a bordered VariableTree fed by
 * StandardVariableCompositeAdapter and passes the chosen variable to the client given at
 * construction. The title comes from the message bundle.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.variables.Variable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This dialog may be opened to select a variable for insertion into a text field.
 */
public class VariableSelectDialog extends VariableSelectDialogBase
{

    private final VariableClient _variableClient;

    /**
     * @param variableClient
     */
    public VariableSelectDialog(VariableClient variableClient)
    {
        super();
        _variableClient = variableClient;
    }

    @Override
    protected VariableCompositeBase createVariableSelectionControl(Composite parent)
    {
        VariableTree control = new VariableTree(parent, SWT.BORDER, new StandardVariableCompositeAdapter(), false);
        // The OK button is enabled only from doOnItemSelected, so without this registration OK
        // would stay disabled and double-clicks would go unnoticed.
        control.addVariableItemSelectionListener(this);
        return control;
    }

    @Override
    protected void onVariableSelected(Variable variable)
    {
        // The base class calls this only with a non-null variable.
        _variableClient.insertVariable(variable);
    }

    @Override
    protected String getDialogTitle()
    {
        return Messages.getString("property.tooltip.variableselection");
    }
}
