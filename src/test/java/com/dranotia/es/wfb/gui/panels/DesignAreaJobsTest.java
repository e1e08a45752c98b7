/*
 * Tests the design area through the Workbench helpers: where the palette inserts a task, renaming
 * and deleting with confirmation dialogs, the form editor's narrower palette, and prerequisite
 * warnings. Before each test, a fresh MFP workflow is created in the open main window. Each dialog
 * answer is arranged before the action that opens the dialog. The dialog's message text is
 * collected in an AtomicReference so the test can check it afterwards.
 */
package com.dranotia.es.wfb.gui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.gui.tasks.editors.forms.FormTaskEditor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 7, 8, 13 and 14: the palette, the design area, the form editor and prerequisite warnings. */
class DesignAreaJobsTest
{
    /**
     * Runs before each test, so tasks from an earlier test never show in the design area.
     */
    @BeforeEach
    void newWorkflow()
    {
        Workbench.newWorkflow();
    }

    private static List<String> typesInDesignArea()
    {
        List<String> types = new ArrayList<String>();
        // The list follows the design area's own order of task controls, which the insertion test
        // compares against.
        for (TaskControl control : DesignPanel.getActiveDesignArea().getTaskControls())
        {
            types.add(control.getTaskType());
        }
        return types;
    }

    private static TreeSet<String> paletteTypes()
    {
        // A TreeSet sorts and merges duplicates, so comparisons ignore palette categories and
        // order.
        TreeSet<String> types = new TreeSet<String>();
        for (TaskControl component : Workbench.components())
        {
            types.add(component.getTaskType());
        }
        return types;
    }

    /** Types the name into the label editor of the task and presses Enter. */
    private static void rename(TaskControl control, String name)
    {
        // The label editor is put into editing mode before its edit field is filled.
        control.getLabelEditor().enterEditingMode();
        Text field = control.getLabelEditor().getEditField();
        field.setText(name);
        Event enter = new Event();
        // Enter arrives as a KeyUp with keyCode CR; processing events afterwards lets any dialog
        // the editor opens be answered.
        enter.keyCode = SWT.CR;
        field.notifyListeners(SWT.KeyUp, enter);
        MainWindowFixture.processEvents();
    }

    /** The canvas of the control that shows the task's validation errors. */
    private static Control errorMark(TaskControl control)
    {
        // The error mark is told apart as the one Canvas that is not the main canvas and carries
        // no data.
        return MainWindowFixture.find(control,
                c -> c instanceof Canvas && c != control.getMainCanvas() && c.getData() == null);
    }

    @Test
    void paletteDoubleClickInsertsBelowTheSelectedTask()
    {
        Task first = Workbench.add("IntPrompt");
        Workbench.add("MsgPrompt");
        DesignArea area = DesignPanel.getActiveDesignArea();
        // Selecting the first task makes the next add go directly below it, not at the end:
        // [IntPrompt, MsgPrompt] becomes [IntPrompt, StringPrompt, MsgPrompt].
        area.changeSelectionTo(area.getTaskControlByTask(first));
        Workbench.add("StringPrompt");

        assertEquals(List.of("IntPrompt", "StringPrompt", "MsgPrompt"), typesInDesignArea());
    }

    @Test
    void renameRefusesEmptyAndDuplicateNamesAndDeleteAsksFirst()
    {
        Task first = Workbench.add("IntPrompt");
        Task second = Workbench.add("MsgPrompt");
        TaskControl control = DesignPanel.getActiveDesignArea().getTaskControlByTask(second);
        String secondLabel = second.getUserLabel();

        AtomicReference<String> message = new AtomicReference<String>();
        // An empty name and then the first task's label are each refused with an acknowledged
        // dialog, and the label stays unchanged each time.
        for (String name : new String[] { "", first.getUserLabel() })
        {
            Workbench.answerNextDialog(message, Messages.getString("labelEditor.error.dialog.acknowledge"));
            rename(control, name);
            assertEquals(secondLabel, second.getUserLabel());
        }
        // message holds only the last dialog's text, so only the duplicate-name message is checked
        // here.
        assertEquals(MessageFormat.format(Messages.getString("error.name.duplicate"), first.getUserLabel()),
                message.get());
        rename(control, "Greeting");
        assertEquals("Greeting", second.getUserLabel());

        // The Delete key asks too; after Cancel the task's error mark still follows its values.
        Workbench.answerNextDialog(message, "Cancel");
        // The Delete key is sent to the task control as a KeyDown.
        Event delete = new Event();
        delete.keyCode = SWT.DEL;
        control.notifyListeners(SWT.KeyDown, delete);
        MainWindowFixture.processEvents();
        // With title and msg still unset, validation shows the mark; setting both and validating
        // again hides it.
        ModelFacade.getInstance().validate();
        assertTrue(errorMark(control).getVisible());
        second.getProperty("title").setValue(new StringPropertyValue("Hello"));
        second.getProperty("msg").setValue(new StringPropertyValue("Welcome"));
        ModelFacade.getInstance().validate();
        assertFalse(errorMark(control).getVisible());

        Workbench.answerNextDialog(message, "Continue");
        // The context menu's first item deletes once Continue is pressed; its dialog text names
        // the task's current label.
        control.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        MainWindowFixture.processEvents();
        assertTrue(message.get().contains("Greeting"));
        assertEquals(List.of("IntPrompt"), typesInDesignArea());
    }

    @Test
    void formEditorOffersOnlyTheTasksTheFormTakes()
    {
        Task form = Workbench.add("FormTask");
        // Double-clicking the form's main canvas opens the form editor.
        DesignPanel.getActiveDesignArea().getTaskControlByTask(form).getMainCanvas()
                .notifyListeners(SWT.MouseDoubleClick, new Event());
        MainWindowFixture.processEvents();

        // Inside the form editor, the palette offers exactly these five task types.
        assertEquals(new TreeSet<String>(List.of("Capture", "IntPrompt", "MsgPrompt", "SelectionPrompt", "StringPrompt")),
                paletteTypes());
        Workbench.add("MsgPrompt");
        // The added message prompt goes into the form's embedded flow, not the main workflow.
        assertEquals(1, form.getTaskNode().getEmbeddedTaskFlow().getNodes().size());

        ((FormTaskEditor) DesignPanel.getInstance().getCurrentWorkflowEditor()).getReturnButton()
                .notifyListeners(SWT.Selection, new Event());
        MainWindowFixture.processEvents();
        // After Return, the main palette, including ScanToEmail, is offered again.
        assertTrue(paletteTypes().contains("ScanToEmail"));
    }

    @Test
    void addingATaskOrAnOptionWithAPrerequisiteWarns()
    {
        AtomicReference<String> message = new AtomicReference<String>();
        // The OK answer is arranged before the add, since adding ScanToFax raises the fax
        // prerequisite dialog.
        Workbench.answerNextDialog(message, Messages.getString("button.label.ok"));
        Workbench.add("ScanToFax");
        assertEquals(MessageFormat.format(Messages.getString("prerequisite.fax.msg"),
                Messages.getString("component.ScanToFax.label")), message.get());

        Workbench.add("ScanToEmail");
        Button twoSided = (Button) Workbench.focus(Workbench.editor(Messages.getString("property.duplex.label")));
        // Setting the check box alone fires no event, so the Selection event is sent to let the
        // editor act on it.
        twoSided.setSelection(true);
        twoSided.notifyListeners(SWT.Selection, new Event());
        Workbench.answerNextDialog(message, Messages.getString("button.label.ok"));
        Workbench.focus(Workbench.editor(Messages.getString("property.duplex.label")));
        // The expected warning is the duplex prerequisite text, formatted with the ScanToEmail
        // label.
        assertEquals(MessageFormat.format(Messages.getString("prerequisite.duplex.msg"),
                Messages.getString("component.ScanToEmail.label")), message.get());
    }
}
