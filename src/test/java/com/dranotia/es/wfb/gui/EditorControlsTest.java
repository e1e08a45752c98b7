/*
 * Drives editors of the shared main window: a double click on a branch task inside its own task
 * editor must bring back the workflow editor, and hovering over the variable choice of a password
 * editor must show its tooltip text.
 */
package com.dranotia.es.wfb.gui;

import static com.dranotia.es.wfb.gui.MainWindowFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.gui.properties.celleditor.PasswordVariable;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;


import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Controls of the task and property editors in the main window. Needs a display. */
class EditorControlsTest
{
    /**
     * The model singleton that the main window works on; each test starts by creating a new
     * workflow in it.
     */
    private final ModelFacade facade = ModelFacade.getInstance();


    @Test
    void doubleClickingTheBranchTaskInItsEditorReturnsToTheWorkflow() throws Exception
    {
        DesignPanel designPanel = MainWindowFixture.open().getDesignPanel();
        facade.createWorkflow(Platform.MFP);
        Task prompt = facade.createTask("StringPrompt");
        // The prompt goes under the root path and the branch after the prompt, so the branch can
        // take the prompt's value variable as its source.
        facade.insertNode(prompt, facade.getWorkflow().getRootNode().getDefaultPath());
        Task branch = facade.createTask("BranchTask");
        facade.insertNode(branch, prompt.getTaskNode().getDefaultPath());
        branch.getTaskNode().setNavigatorSourceVariable(prompt.getVariable("value"));
        WorkflowEditor workflowEditor = designPanel.getCurrentWorkflowEditor();
        // Opening the branch's task editor must replace the current workflow editor, which is kept
        // to compare with after the double click.
        facade.broadcastEvent(new ControlEvent(ControlEvent.Type.OPEN_TASK_EDITOR, branch));
        assertNotSame(workflowEditor, designPanel.getCurrentWorkflowEditor());

        TaskControl branchControl = (TaskControl) find(designPanel.getCurrentWorkflowEditor().getContent(),
                c -> c instanceof TaskControl && ((TaskControl) c).getTask() == branch);
        Event doubleClick = new Event();
        // Button 1 is the left mouse button; the event goes straight to the canvas, so no real
        // mouse is needed.
        doubleClick.button = 1;
        branchControl.getMainCanvas().notifyListeners(SWT.MouseDoubleClick, doubleClick);

        assertSame(workflowEditor, designPanel.getCurrentWorkflowEditor());
    }

    @Test
    void thePasswordVariableChoiceShowsItsTooltipText()
    {
        MainWindowFixture.open();
        facade.createWorkflow(Platform.MFP);
        Shell shell = new Shell(Display.getDefault());
        try
        {
            // The editor sits in a shell of its own and is bound to the workflow's appName system
            // property.
            PasswordVariable editor = new PasswordVariable(shell, SWT.NONE,
                    facade.getWorkflow().getSystemProperty("appName"));
            Event hover = new Event();
            hover.x = 1;
            hover.y = 1;
            find(editor, c -> c instanceof Combo).notifyListeners(SWT.MouseHover, hover);

            // The tooltip is expected as a child shell of the test shell, and its text is read
            // from the StyledText inside it.
            StyledText tip = (StyledText) find(shell.getShells()[0], c -> c instanceof StyledText);
            assertEquals(Messages.getString("passwordEditor.tooltip.variableControl"), tip.getText());
        }
        finally
        {
            // Disposing the shell also disposes its child shells, the tooltip included.
            shell.dispose();
        }
    }
}
