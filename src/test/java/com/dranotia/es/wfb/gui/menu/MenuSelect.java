/*
 * Finds menu items and dialog controls by text with depth-first searches and fires Selection
 * events on them directly instead of through native input. It then pumps events through
 * MainWindowFixture so the handlers have run before select returns. Reading a dialog goes through
 * MainWindowFixture.onNextDialog, so a handler has to be queued before the action that opens the
 * dialog.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.gui.MainWindowFixture;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/** Selects items of the main window's menus as a user does, and reads the dialogs they open. */
final class MenuSelect
{
    private MenuSelect()
    {
    }

    /** Selects the menu item with this text, anywhere in the menu bar. */
    static void select(String text)
    {
        MenuItem item = find(MainWindowFixture.shell().getMenuBar(), text);
        if (item == null)
        {
            // A label that matches no item fails the test at once instead of silently doing
            // nothing.
            throw new AssertionError("no menu item " + text);
        }
        item.notifyListeners(SWT.Selection, new Event());
        // Pumping events lets work queued by the action run before the caller asserts.
        MainWindowFixture.processEvents();
    }

    /** Selects the item, runs read on the dialog it opens, closes that dialog and returns what read gave. */
    static <T> T selectAndRead(String text, Function<Shell, T> read)
    {
        AtomicReference<T> result = new AtomicReference<>();
        MainWindowFixture.onNextDialog(shell -> {
            try
            {
                // read runs inside the dialog handler, while the action that opened the dialog is
                // still waiting on it.
                result.set(read.apply(shell));
            }
            finally
            {
                // The finally block closes the dialog even if read throws, so the action can
                // return; the check skips dialogs that read has already closed.
                if (!shell.isDisposed())
                {
                    shell.close();
                }
            }
        });
        select(text);
        // The result stays null unless the handler ran.
        return result.get();
    }

    static String text(Shell dialog)
    {
        // Returns the text of the first StyledText found depth-first in the dialog.
        return ((StyledText) control(dialog, StyledText.class, null)).getText();
    }

    /** Presses the dialog's button with this label. */
    static void press(Shell dialog, String label)
    {
        // A missing button makes control return null, so this throws instead of pressing nothing.
        control(dialog, Button.class, label).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Pre-order search: a child is tested before its descendants. With a non-null label the match
     * is cast to Button to compare its text, so a label only works for Button types. With a null
     * label, the first control of the type is returned, and null is returned when nothing matches.
     */
    static Control control(Composite parent, Class<?> type, String label)
    {
        for (Control child : parent.getChildren())
        {
            if (type.isInstance(child) && (label == null || label.equals(((Button) child).getText())))
            {
                return child;
            }
            Control found = child instanceof Composite ? control((Composite) child, type, label) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static MenuItem find(Menu menu, String text)
    {
        // Same search as FileMenuTest.menuItem: the first match in pre-order wins, and null comes
        // back when none matches.
        for (MenuItem item : menu.getItems())
        {
            if (text.equals(item.getText()))
            {
                return item;
            }
            MenuItem found = item.getMenu() == null ? null : find(item.getMenu(), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
