/*
 * Opens items of the Help menu and reads the dialogs they open through MenuSelect.selectAndRead,
 * which closes each dialog after reading it. About must show a canvas and labels for the name,
 * version and build. Version information must show its title, a report naming the JRE version and
 * a Save button. Help must open no shell on a non-Windows system.
 */
package com.dranotia.es.wfb.gui.menu;

import static com.dranotia.es.wfb.gui.menu.MenuSelect.selectAndRead;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.SCLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The Help menu of the main window. Needs a display. */
class HelpMenuTest
{
    @Test
    void aboutShowsTheImageVersionAndBuild()
    {
        MainWindowFixture.open();
        // Only direct Label children are collected, in child order, so index 0 is the product
        // name, 1 the version and 2 the build.
        List<String> labels = selectAndRead(Messages.getString("menu.help.about"), dialog -> {
            assertNotNull(MenuSelect.control(dialog, Canvas.class, null));
            List<String> texts = new ArrayList<>();
            for (Control child : dialog.getChildren())
            {
                if (child instanceof Label)
                {
                    texts.add(((Label) child).getText());
                }
            }
            return texts;
        });
        assertEquals(Messages.getString("product.name"), labels.get(0));
        assertTrue(labels.get(1).startsWith("Version ") && labels.get(2).startsWith("Build "), labels.toString());
    }

    @Test
    void versionInformationShowsTheVersionReportWithSave() throws Exception
    {
        MainWindowFixture.open();
        // The class-path list that SCLoader.main sets up before the window opens
        Field jars = SCLoader.class.getDeclaredField("_jars");
        jars.setAccessible(true);
        // The singleton gets an empty list, so the report is built from no class-path entries.
        jars.set(SCLoader.getInstance(), new Vector<String>());

        String[] shown = selectAndRead(Messages.getString("menu.help.support.version"), dialog -> new String[] {
            dialog.getText(), MenuSelect.text(dialog), String.valueOf(MenuSelect.control(dialog, Button.class, "Save")) });
        assertEquals(Messages.getString("menu.help.support.version.title"), shown[0]);
        assertTrue(shown[1].contains("JRE Version: " + System.getProperty("java.version")), shown[1]);
        assertEquals("Button {Save}", shown[2]);
    }

    @Test
    void helpOffWindowsEndsWithoutADialogOrAThrow()
    {
        Shell[] before = MainWindowFixture.shell().getDisplay().getShells();
        // On other systems the code's call of cmd.exe fails and is only logged
        MenuSelect.select(Messages.getString("menu.help.help"));
        // The same shell count before and after means no dialog was left open, and the test also
        // fails if select throws.
        assertEquals(before.length, MainWindowFixture.shell().getDisplay().getShells().length);
    }
}
