/*
 * Drives both deploy dialogs without blocking: setBlockOnOpen(false) lets open() return, the test
 * types into widgets and fires events, and finally closes the dialog. deployableWorkflow gives a
 * workflow one prompt task plus the vendor and app system properties. only, button and select find
 * widgets in the dialog's shell and fire clicks. The printer test checks the address, the support
 * info dialog and that clearing the app name disables Deploy. The Mobile test places its workflow
 * straight into the facade and reads the manifest the dialog's choices produce.
 */
package com.dranotia.es.wfb.gui.dialogs;

import static com.dranotia.es.wfb.gui.MainWindowFixture.findAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.menu.DeployInfo;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.saveFile.WebkitDeployCreator;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/** The deploy dialogs for MFP and Mobile. Needs a display. */
class DeployDialogTest
{
    /**
     * Inserts a StringPrompt titled "Your name" on the root node's default path, then sets the
     * system properties from a flat key/value array.
     */
    private static Workflow deployableWorkflow(Workflow workflow) throws Exception
    {
        Task prompt = workflow.createTask("StringPrompt");
        prompt.getProperty("title").setValue(new StringPropertyValue("Your name"));
        workflow.insertNode(workflow.createTaskNode(prompt), workflow.getRootNode().getDefaultPath());
        String[] values = {"vendorName", "Acme", "vendorEmail", "a@example.com", "vendorPhone", "1", "vendorWebsite",
                "http://example.com", "appName", "App", "version", "1.0"};
        // Steps by two: values[i] is the key and values[i + 1] its value, so the array length must
        // stay even.
        for (int i = 0; i < values.length; i += 2)
        {
            workflow.setSystemProperty(values[i], values[i + 1]);
        }
        return workflow;
    }

    /**
     * Returns the index-th control of the type in findAll's order; with fewer matches get throws
     * IndexOutOfBoundsException and the test fails.
     */
    private static <T extends Control> T only(AbstractDeployDialog dialog, Class<T> type, int index)
    {
        return type.cast(findAll(dialog.getShell(), type::isInstance).get(index));
    }

    /**
     * First Button whose text equals the localized label for labelKey.
     */
    private static Button button(AbstractDeployDialog dialog, String labelKey)
    {
        return (Button) findAll(dialog.getShell(), c -> c instanceof Button
                && ((Button) c).getText().equals(Messages.getString(labelKey))).get(0);
    }

    /**
     * Programmatic select or setSelection calls in SWT do not send Selection events, so the
     * listeners are run by hand as a click would.
     */
    private static void select(Control control)
    {
        control.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void printerDialogTakesTheAddressOpensSupportInfoAndRefusesAnEmptyName() throws Exception
    {
        MainWindowFixture.open();
        ModelFacade.getInstance().createWorkflow(Platform.MFP);
        deployableWorkflow(ModelFacade.getInstance().getWorkflow());
        // As after opening a workflow: the dialog's support info is taken from the workflow
        DeployInfo.newInstance();
        DeployMethod mode = new DeployMethod(DeployMethod.DeployType.DEPLOY_VIA_HERMES);
        PrinterDeployDialog dialog = new PrinterDeployDialog(MainWindowFixture.shell(), "Deploy", mode);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try
        {
            // The first Text is the address field; setText fires Modify, and the assert right
            // after needs the deploy method to hold the address already.
            only(dialog, Text.class, 0).setText("127.0.0.1");
            assertEquals("127.0.0.1", mode.getDeviceAddress());
            Button deploy = button(dialog, "deploy.dialog.DeployButton");
            assertTrue(deploy.isEnabled());

            // One-element array so the lambda can store the title. The callback records the
            // support dialog's title and closes it so the test goes on.
            String[] supportTitle = new String[1];
            MainWindowFixture.onNextDialog(shell -> {
                supportTitle[0] = shell.getText();
                shell.close();
            });
            select(button(dialog, "support.info.edit"));
            assertEquals(Messages.getString("support.info.dialog.title"), supportTitle[0]);

            // The app name field is found by its data, the Property with id "appName" that
            // deployableWorkflow filled.
            StyledText appName = (StyledText) findAll(dialog.getShell(), c -> c.getData() instanceof Property
                    && ((Property) c.getData()).getId().equals("appName")).get(0);
            appName.setText("");
            // With an empty app name the Deploy button must turn disabled.
            assertFalse(deploy.isEnabled());
        }
        finally
        {
            dialog.close();
        }
    }

    @Test
    void mobileDialogPutsNetworkSavableAndExpirationIntoTheManifest() throws Exception
    {
        MainWindowFixture.open();
        // Mobile is behind the licence: the model is given a Mobile workflow directly
        Workflow workflow = deployableWorkflow(new Workflow(Platform.MOBILE));
        // Reflection writes the private _workflow field of the facade singleton, bypassing
        // createWorkflow.
        Field model = ModelFacade.class.getDeclaredField("_workflow");
        model.setAccessible(true);
        model.set(ModelFacade.getInstance(), workflow);
        MobileDeployDialog dialog = new MobileDeployDialog(MainWindowFixture.shell(), "Deploy",
                new DeployMethod(DeployMethod.DeployType.DEPLOY_TO_FILE));
        dialog.setBlockOnOpen(false);
        dialog.open();
        try
        {
            Combo network = only(dialog, Combo.class, 0);
            // Entry 1 of the network combo; the manifest check below expects "wifi" for it.
            network.select(1);
            select(network);
            List<Control> checkboxes = findAll(dialog.getShell(), c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0);
            Button savable = (Button) checkboxes.get(0);
            Button expires = (Button) checkboxes.get(1);
            savable.setSelection(true);
            select(savable);
            expires.setSelection(true);
            select(expires);
            DateTime date = only(dialog, DateTime.class, 0);
            // A year ahead makes the expiration lie in the future. Going back two years, to last
            // year, must then disable Deploy.
            int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
            date.setYear(nextYear);
            select(date);

            // The manifest is built from the workflow alone, so the dialog must already have
            // written each selection into the workflow's properties.
            String manifest = new String(new WebkitDeployCreator().getManifestBytes(workflow), StandardCharsets.UTF_8);
            assertTrue(manifest.contains("\"network_restriction\" : \"wifi\""), manifest);
            assertTrue(manifest.contains("\"is_savable\" : true"), manifest);
            // Only the presence of a numeric expiration value is checked, not its date.
            assertTrue(manifest.matches("(?s).*\"expiration_date\" : \\d+.*"), manifest);
            Button deploy = button(dialog, "deploy.dialog.DeployButton");
            assertTrue(deploy.isEnabled());

            date.setYear(nextYear - 2);
            select(date);
            assertFalse(deploy.isEnabled());
        }
        finally
        {
            dialog.close();
            // Puts a new workflow into the shared facade so later tests do not find the Mobile
            // one.
            ModelFacade.getInstance().createWorkflow(Platform.MFP);
        }
    }
}
