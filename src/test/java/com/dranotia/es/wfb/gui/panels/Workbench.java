package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertySheetEntry;

/** What the user does in the main window to build a workflow, for the tests of this package. */
final class Workbench
{
    /**
     * Only static helpers; there are no instances.
     */
    private Workbench()
    {
    }

    /**
     * Opens the main window and starts an MFP workflow. Pending events are run afterwards so the
     * panels show the new workflow before the caller reads them.
     */
    static void newWorkflow()
    {
        MainWindowFixture.open();
        ModelFacade.getInstance().createWorkflow(Platform.MFP);
        MainWindowFixture.processEvents();
    }

    /** The components the palette shows, in all its categories. */
    static List<TaskControl> components()
    {
        List<TaskControl> components = new ArrayList<TaskControl>();
        for (ExpandItem category : LibraryPanel.getInstance().getExpandBar().getItems())
        {
            // Only visible task controls count, so add never picks a component the palette does
            // not show.
            for (Control control : MainWindowFixture.findAll((Composite) category.getControl(),
                    c -> c instanceof TaskControl && c.getVisible()))
            {
                components.add((TaskControl) control);
            }
        }
        return components;
    }

    /** Double-clicks the palette component of this task type, as the user adds a task. */
    static Task add(String type)
    {
        for (TaskControl component : components())
        {
            if (component.getTaskType().equals(type))
            {
                // The double-click goes to the active region of the component. Events are then
                // processed, so the task is added and selected before it is read.
                component.getActiveRegion().notifyListeners(SWT.MouseDoubleClick, new Event());
                MainWindowFixture.processEvents();
                // The new task is taken to be whatever is selected once the events have run.
                return ModelFacade.getInstance().getSelectedTask();
            }
        }
        throw new AssertionError("the palette offers no " + type);
    }

    /** The text of the dialog's message label, after which the dialog's button with this label is pressed. */
    static void answerNextDialog(AtomicReference<String> message, String button)
    {
        // Every label with text overwrites message, so it ends with the last non-empty label
        // found. With no such label it stays unchanged.
        MainWindowFixture.onNextDialog(shell -> {
            for (Control label : MainWindowFixture.findAll(shell, c -> c instanceof Label))
            {
                if (!((Label) label).getText().isEmpty())
                {
                    message.set(((Label) label).getText());
                }
            }
            // The button is pressed only after the labels are read.
            press(shell, button);
        });
    }

    static void press(Shell shell, String label)
    {
        for (Control control : MainWindowFixture.findAll(shell, c -> c instanceof Button))
        {
            if (((Button) control).getText().equals(label))
            {
                // Only the first button with this label is pressed.
                control.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    static Tree tree()
    {
        return PropertiesPanel.getInstance().getTree();
    }

    /** The items of a tree at any depth. */
    static List<TreeItem> items(TreeItem[] items)
    {
        // Depth first, with each item before its children.
        List<TreeItem> all = new ArrayList<TreeItem>();
        for (TreeItem item : items)
        {
            all.add(item);
            all.addAll(items(item.getItems()));
        }
        return all;
    }

    /** The editor of the property shown with this label in the properties panel. */
    static PropertyEditor editor(String label)
    {
        for (TreeItem item : items(tree().getItems()))
        {
            // Only items that carry a property sheet entry count, and the first with this label
            // wins.
            if (item.getData() instanceof IPropertySheetEntry && item.getText().equals(label))
            {
                return (PropertyEditor) ((IPropertySheetEntry) item.getData()).getEditor(tree());
            }
        }
        throw new AssertionError("no property " + label);
    }

    /** Gives the field the focus, as a click in it does. */
    static Control focus(PropertyEditor editor)
    {
        Control field = editor.getPropertyControl().getBaseControl();
        // Only the listeners hear FocusIn; the display's focus control is not changed.
        field.notifyListeners(SWT.FocusIn, new Event());
        return field;
    }
}
