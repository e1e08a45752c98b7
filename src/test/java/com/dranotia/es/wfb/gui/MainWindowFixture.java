package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the program's main window once per test run, as SCLoader does (with the Debug menu), without
 * blocking, so tests can drive its menus, panels and dialogs. Needs a display (xvfb-run).
 */
public final class MainWindowFixture
{
    /**
     * Created on the first call to open and kept for the rest of the run; this class never closes
     * it.
     */
    private static WorkflowBuilder _window;

    private MainWindowFixture()
    {
    }

    public static synchronized WorkflowBuilder open()
    {
        // Together with synchronized, this check ensures at most one window is created even when
        // callers run on several threads.
        if (_window == null)
        {
            try
            {
                _window = new WorkflowBuilder(true, null);
            }
            catch (Exception e)
            {
                // Turned into an unchecked exception so that callers need not declare one. The
                // field stays null, so the next call tries again.
                throw new IllegalStateException(e);
            }
            // Without this, open would run the event loop until the window closes, and the test
            // would never continue.
            _window.setBlockOnOpen(false);
            _window.open();
            // Lets the window finish its pending updates before the test uses it.
            processEvents();
        }
        return _window;
    }

    public static Shell shell()
    {
        return open().getShell();
    }

    /** Runs the pending UI events, so that asynchronous updates of the window have happened. */
    public static void processEvents()
    {
        Display display = Display.getDefault();
        // readAndDispatch returns false once no event is waiting. The loop then ends instead of
        // sleeping for new events.
        while (display.readAndDispatch())
        {
        }
    }

    /**
     * Runs the given action on the next modal dialog (the newest shell other than the main window)
     * once it is open, e.g. to press its button, so that a test can open a blocking dialog.
     */
    public static void onNextDialog(java.util.function.Consumer<Shell> action)
    {
        Display display = Display.getDefault();
        // Polls on the UI thread every 300 ms and re-arms itself until a visible shell other than
        // the main window exists. A dialog that never opens leaves it polling.
        display.timerExec(300, new Runnable()
        {
            public void run()
            {
                Shell[] shells = display.getShells();
                // Searched from the end of the array, which is taken here as the newest shell.
                for (int i = shells.length - 1; i >= 0; i--)
                {
                    // open must have run first, or _window is null and the timer throws
                    // NullPointerException when it fires.
                    if (shells[i] != _window.getShell() && shells[i].isVisible())
                    {
                        action.accept(shells[i]);
                        return;
                    }
                }
                display.timerExec(300, this);
            }
        });
    }

    /** The first control at any depth below parent that matches, in the order of the widget tree. */
    public static Control find(Composite parent, Predicate<Control> match)
    {
        List<Control> found = findAll(parent, match);
        // Returns null rather than throwing when nothing matches.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Creates a task of this type with the given property values (id, value, ...) and inserts it on path. */
    public static Task append(String type, Path path, String... properties)
    {
        Task task = ModelFacade.getInstance().createTask(type);
        // Properties come in id/value pairs: ("title", "Your name") sets one property. An odd
        // count makes properties[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < properties.length; i += 2)
        {
            task.getProperty(properties[i]).setValue(new StringPropertyValue(properties[i + 1]));
        }
        ModelFacade.getInstance().insertNode(task, path);
        return task;
    }

    /** The controls at any depth below parent that match, in the order of the widget tree. */
    public static List<Control> findAll(Composite parent, Predicate<Control> match)
    {
        List<Control> found = new ArrayList<Control>();
        // Depth-first, each parent before its children, which is the order of the widget tree.
        for (Control child : parent.getChildren())
        {
            if (match.test(child))
            {
                found.add(child);
            }
            if (child instanceof Composite)
            {
                found.addAll(findAll((Composite) child, match));
            }
        }
        return found;
    }
}
