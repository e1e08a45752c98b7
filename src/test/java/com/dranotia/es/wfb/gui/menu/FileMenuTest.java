/*
 * Drives the main window's File actions and window closing as a user would, through menu items,
 * tool bar items and dialogs. The dialogs are answered by handlers queued before each action.
 * answerNextDialog answers and counts SWT dialogs. answerNextMessageBox polls GTK's top-level
 * windows instead, because message boxes are native. Each test sets up a modified or saved
 * workflow through the shared ModelFacade, fires the action, and then checks which workflow the
 * facade holds, its modified flag and, for save and open, the file's contents.
 */
package com.dranotia.es.wfb.gui.menu;

import static com.dranotia.es.wfb.gui.MainWindowFixture.append;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.WorkflowBuilder;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.license.LicenseException;
import com.dranotia.es.wfb.model.navigation.conditionals.EqualsConditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.ImagePropertyValue;
import com.dranotia.es.wfb.model.properties.ImagePropertyValueBuilder;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.saveFile.PassphraseEncrypt;
import com.dranotia.es.wfb.saveFile.SaveFileCreator;
import com.dranotia.es.wfb.saveFile.SaveFileMode;
import com.dranotia.es.wfb.saveFile.SaveFileWriterInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File ▸ New, Save, Open and closing the main window. Needs a display. */
class FileMenuTest
{
    /**
     * Set in openWindow after the window opens; it is the singleton through which each test
     * creates and changes workflows.
     */
    private ModelFacade facade;

    @TempDir
    File dir;

    @BeforeEach
    void openWindow()
    {
        // The window first: it loads the messages that the platforms take their menu labels from
        MainWindowFixture.open();
        facade = ModelFacade.getInstance();
        // Layout work queued by the palette runs before its bar is rebuilt for a new workflow
        MainWindowFixture.processEvents();
    }


    /** The menu item with this text, anywhere in the menu bar. */
    static MenuItem menuItem(Menu menu, String text)
    {
        // Depth-first and pre-order: an item is checked before its submenu, and its submenu before
        // the next sibling, so the first match in that order wins. The result is null if no item
        // in the tree has the text.
        for (MenuItem item : menu.getItems())
        {
            MenuItem found = text.equals(item.getText()) ? item
                    : item.getMenu() == null ? null : menuItem(item.getMenu(), text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** On the next dialog: types the text into its field, if any, and presses the button. */
    private static void answerNextDialog(String text, String button, AtomicInteger count)
    {
        // The count goes up before anything is typed or pressed, so it records that the dialog
        // appeared even if a later step throws.
        MainWindowFixture.onNextDialog(dialog -> {
            count.incrementAndGet();
            // A null text is for question dialogs with no field; without this check, control would
            // return null and setText would throw.
            if (text != null)
            {
                ((Text) MenuSelect.control(dialog, Text.class, null)).setText(text);
            }
            MenuSelect.press(dialog, button);
        });
    }

    /**
     * Reads the message of the next message box, after "warning: " if it is a warning, and closes it
     * as Escape does. Message boxes are native GTK dialogs, not SWT shells, so they are looked for
     * among GTK's windows. Returns the search, which the caller cancels with timerExec(-1, search) in
     * case no box came.
     */
    private static Runnable answerNextMessageBox(AtomicReference<String> text)
    {
        Display display = Display.getDefault();
        Runnable search = new Runnable()
        {
            public void run()
            {
                // Each pass lists every top-level GTK window afresh, so a box that opened since
                // the last pass is found.
                long windows = GTK.gtk_window_list_toplevels();
                // item is a GList node pointer, and a 0 pointer marks the end of the list.
                for (long item = windows; item != 0; item = OS.g_list_next(item))
                {
                    long window = OS.g_list_data(item);
                    // Matches only visible message dialogs, and only while nothing has been read
                    // yet, so a search reads at most one box even if several are shown.
                    if ("GtkMessageDialog".equals(Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(window), false))
                            && GTK.gtk_widget_get_visible(window) && text.get() == null)
                    {
                        // g_object_get writes each property into the array passed to it: the enum
                        // message-type goes into an int, and the secondary-text string pointer
                        // goes into a long.
                        int[] type = new int[1];
                        OS.g_object_get(window, Converter.javaStringToCString("message-type"), type, 0);
                        long[] message = new long[1];
                        OS.g_object_get(window, Converter.javaStringToCString("secondary-text"), message, 0);
                        // A warning box gives "warning: " plus its text, and any other type gives
                        // the text alone. Passing true frees the string copy that g_object_get
                        // returned, while the type name owned by GLib is read with false.
                        text.set((type[0] == GTK.GTK_MESSAGE_WARNING ? "warning: " : "")
                                + Converter.cCharPtrToJavaString(message[0], true));
                        // Emitting close ends the box as Escape would, so the action that showed
                        // it can go on.
                        OS.g_signal_emit_by_name(window, Converter.javaStringToCString("close"));
                    }
                }
                // Only the list is freed; the windows in it are left alone.
                OS.g_list_free(windows);
                // The search re-arms itself every 300 ms until a box is read. The timer is what
                // lets it run while the action is still blocked on that box.
                if (text.get() == null)
                {
                    display.timerExec(300, this);
                }
            }
        };
        display.timerExec(300, search);
        return search;
    }

    /**
     * Formats only the workflow's script, as UTF-8 text in memory, so a reopened workflow can be
     * compared with the script.xml entry of the saved file.
     */
    private static String saveScript(Workflow workflow)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SaveFileCreator().formatWorkflowScript(workflow, out, new SaveFileWriterInfo(SaveFileMode.SAVEFILE, out));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void newOffersToSaveModifiedWorkAndStartsAnEmptyWorkflowWhileMobileStaysDisabled()
    {
        // After the append the workflow is modified, which is what makes New ask about saving.
        facade.createWorkflow(Platform.MFP);
        append("MsgPrompt", facade.getWorkflow().getRootNode().getDefaultPath());
        Workflow modified = facade.getWorkflow();
        AtomicInteger asked = new AtomicInteger();

        // The tool bar New offers to save the modified work; Cancel keeps it
        answerNextDialog(null, Messages.getString("button.label.cancel"), asked);
        // The tool bar is the control of item 0 of the first CoolBar in the shell. Its items are
        // matched by their data, which holds the New tooltip text, not by a label.
        ToolBar toolBar = (ToolBar) ((CoolBar) MainWindowFixture.findAll(MainWindowFixture.shell(),
                c -> c instanceof CoolBar).get(0)).getItem(0).getControl();
        for (ToolItem item : toolBar.getItems())
        {
            if (Messages.getString("toolbar.tooltip.new").equals(item.getData()))
            {
                // Sending Selection runs the item's listeners as a click would, and the handler
                // queued above answers the save question.
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
        assertEquals(1, asked.get());
        assertSame(modified, facade.getWorkflow());

        // File ▸ New ▸ MFP, answered No, starts an empty workflow
        answerNextDialog(null, Messages.getString("button.label.no"), asked);
        MenuSelect.select(Messages.getString("menu.file.new.mfp"));

        assertEquals(2, asked.get());
        assertNotSame(modified, facade.getWorkflow());
        // The new workflow holds one task in all, where the replaced one held the appended
        // MsgPrompt as well.
        assertEquals(1, facade.getWorkflow().getAllTasks().size());
        assertEquals(Platform.MFP, facade.getWorkflow().getPlatform());
        assertFalse(menuItem(MainWindowFixture.shell().getMenuBar(), Messages.getString("menu.file.new.mobile")).isEnabled());
    }

    @Test
    void newWhoseSaveCannotBeWrittenTellsTheUserAndKeepsTheModifiedWork() throws Exception
    {
        facade.createWorkflow(Platform.MFP);
        append("MsgPrompt", facade.getWorkflow().getRootNode().getDefaultPath());
        Workflow modified = facade.getWorkflow();
        // A folder that is a regular file cannot take the save file, even for root
        File notAFolder = new File(dir, "notAFolder");
        assertTrue(notAFolder.createNewFile());
        // The path goes through a regular file, so writing the save file fails with an I/O error.
        modified.setFilename(new File(notAFolder, "flow.lwfs").getPath());

        // File ▸ New ▸ MFP offers to save the modified work first; the user answers Yes
        AtomicInteger asked = new AtomicInteger();
        answerNextDialog(null, Messages.getString("button.label.yes"), asked);
        AtomicReference<String> told = new AtomicReference<>();
        // The search starts before the menu is selected because the box appears while select is
        // still running.
        Runnable messageBox = answerNextMessageBox(told);
        MenuSelect.select(Messages.getString("menu.file.new.mfp"));
        Display.getDefault().timerExec(-1, messageBox);

        assertEquals(1, asked.get());
        // Exactly one save question is answered Yes, then a warning with the ioException text
        // appears. The facade still holds the same workflow, still modified, so New stopped after
        // the failed save.
        assertEquals("warning: " + Messages.getString("status.ioException"), told.get());
        assertSame(modified, facade.getWorkflow(), "New dropped the unsaved work");
        assertTrue(modified.isWorkflowModified());
    }

    @Test
    void saveWithAPasswordThenOpenAfterAWrongPasswordGivesBackTheWorkflow() throws Exception
    {
        facade.createWorkflow(Platform.MFP);
        Workflow workflow = facade.getWorkflow();
        // The workflow covers a titled prompt, a scan task with two subtasks, a two-option
        // selection feeding a two-way branch, a system string and a system image, so one round
        // trip exercises each kind.
        Task name = append("StringPrompt", workflow.getRootNode().getDefaultPath(), "title", "Your name");
        Task scan = append("ScanToMultiSoCo", name.getTaskNode().getDefaultPath());
        facade.setSelectedTask(scan.getTaskId());
        workflow.createSubtask("ftpSubtask", scan.getTaskId(), -1, "Archive");
        workflow.createSubtask("emailSubtask", scan.getTaskId(), -1, "Mail");
        Task choice = append("SelectionPrompt", scan.getTaskNode().getDefaultPath());
        Vector<PropertyValue> labels = new Vector<>(), selected = new Vector<>();
        labels.add(new StringPropertyValue("Color"));
        labels.add(new StringPropertyValue("Mono"));
        selected.add(new BooleanPropertyValue(false));
        selected.add(new BooleanPropertyValue(false));
        // The three vectors are parallel: the labels also serve as the ids, both options start
        // unselected, index 0 is Color and index 1 is Mono.
        choice.getProperty("optionLabel").setValue(new VectoredPropertyValue(labels));
        choice.getProperty("optionId").setValue(new VectoredPropertyValue(labels));
        choice.getProperty("optionSelected").setValue(new VectoredPropertyValue(selected));
        Task branch = append("BranchTask", choice.getTaskNode().getDefaultPath());
        branch.getTaskNode().setNavigatorSourceVariable(choice.getVariable("selectedValueList"));
        // Two calls give two conditional paths, taken in iterator order: the first becomes Color
        // and gets the extra message, and the second becomes Mono.
        facade.createABranch(branch);
        facade.createABranch(branch);
        Iterator<Path> paths = branch.getTaskNode().getConditionalPaths().iterator();
        Path color = paths.next();
        facade.assignConditionToBranch(branch, new EqualsConditional("Color"), color);
        facade.assignConditionToBranch(branch, new EqualsConditional("Mono"), paths.next());
        append("MsgPrompt", color, "title", "In colour");
        workflow.setSystemProperty("vendorName", "Acme");
        File png = new File(dir, "icon.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ImagePropertyValueBuilder icon = new ImagePropertyValueBuilder();
        icon.source(png.getPath());
        icon.style(ImagePropertyValueBuilder.Style.Padded);
        workflow.setSystemProperty("welcomeUpIcon", icon.build());
        // These bytes are kept for the final check, so the image must come back unchanged after
        // save and open.
        byte[] image = ((ImagePropertyValue) workflow.getSystemProperty("welcomeUpIcon").getValue()).getValueAsByteArray();

        // File ▸ Save of a named workflow that asks for its password
        String file = new File(dir, "flow.lwfs").getPath();
        workflow.setFilename(file);
        // Set before the save so that the dialog answered below appears; the password typed there,
        // s3cret, is used to decrypt the file next.
        MenuUtils.setAskPassphrase(true);
        AtomicInteger asked = new AtomicInteger();
        answerNextDialog("s3cret", IDialogConstants.OK_LABEL, asked);
        MenuSelect.select(Messages.getString("menu.file.save"));
        // A successful save clears the modified flag.
        assertFalse(workflow.isWorkflowModified());
        // The file is a zip of the script and the images, encrypted with the password
        Map<String, String> entries = new HashMap<>();
        // Decrypting with the same password and unzipping checks the file on its own, apart from
        // Open. Each entry is read as UTF-8, which is enough for the script and for the image
        // entry's name.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                new PassphraseEncrypt().decrypt(Files.readAllBytes(new File(file).toPath()), "s3cret"))))
        {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
            {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(entries.containsKey("system/welcomeUpIcon.png"), entries.keySet().toString());

        // Open: the built-in passphrase fails, a wrong password is asked again, the right one opens it
        MainWindowFixture.processEvents();
        // A fresh workflow replaces the saved one, so what is checked afterwards can only have
        // come from the file.
        facade.createWorkflow(Platform.MFP);
        // The first password prompt gets "wrong", and this handler queues the answer for the
        // repeated prompt before pressing OK. It does not count itself, so asked goes from 1, the
        // save, to 2, the right password.
        MainWindowFixture.onNextDialog(dialog -> {
            answerNextDialog("s3cret", IDialogConstants.OK_LABEL, asked);
            ((Text) MenuSelect.control(dialog, Text.class, null)).setText("wrong");
            MenuSelect.press(dialog, IDialogConstants.OK_LABEL);
        });
        MenuUtils.doOpen(file, true);

        Workflow opened = facade.getWorkflow();
        assertEquals(2, asked.get());
        assertEquals(file, opened.getFilename());
        // Reformatting the opened workflow must give exactly the stored script text, which covers
        // more than the property checks that follow.
        assertEquals(entries.get("script.xml"), saveScript(opened));
        assertEquals("Your name", opened.getTask(name.getTaskId()).getProperty("title").getValueAsString());
        assertEquals(2, opened.getTask(scan.getTaskId()).getSubTasks().length);
        // Index 1 is the second subtask created, labelled Mail.
        assertEquals(scan.getSubTasks()[1].getUserLabel(), opened.getTask(scan.getTaskId()).getSubTasks()[1].getUserLabel());
        assertTrue(opened.getTask(branch.getTaskId()).getTaskNode().getPath(color.getId()).getConditionals()
                .contains(new EqualsConditional("Color")));
        assertEquals("Acme", opened.getSystemProperty("vendorName").getValueAsString());
        assertArrayEquals(image, ((ImagePropertyValue) opened.getSystemProperty("welcomeUpIcon").getValue()).getValueAsByteArray());
    }

    @Test
    void closingTheWindowOffersToSaveModifiedWorkAndCancelKeepsItOpen()
    {
        WorkflowBuilder window = MainWindowFixture.open();
        facade.createWorkflow(Platform.MFP);
        append("MsgPrompt", facade.getWorkflow().getRootNode().getDefaultPath());
        AtomicReference<String> question = new AtomicReference<>();
        MainWindowFixture.onNextDialog(dialog -> {
            // The dialog's title is recorded so the test can tell it was the save-changes question
            // that appeared.
            question.set(dialog.getText());
            MenuSelect.press(dialog, Messages.getString("button.label.cancel"));
        });

        // close returns false when the user cancels, and the shell stays undisposed.
        assertFalse(window.close());
        assertEquals(Messages.getString("confirmAction.saveChanges"), question.get());
        assertFalse(window.getShell().isDisposed());
    }

    @Test
    void openConvertsA10FileAndRefusesAMobileFileKeepingTheOpenWorkflow() throws Exception
    {
        ByteArrayOutputStream old = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(old))
        {
            zip.putNextEntry(new ZipEntry("script.xml"));
            // The attribute values are URL-encoded, so the expected "Your name" after loading
            // shows that %20 is decoded to a space.
            zip.write(("<?xml version=\"1.0\"?>\n<Profile><System id=\"system\" appName=\"Old%20App\"/>"
                    + "<StringPrompt id=\"2\" userLabel=\"Your%20name\"/><Exit/></Profile>").getBytes(StandardCharsets.UTF_8));
        }
        facade.loadWorkflow(new ByteArrayInputStream(old.toByteArray()), null);
        Workflow converted = facade.getWorkflow();
        assertEquals("Your name", converted.getTask("2").getUserLabel());

        // A Mobile workflow made behind the licence check, as the Mobile jobs do
        ByteArrayOutputStream mobile = new ByteArrayOutputStream();
        new SaveFileCreator().saveWorkflowToStream(new Workflow(Platform.MOBILE), mobile, null);
        LicenseException refused = assertThrows(LicenseException.class,
                () -> facade.loadWorkflow(new ByteArrayInputStream(mobile.toByteArray()), null));

        assertTrue(refused.getMessage().contains("not licensed to open MOBILE"), refused.getMessage());
        // The refused load leaves the converted MFP workflow in place, with the device deploy item
        // still enabled.
        assertSame(converted, facade.getWorkflow());
        assertEquals(Platform.MFP, facade.getWorkflow().getPlatform());
        assertTrue(menuItem(MainWindowFixture.shell().getMenuBar(), Messages.getString("menu.tools.deployToBox")).isEnabled());
    }
}
