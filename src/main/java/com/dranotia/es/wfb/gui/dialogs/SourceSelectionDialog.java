/*
 * A variable picker for a task node's branch source. It shows a VariableTree fed by a
 * BranchSourceVariableCompositeAdapter for that node and registers itself as the tree's
 * item-selection listener. A variable chosen through onVariableSelected is set as the node's
 * navigator source variable. The dialog title comes from the branch-source tooltip message.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.variables.texteditor.BranchSourceVariableCompositeAdapter;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableCompositeBase;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableSelectDialogBase;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTree;
import com.dranotia.es.wfb.model.navigation.NavigatorConfigurationException;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.variables.Variable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SourceSelectionDialog extends VariableSelectDialogBase
{
    private final TaskNode _node;

    public SourceSelectionDialog(TaskNode node)
    {
        _node = node;
    } // SourceSelectionDialog()

    @Override
    protected VariableCompositeBase createVariableSelectionControl(Composite parent)
    {
        VariableCompositeBase composite;
        composite = new VariableTree(parent, SWT.NONE, new BranchSourceVariableCompositeAdapter(_node), true);
        composite.addVariableItemSelectionListener(this);
        return composite;
    }

    @Override
    protected void onVariableSelected(Variable variable)
    {
        try
        {
            // A NavigatorConfigurationException is only printed; the dialog shows no message about
            // it.
            _node.setNavigatorSourceVariable(variable);
        }
        catch (NavigatorConfigurationException e)
        {
            e.printStackTrace();
        }
    } // onVariableSelected()

    @Override
    protected String getDialogTitle()
    {
        return Messages.getString("property.tooltip.branchsource");
    }
} // class SourceSelectionDialog
