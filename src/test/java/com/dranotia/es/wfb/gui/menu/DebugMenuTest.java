/*
 * Drives the Debug menu of the main window. newWorkflow and append build a workflow through the
 * shared ModelFacade, and _last tracks its final node so each task goes on the end. selectAndRead
 * takes a Debug item's label and a function that reads the dialog it opens, and returns that
 * result. The tests use it to read the script views, the deploy method a deploy dialog builds and
 * the icon picked in the change-icon dialogs. Saving, opening and deploying call MenuUtils and the
 * facade directly, below the file dialogs.
 */
package com.dranotia.es.wfb.gui.menu;

import static com.dranotia.es.wfb.gui.menu.MenuSelect.selectAndRead;
import static com.dranotia.es.wfb.gui.menu.MenuSelect.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.dialogs.AbstractDeployDialog;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.ImagePropertyValueBuilder;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.saveFile.DeployFileFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Debug menu (the fixture's window has it, as with -enableDebug). Needs a display. */
class DebugMenuTest
{
    /**
     * The facade is a singleton, so these tests share one model with the main window.
     */
    private final ModelFacade facade = ModelFacade.getInstance();
    /**
     * Last node of the chain; it starts at the root, so the first append goes directly after it.
     */
    private TaskNode _last;

    private void newWorkflow()
    {
        facade.createWorkflow(Platform.MFP);
        _last = facade.getWorkflow().getRootNode();
        MainWindowFixture.processEvents();
    }

    /** Adds a task at the end of the workflow. */
    private void append(String taskType)
    {
        Task task = facade.createTask(taskType);
        // Inserts on _last's default path, then moves _last to the new node, so tasks keep their
        // append order.
        facade.insertNode(task, _last.getDefaultPath());
        _last = task.getTaskNode();
        // Lets the window draw the new task before the next step.
        MainWindowFixture.processEvents();
    }

    /** Adds a task with a prerequisite, closing the warning that this shows. */
    private void appendWithWarning(String taskType)
    {
        // Registered before the insert because the warning opens during it.
        MainWindowFixture.onNextDialog(Shell::close);
        append(taskType);
    }

    @Test
    void viewsShowScriptsManifestAndPrerequisitesAndTheScriptDialogRefreshes()
    {
        MainWindowFixture.open();
        newWorkflow();
        // A workflow with no tasks reports "No prerequisites" followed by a line break.
        assertEquals("No prerequisites\n", selectAndRead(Messages.getString("menu.debug.prerequisites"), MenuSelect::text));
        append("MsgPrompt");

        List<String> wdl = selectAndRead(Messages.getString("menu.debug.viewWdlScript"), dialog -> {
            List<String> texts = new ArrayList<>();
            texts.add(text(dialog));
            // Added while the script view is open, so the first text lacks ScanToFax and the one
            // read after Refresh has it.
            appendWithWarning("ScanToFax");
            MenuSelect.press(dialog, "Refresh");
            texts.add(text(dialog));
            return texts;
        });
        assertTrue(wdl.get(0).contains("<MsgPrompt") && !wdl.get(0).contains("<ScanToFax"), wdl.get(0));
        assertTrue(wdl.get(1).contains("<MsgPrompt") && wdl.get(1).contains("<ScanToFax"), wdl.get(1));
        assertTrue(selectAndRead(Messages.getString("menu.debug.viewJavascript"), MenuSelect::text)
                .startsWith("var solutionDefinition"));
        assertTrue(selectAndRead(Messages.getString("menu.debug.viewSaveScript"), MenuSelect::text)
                .contains("<task-type>ScanToFax</task-type>"));
        assertTrue(selectAndRead(Messages.getString("menu.debug.viewManifest"), MenuSelect::text)
                .contains("<task id=\"MsgPrompt\"/>"));
        // ScanToFax brings the fax prerequisite into the list.
        assertTrue(selectAndRead(Messages.getString("menu.debug.prerequisites"), MenuSelect::text)
                .contains("id: fax"));
    }

    @Test
    void plainSaveAsAndOpenAndTheUnencryptedDeploysToFile(@TempDir Path dir) throws Exception
    {
        MainWindowFixture.open();
        newWorkflow();
        append("MsgPrompt");
        append("StringPrompt");
        // Below the file dialogs of Debug > Save As and Open
        String file = dir.resolve("plain.lwfs").toString();
        // Writes the plain save file directly; the archive must hold a script.xml entry.
        MenuUtils.saveWorkflow(file, false);
        try (ZipFile zip = new ZipFile(file))
        {
            assertNotNull(zip.getEntry("script.xml"));
        }
        // A task added from the palette, its name being edited and holding the focus as its control goes
        DesignPanel.getActiveDesignArea().createTask("MsgPrompt");
        // The shell is made active so forceFocus can give the label's edit field the focus.
        MainWindowFixture.shell().forceActive();
        DesignPanel.getActiveDesignArea().getTaskControls().lastElement().getLabelEditor().getEditField().forceFocus();
        MainWindowFixture.processEvents();
        // Opening replaces the workflow while that edit field has focus; only the two saved tasks
        // may be shown afterwards.
        MenuUtils.doOpen(file, false);
        MainWindowFixture.processEvents();
        TreeSet<String> labels = new TreeSet<>();
        for (TaskControl control : DesignPanel.getActiveDesignArea().getTaskControls())
        {
            labels.add(control.getTask().getUserLabel());
        }
        // Each label is the task's type name with a counter, e.g. "Message ( 1 )".
        assertEquals(new TreeSet<>(List.of("Message ( 1 )", "Text Prompt ( 1 )")), labels);
        assertEquals(file, facade.getWorkflow().getFilename());

        // Each row holds a menu label key, the DeployFileFormat constant the item must set, and an
        // entry name the deployed zip must contain.
        String[][] items = {
            { "menu.debug.wdlDeployToFile", "DEPLOY_FORMAT_WDL2_WORKFLOW", "Workflow.zip" },
            { "menu.debug.wdlDeployToLocalFile", "DEPLOY_FORMAT_WDL2_LOCAL", "Package.zip" },
            { "menu.debug.wkDeployToFile", "DEPLOY_FORMAT_WEBKIT", "welcome.htm" } };
        for (String[] item : items)
        {
            DeployMethod mode = selectAndRead(Messages.getString(item[0]),
                    dialog -> ((AbstractDeployDialog) dialog.getData()).getDeployMethod());
            assertEquals(DeployFileFormat.valueOf(item[1]), mode.getFormat());
            assertFalse(mode.getIsEncrypted());
            // Below the dialog's Deploy button and its file dialog
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The deploy writes into memory instead of a file; entries then lists the zip's names.
            mode.setOutputStream(out);
            facade.deployWorkflow(mode);
            assertTrue(entries(out.toByteArray()).contains(item[2]), item[0]);
        }
    }

    @Test
    void changeIconAndChangeIcon2SetTheWelcomeIconInTheChosenStyle(@TempDir Path dir) throws Exception
    {
        MainWindowFixture.open();
        newWorkflow();
        ImageLoader png = new ImageLoader();
        // A 60x40, 24-bit image with red, green and blue masks; its pixel data starts zeroed.
        png.data = new ImageData[] { new ImageData(60, 40, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
        String image = dir.resolve("icon.png").toString();
        png.save(image, SWT.IMAGE_PNG);

        for (String item : new String[] { "menu.debug.changeIcon", "menu.debug.changeIcon2" })
        {
            Object chosen = selectAndRead(Messages.getString(item), dialog -> {
                // What Browse does with the file chosen in its (native) file dialog
                Object transparent = null;
                try
                {
                    // Reflection reads the dialog's private _styles list. Each entry's preview is
                    // replaced by an image built from the PNG in that entry's own style.
                    Field styles = dialog.getData().getClass().getDeclaredField("_styles");
                    styles.setAccessible(true);
                    for (Object style : (List<?>) styles.get(dialog.getData()))
                    {
                        Field kind = style.getClass().getDeclaredField("style");
                        Field preview = style.getClass().getDeclaredField("preview");
                        kind.setAccessible(true);
                        preview.setAccessible(true);
                        ImagePropertyValueBuilder builder = new ImagePropertyValueBuilder();
                        builder.source(image);
                        builder.style((ImagePropertyValueBuilder.Style) kind.get(style));
                        preview.set(style, builder.build());
                        if (kind.get(style) == ImagePropertyValueBuilder.Style.Transparent)
                        {
                            transparent = preview.get(style);
                        }
                    }
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
                // If the dialog has a Combo, its entry 1 is chosen; otherwise the second toggle
                // button is selected. The later assert expects either choice to be Transparent.
                Combo combo = (Combo) MenuSelect.control(dialog, Combo.class, null);
                Control choice = combo != null ? combo : MainWindowFixture.findAll(dialog,
                        c -> c instanceof Button && (c.getStyle() & SWT.TOGGLE) != 0).get(1);
                if (combo != null)
                {
                    combo.select(1);
                }
                else
                {
                    ((Button) choice).setSelection(true);
                }
                // Programmatic select and setSelection send no events, so Selection is fired by
                // hand before OK.
                choice.notifyListeners(SWT.Selection, new Event());
                MenuSelect.press(dialog, IDialogConstants.OK_LABEL);
                return transparent;
            });
            assertNotNull(chosen, item);
            // assertSame requires the very preview object chosen, not an equal one.
            assertSame(chosen, facade.getWorkflow().getSystemProperty("welcomeUpIcon").getValue(), item);
        }
    }

    private static TreeSet<String> entries(byte[] zip) throws Exception
    {
        // A TreeSet, as only membership of a name is checked.
        TreeSet<String> names = new TreeSet<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            // getNextEntry returns null once the archive has no more entries.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry())
            {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
