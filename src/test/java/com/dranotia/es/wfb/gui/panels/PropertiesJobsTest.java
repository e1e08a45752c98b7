/*
 * Tests the properties panel and the Edit menu through the Workbench helpers. Covered are which
 * editor class each property type uses, values flowing to tasks and validation states, the toolbar
 * buttons, destinations of a multi-destination scan task, dialog-based editors, inserting a
 * variable, and cut, copy and paste. Each test starts from a fresh MFP workflow. Workbench.add
 * leaves the new task selected, so the panel then shows that task's properties. Actions on modal
 * dialogs are registered through the fixture before the control that opens the dialog is pressed.
 */
package com.dranotia.es.wfb.gui.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolBar;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.tasks.ReferenceError;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9, 10, 11 and 15: the properties panel, destinations, inserting a variable and the Edit menu. */
class PropertiesJobsTest
{
    /**
     * Runs before each test, so every test starts with an empty workflow.
     */
    @BeforeEach
    void newWorkflow()
    {
        Workbench.newWorkflow();
    }

    private static void press(PropertyToolbarItemDescriptor button)
    {
        // Toolbar buttons are pressed by sending Selection directly, then pending events are
        // processed.
        PropertyToolBar.getInstance().getButton(button).notifyListeners(SWT.Selection, new Event());
        MainWindowFixture.processEvents();
    }

    /** Presses the "..." button of a dialog editor, after arranging the action on the dialog it opens. */
    private static void openDialog(PropertyEditor editor, Consumer<Shell> action)
    {
        Shell window = MainWindowFixture.shell();
        // Read before the dialog opens, since the dialog takes the activation away.
        boolean active = window.getDisplay().getActiveShell() == window;
        // The action is registered first, because it must run on the dialog once the "..." press
        // opens it.
        MainWindowFixture.onNextDialog(action);
        // The editor's dialog is opened by the button labelled "..." inside its control.
        MainWindowFixture.find((Composite) editor.getControl(), c -> c instanceof Button
                && "...".equals(((Button) c).getText())).notifyListeners(SWT.Selection, new Event());
        if (active)
        {
            // The window gets its activation back, as a window manager gives it when the dialog closes.
            window.forceActive();
        }
        MainWindowFixture.processEvents();
    }

    @Test
    void everyPropertyTypeEditsThroughItsEditorInSomeTask()
    {
        // Class names from every editor across eight task types; each add selects its task, so the
        // tree shows that task's properties.
        TreeSet<String> editors = new TreeSet<String>();
        for (String type : new String[] { "StringPrompt", "MsgPrompt", "SelectionPrompt", "ScanToSmb", "ScanToFtp",
                "ScanToEmail", "LDAPLookup", "FileToSecureEmail" })
        {
            Workbench.add(type);
            for (TreeItem item : Workbench.items(Workbench.tree().getItems()))
            {
                if (item.getData() instanceof IPropertySheetEntry)
                {
                    editors.add(((IPropertySheetEntry) item.getData()).getEditor(Workbench.tree()).getClass().getSimpleName());
                }
            }
        }
        // Exactly these fourteen editor classes must appear, no more and no fewer.
        assertEquals(new TreeSet<String>(List.of("AdvancedImagingCellEditor", "AuthCellEditor", "BarcodeCellEditor",
                "CComboBoxCellEditor", "CheckboxCellEditor", "ChoicesCellEditor", "DocumentSelectionCellEditor",
                "EnumComboCellEditor", "IntegerCellEditor", "OcrCellEditor", "PageBreakCellEditor",
                "PasswordCellEditor", "StringCellEditor", "TextBoxCellEditor")), editors);
    }

    @Test
    void editedValuesReachTheTaskAndTheStateShowsInvalidOnes()
    {
        Task prompt = Workbench.add("StringPrompt");
        PropertyEditor title = Workbench.editor(Messages.getString("property.title.label"));
        ((StyledText) Workbench.focus(title)).setText("Your name");
        // Setting the text alone puts the value into the task's property, with no further event.
        assertEquals("Your name", prompt.getProperty("title").getValueAsString());

        PropertyEditor minLength = Workbench.editor(Messages.getString("property.StringPrompt.minLen.label"));
        Spinner spinner = (Spinner) Workbench.focus(minLength);
        // The spinner is set to 300 and its Selection sent; the value is stored as "300" and the
        // editor's state shows an error.
        spinner.setSelection(300);
        spinner.notifyListeners(SWT.Selection, new Event());
        assertEquals("300", prompt.getProperty("StringPrompt.minLen").getValueAsString());
        assertEquals(StateControl.State.REQUIRED_PROPERTY_ERROR, minLength.getPropertyControl().getState());

        // Printer Default turns the value into the box default, and the state returns to
        // validated.
        press(PropertyToolbarItemDescriptor.PRINTER_DEFAULT);
        assertTrue(prompt.getProperty("StringPrompt.minLen").getValue().isBoxDefault());
        assertEquals(StateControl.State.PROPERTY_VALIDATED, minLength.getPropertyControl().getState());

        press(PropertyToolbarItemDescriptor.COLLAPSE_ALL);
        // Collapse and expand are checked on the first top-level item only.
        assertFalse(Workbench.tree().getItem(0).getExpanded());
        press(PropertyToolbarItemDescriptor.EXPAND_ALL);
        assertTrue(Workbench.tree().getItem(0).getExpanded());
        for (TreeItem item : Workbench.items(Workbench.tree().getItems()))
        {
            if (item.getData() instanceof IPropertySheetEntry)
            {
                // Each editor shows beside its property again.
                Control editor = ((IPropertySheetEntry) item.getData()).getTreeEditor(Workbench.tree()).getEditor();
                // Each editor must be visible and overlap column 1 of its item's row, the item's
                // text naming any failure.
                assertTrue(editor.getVisible() && item.getBounds(1).intersects(editor.getBounds()), item.getText());
            }
        }

        // A variable without a task id is reported as an invalid reference once the user moves on.
        ((StyledText) Workbench.focus(title)).setText("Total %%$[abc] pages");
        // Adding another task moves the selection away from the prompt, which is the moving on
        // that triggers the check.
        Workbench.add("IntPrompt");
        assertTrue(prompt.getTaskNode().getValidationErrors().stream().anyMatch(e -> e instanceof ReferenceError));
    }

    @Test
    void destinationsAreAddedRenamedAndDeleted()
    {
        Task scan = Workbench.add("ScanToMultiSoCo");
        TaskControl control = DesignPanel.getActiveDesignArea().getTaskControlByTask(scan);
        // The control's second menu item has a submenu of destination types; choosing each adds
        // one subtask, three in all.
        for (MenuItem destination : control.getMenu().getItem(1).getMenu().getItems())
        {
            destination.notifyListeners(SWT.Selection, new Event());
        }
        MainWindowFixture.processEvents();
        assertEquals(3, scan.getSubTasks().length);
        // The tree's first item groups the destinations, with one child for each subtask.
        TreeItem destinations = Workbench.tree().getItem(0);
        assertEquals(3, destinations.getItemCount());

        // A double-click on a destination opens its name in a field; Enter takes the name.
        TreeItem first = destinations.getItem(0);
        Event doubleClick = new Event();
        // The double-click lands one pixel inside the first destination's bounds, so the tree
        // finds that item at the point.
        doubleClick.x = first.getBounds().x + 1;
        doubleClick.y = first.getBounds().y + 1;
        Workbench.tree().notifyListeners(SWT.MouseDoubleClick, doubleClick);
        Text name = (Text) MainWindowFixture.findAll(Workbench.tree(), c -> c instanceof Text).get(0);
        // The field takes only typed letters, digits and spaces.
        name.forceFocus();
        name.selectAll();
        // Each character is posted as a KeyDown and a KeyUp; the final carriage return is Enter,
        // which takes the name.
        for (char c : " Archive \r".toCharArray())
        {
            for (int type : new int[] { SWT.KeyDown, SWT.KeyUp })
            {
                Event key = new Event();
                key.type = type;
                key.character = c;
                key.keyCode = c;
                // Display.post queues the key through the platform's event queue, unlike
                // notifyListeners, so events are processed after each character.
                name.getDisplay().post(key);
            }
            MainWindowFixture.processEvents();
        }
        // The stored label is "Archive", without the leading or trailing space typed around it.
        assertEquals("Archive", ((Task) first.getData("task")).getUserLabel());

        // The top destination is deleted three times, each confirmed with Yes; the remaining count
        // goes 2, 1, 0.
        for (int left = 2; left >= 0; left--)
        {
            Event select = new Event();
            // A Selection event whose item is the top destination selects it, as a click would.
            select.item = destinations.getItem(0);
            Workbench.tree().notifyListeners(SWT.Selection, select);
            Workbench.answerNextDialog(new AtomicReference<String>(),
                    Messages.getString("button.label.yes"));
            press(PropertyToolbarItemDescriptor.DELETE_DESTINATION);
            assertEquals(left, scan.getSubTasks().length);
        }
        // With no destinations left, the group's single child shows the empty-list text.
        assertEquals(Messages.getString("propertysheet.destinations.empty"), destinations.getItem(0).getText());
    }

    @Test
    void aDestinationIsShownAfterDeletingTheTaskThatFollowedTheScanTask()
    {
        Task scan = Workbench.add("ScanToMultiSoCo");
        Task other = Workbench.add("MsgPrompt");
        // The Delete key asks first; Continue deletes the task and the selection moves to the scan task.
        Workbench.answerNextDialog(new AtomicReference<String>(), "Continue");
        Event delete = new Event();
        delete.keyCode = SWT.DEL;
        DesignPanel.getActiveDesignArea().getTaskControlByTask(other).notifyListeners(SWT.KeyDown, delete);
        MainWindowFixture.processEvents();
        // After Continue deletes the following task, the scan task becomes the selected task.
        assertSame(scan, ModelFacade.getInstance().getSelectedTask());

        TaskControl control = DesignPanel.getActiveDesignArea().getTaskControlByTask(scan);
        // The first destination type in the submenu adds one destination.
        control.getMenu().getItem(1).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
        MainWindowFixture.processEvents();

        assertEquals(1, scan.getSubTasks().length);
        TreeItem destinations = Workbench.tree().getItem(0);
        assertEquals(1, destinations.getItemCount());
        // The one destination row is tied, through its "task" data, to the subtask just added.
        assertSame(scan.getSubTasks()[0], destinations.getItem(0).getData("task"));
    }

    @Test
    void aSelectedLowerRowOfTheChoicesTakesTheTypedText()
    {
        Workbench.add("SelectionPrompt");
        List<String> labels = new ArrayList<String>();
        // All of this runs inside the choices dialog that the "..." button opens.
        openDialog(Workbench.editor(Messages.getString("property.opt.label")), dialog -> {
            for (int row = 0; row < 3; row++)
            {
                // Three empty rows are added through the button with this label.
                Workbench.press(dialog, Messages.getString("property.tooltip.pagebreak.add"));
            }
            Table table = (Table) MainWindowFixture.find(dialog, c -> c instanceof Table);
            // Arrow-down to the second row, then type its label.
            Event select = new Event();
            // Selecting row 1, the second row, makes the table's text field edit that row.
            select.item = table.getItem(1);
            table.notifyListeners(SWT.Selection, select);
            Text label = (Text) MainWindowFixture.find(table, c -> c instanceof Text);
            label.setText("Blue");
            // FocusOut commits the typed label to the row before the rows are read.
            label.notifyListeners(SWT.FocusOut, new Event());
            for (TableItem item : table.getItems())
            {
                // Column 2 holds each row's label; the rows are read before Cancel closes the
                // dialog.
                labels.add(item.getText(2));
            }
            Workbench.press(dialog, Messages.getString("property.cancelbutton.label"));
        });
        // Only the second row takes "Blue"; the rows above and below stay empty.
        assertEquals(List.of("", "Blue", ""), labels);
    }

    @Test
    void enterInTheResolutionDialogKeepsTheChosenValue()
    {
        Task scan = Workbench.add("ScanToEmail");
        openDialog(Workbench.editor(Messages.getString("property.resolution.label")), dialog -> {
            for (Control radio : MainWindowFixture.findAll(dialog, c -> c instanceof Button
                    && (c.getStyle() & SWT.RADIO) != 0))
            {
                // Only the 600 radio is selected, and only it gets a Selection event, so the
                // dialog records that choice.
                boolean chosen = ((Button) radio).getText().equals(Messages.getString("property.value.resolution600"));
                ((Button) radio).setSelection(chosen);
                if (chosen)
                {
                    radio.notifyListeners(SWT.Selection, new Event());
                }
            }
            // Enter presses the shell's default button.
            dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
        });
        // The dialog's default button keeps the choice, and the property reads "600".
        assertEquals("600", scan.getProperty("resolution").getValueAsString());
    }

    @Test
    void aTextPropertyTakesAVariableOfAnEarlierTask()
    {
        Task question = Workbench.add("StringPrompt");
        Task count = Workbench.add("IntPrompt");
        // The selected task is now count, so this focuses count's title field.
        Workbench.focus(Workbench.editor(Messages.getString("property.title.label")));

        MainWindowFixture.onNextDialog(dialog -> {
            Tree variables = (Tree) MainWindowFixture.findAll(dialog, c -> c instanceof Tree).get(0);
            for (TreeItem item : Workbench.items(variables.getItems()))
            {
                // The chosen item is question's variable whose label is the value label.
                if (item.getData() instanceof Variable && ((Variable) item.getData()).getTask() == question
                        && item.getText().equals(Messages.getString("variable.value.label")))
                {
                    Event select = new Event();
                    select.item = item;
                    variables.notifyListeners(SWT.Selection, select);
                }
            }
            Workbench.press(dialog, Messages.getString("button.label.ok"));
        });
        // The insert-variable button opens the dialog that the action above answers.
        press(PropertyToolbarItemDescriptor.INSERT_VARIABLE);

        // The title of count now references exactly one variable, and it belongs to question.
        List<Variable> referenced = count.getProperty("title").getVariablesReferenced();
        assertEquals(1, referenced.size());
        assertEquals(question, referenced.get(0).getTask());
    }

    @Test
    void editMenuCutsCopiesPastesAndSelectsAllInTheFocusedField()
    {
        Workbench.add("StringPrompt");
        // The errMsg field gets the focus, so the Edit menu acts on it.
        StyledText field = (StyledText) Workbench.focus(Workbench.editor(Messages.getString("property.errMsg.label")));
        field.setText("hello");

        // Select All, Copy and Cut leave the field empty with "hello" on the clipboard.
        for (String item : new String[] { "menu.edit.selectAll", "menu.edit.copy", "menu.edit.cut" })
        {
            editMenuItem(item).notifyListeners(SWT.Selection, new Event());
        }
        assertEquals("", field.getText());
        editMenuItem("menu.edit.paste").notifyListeners(SWT.Selection, new Event());
        // Each paste inserts the clipboard text again, so two pastes give "hellohello".
        editMenuItem("menu.edit.paste").notifyListeners(SWT.Selection, new Event());
        assertEquals("hellohello", field.getText());
    }

    private static MenuItem editMenuItem(String key)
    {
        // Items are matched by their localized text; a missing key fails the test.
        for (MenuItem item : MenuBar.getInstance().getEditMenu().getItems())
        {
            if (item.getText().equals(Messages.getString(key)))
            {
                return item;
            }
        }
        throw new AssertionError("no Edit menu item " + key);
    }
}
