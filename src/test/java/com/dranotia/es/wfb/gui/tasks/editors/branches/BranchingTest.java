/*
 * Works the branch feature through the main window. Inserting a BranchTask first opens a dialog
 * asking for its source variable, and onNextDialog queues the answer before the call that opens
 * it. The single test cancels once, then picks a source, opens the BranchTaskEditor by
 * broadcasting an event, and works its tool items, label editor, combos and delete control by
 * sending SWT events straight to the widgets. chooseSource, press and toolItem find widgets by
 * type, by label or by the "id" data key. press also runs pending events, so each step's effects
 * are in place before the next assertion.
 */
package com.dranotia.es.wfb.gui.tasks.editors.branches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.panels.DesignArea;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

/** Inserting a branch task and editing its branches in the branch editor of the main window. Needs a display. */
class BranchingTest
{
    private final ModelFacade facade = ModelFacade.getInstance();

    @Test
    void aBranchAsksForItsSourceAndItsEditorAddsRenamesMapsDeletesChangesTheSourceAndReturns() throws Exception
    {
        MainWindowFixture.open();
        facade.createWorkflow(Platform.MFP);
        DesignArea workflowArea = DesignPanel.getActiveDesignArea();
        // The selection prompt gets three options whose ids are the lowercase labels: color, mono
        // and draft.
        Task selection = workflowArea.createTask("SelectionPrompt", null).getTask();
        Vector<PropertyValue> labels = new Vector<>(), ids = new Vector<>(), selected = new Vector<>();
        for (String option : new String[] {"Color", "Mono", "Draft"})
        {
            labels.add(new StringPropertyValue(option));
            ids.add(new StringPropertyValue(option.toLowerCase()));
            selected.add(new BooleanPropertyValue(false));
        }
        selection.getProperty("optionLabel").setValue(new VectoredPropertyValue(labels));
        selection.getProperty("optionId").setValue(new VectoredPropertyValue(ids));
        selection.getProperty("optionSelected").setValue(new VectoredPropertyValue(selected));

        // Cancelling the source dialog makes createTask throw WorkflowException, and no BranchTask
        // may remain in the workflow.
        MainWindowFixture.onNextDialog(dialog -> press(dialog, Messages.getString("property.cancelbutton.label")));
        assertThrows(WorkflowException.class, () -> workflowArea.createTask("BranchTask"));
        assertTrue(facade.getWorkflow().getAllTasks().stream().noneMatch(t -> t.getTaskType().equals("BranchTask")));

        // Under the selection prompt, index 1 is selectedValueList. Index 0, used later, is
        // selectedTextList.
        chooseSource(1);
        workflowArea.createTask("BranchTask");
        Task branch = facade.getSelectedTask();
        TaskNode node = branch.getTaskNode();
        assertEquals(selection.getVariable("selectedValueList"), node.getNavigatorSourceVariable());

        facade.broadcastEvent(new ControlEvent(ControlEvent.Type.OPEN_TASK_EDITOR, branch));
        BranchTaskEditor editor = (BranchTaskEditor) DesignPanel.getInstance().getCurrentWorkflowEditor();
        // After one addBranch, the node and the editor must both have three branches.
        toolItem(editor, "branchTaskEditor.button.addBranch").notifyListeners(SWT.Selection, new Event());
        List<Control> branches = MainWindowFixture.findAll(editor, c -> c instanceof BranchControl);
        assertEquals(3, node.getConditionalPaths().size());
        assertEquals(3, branches.size());

        BranchControl third = (BranchControl) branches.get(2);
        // A double click opens the edit field, and Enter on KeyUp commits the new text as the
        // path's user label.
        third.getLabelEditor().getLabel().notifyListeners(SWT.MouseDoubleClick, new Event());
        third.getLabelEditor().getEditField().setText("Drafts");
        Event enter = new Event();
        enter.keyCode = SWT.CR;
        third.getLabelEditor().getEditField().notifyListeners(SWT.KeyUp, enter);
        assertEquals("Drafts", third.getBranchTaskPath().getUserLabel());

        List<Control> choices = MainWindowFixture.findAll(MainWindowFixture.shell(), c -> c instanceof CCombo);
        assertEquals(3, choices.size());
        for (int i = 0; i < 3; i++)
        {
            ((CCombo) choices.get(i)).select(i + 1);
            choices.get(i).notifyListeners(SWT.Selection, new Event());
        }
        Path drafts = third.getBranchTaskPath();
        assertEquals("= draft", drafts.getConditionals().iterator().next().asLabel());

        MainWindowFixture.onNextDialog(dialog -> press(dialog, "Continue"));
        // The third child beside the label is the control that deletes the branch. Its
        // confirmation dialog is answered with Continue, which removes the path from the node.
        third.getLabelEditor().getParent().getChildren()[2].notifyListeners(SWT.MouseDown, new Event());
        assertEquals(2, node.getConditionalPaths().size());
        assertFalse(node.getConditionalPaths().contains(drafts));

        // Counted before the source changes, so the count afterwards shows the old value mappings
        // were removed as observers.
        int observers = facade.countObservers();
        chooseSource(0);
        press(MainWindowFixture.shell(), Messages.getString("property.tooltip.changebranchsource"));
        assertEquals(selection.getVariable("selectedTextList"), node.getNavigatorSourceVariable());
        // the value mappings are built anew; the old ones no longer listen to the model
        assertEquals(observers, facade.countObservers());
        for (Conditional value : node.getConditionals())
        {
            // With the text list as source, every condition label is an option label such as "=
            // Color", not an id.
            assertTrue(value.asLabel().matches("= (Color|Mono|Draft)"), value.asLabel());
        }

        // The return tool item must leave the branch editor.
        toolItem(editor, "taskEditor.button.return").notifyListeners(SWT.Selection, new Event());
        assertFalse(DesignPanel.getInstance().getCurrentWorkflowEditor() instanceof BranchTaskEditor);
    }

    /** Answers the next source dialog with the variable at this index under the selection prompt, then OK. */
    private static void chooseSource(int index)
    {
        MainWindowFixture.onNextDialog(dialog -> {
            Tree tree = (Tree) MainWindowFixture.findAll(dialog, c -> c instanceof Tree).get(0);
            // The dialog's tree has the selection prompt as its first root item, and index picks a
            // variable under it.
            TreeItem item = tree.getItem(0).getItem(index);
            tree.setSelection(item);
            Event selected = new Event();
            // The selection event carries the item in its item field, as a real tree selection
            // event does.
            selected.item = item;
            tree.notifyListeners(SWT.Selection, selected);
            press(dialog, Messages.getString("property.okbutton.label"));
        });
    }

    private static void press(Composite parent, String label)
    {
        // get(0) throws when no button has this label.
        MainWindowFixture.findAll(parent, c -> c instanceof Button && label.equals(((Button) c).getText())).get(0)
                .notifyListeners(SWT.Selection, new Event());
        // Runs pending events so that dialogs and redraws triggered by the press are finished
        // before the caller goes on.
        MainWindowFixture.processEvents();
    }

    private static ToolItem toolItem(Composite editor, String id)
    {
        for (Control bar : MainWindowFixture.findAll(editor, c -> c instanceof ToolBar))
        {
            for (ToolItem item : ((ToolBar) bar).getItems())
            {
                // Tool items are matched by their "id" data key. If no tool bar holds that id, an
                // AssertionError is thrown.
                if (id.equals(item.getData("id")))
                {
                    return item;
                }
            }
        }
        throw new AssertionError("no tool item " + id);
    }
}
