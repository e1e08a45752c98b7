/*
 * Opens the main window, creates a blank workflow for the platform used last and checks the
 * shell's title, icon, menus, tool bars, palette categories, start-point message and properties
 * panel. The visible strings met along the way go into one list. The last loop checks each of them
 * for null, empty text or a leftover "#key#" token. menuTexts walks the whole menu bar recursively
 * to fill that list.
 */
package com.dranotia.es.wfb.gui;

import static com.dranotia.es.wfb.gui.MainWindowFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.properties.StartHereMessage;
import com.dranotia.es.wfb.model.LastPlatformUsed;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void mainWindowShowsTitleIconMenusToolBarPaletteStartPointAndProperties()
    {
        WorkflowBuilder window = MainWindowFixture.open();
        // The start's first step: a blank workflow for the platform used last
        ModelFacade.getInstance().createWorkflow(LastPlatformUsed.getLastPlatformUsed());
        // Lets the window draw the new workflow before its widgets are inspected.
        MainWindowFixture.processEvents();
        Shell shell = window.getShell();
        List<String> texts = new ArrayList<>();

        assertEquals(Messages.getString("application.windowTitle"), shell.getText());
        assertNotNull(shell.getImage());
        menuTexts(shell.getMenuBar(), texts);
        // Only two menu entries are checked by value; every menu text is checked again in the
        // final loop.
        assertTrue(texts.contains(Messages.getString("menu.help.about")) && texts.contains(
                Messages.getString("menu.debug.viewSaveScript")), texts.toString());
        int toolItems = 0;
        // Each child of the first CoolBar found is cast to ToolBar, so a child of any other type
        // fails the test with a cast error.
        for (Control bar : ((Composite) find(shell, CoolBar.class::isInstance)).getChildren())
        {
            for (ToolItem item : ((ToolBar) bar).getItems())
            {
                assertNotNull(item.getImage());
                // The item's data string is collected, not its text, so it goes through the same
                // placeholder check.
                texts.add((String) item.getData());
                toolItems++;
            }
        }
        // The count is summed over all tool bars, not taken per bar.
        assertTrue(toolItems >= 6, "tool bar items: " + toolItems);

        TreeSet<String> categories = new TreeSet<>();
        // Expected labels: each palette category id is looked up as "category.<id>.label". Both
        // sets are TreeSets, so the order of the expand items and any duplicates do not matter.
        new WorkflowPalette(LastPlatformUsed.getLastPlatformUsed()).getCategoryIds()
                .forEachRemaining(id -> categories.add(Messages.getString("category." + id + ".label")));
        TreeSet<String> shown = new TreeSet<>();
        for (ExpandItem item : ((ExpandBar) find(window.getLibraryPanel(), ExpandBar.class::isInstance)).getItems())
        {
            shown.add(item.getText());
        }
        // Without this, two empty sets would compare equal and the check below would pass.
        assertFalse(categories.isEmpty());
        assertEquals(categories, shown);
        texts.addAll(shown);

        Control startPoint = find(window.getDesignPanel(), StartHereMessage.class::isInstance);
        assertTrue(startPoint.isVisible());
        texts.add(((Label) find((Composite) startPoint, Label.class::isInstance)).getText());
        assertTrue(window.getPropertiesPanel().isVisible());
        texts.add(((Group) find(window.getPropertiesPanel(), Group.class::isInstance)).getText());
        texts.add(((Group) find(window.getLibraryPanel(), Group.class::isInstance)).getText());

        for (String text : texts)
        {
            // "(?s)" lets "." cross line breaks, so a token anywhere in multi-line text fails. For
            // example "Open #file.open#" fails, while "Item #3" passes because no second "#"
            // follows.
            assertFalse(text == null || text.isEmpty() || text.matches("(?s).*#\\S+#.*"), "text: " + text);
        }
    }

    /**
     * Adds the text of each item that is not a separator, then descends into the item's cascade
     * menu if it has one; separators carry no label.
     */
    private static void menuTexts(Menu menu, List<String> texts)
    {
        for (MenuItem item : menu.getItems())
        {
            if ((item.getStyle() & SWT.SEPARATOR) == 0)
            {
                texts.add(item.getText());
            }
            if (item.getMenu() != null)
            {
                menuTexts(item.getMenu(), texts);
            }
        }
    }

}
