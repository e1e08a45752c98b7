/*
 * Drives three option dialogs through the menus and checks where their values end up. Support info
 * goes into the workflow's system properties, and the licence dialog's tables are compared with
 * LicenseManager and NetworkInfo. The deploy timeout must reach the preferences and a new
 * DeployViaHermes. The tests that write user preferences or a licence undo that in a finally
 * block, because those persist beyond a single test run.
 */
package com.dranotia.es.wfb.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.deploy.DeployPreferences;
import com.dranotia.es.wfb.deploy.DeployViaHermes;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.license.LicenseManager;
import com.dranotia.es.wfb.model.license.NetworkInfo;
import com.dranotia.es.wfb.model.license.PreferencesLicenseStorage;
import com.dranotia.es.wfb.model.license.SoCoLicenseFeature;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tools ▸ Edit Support Info, Tools ▸ License and Help ▸ Support ▸ Advanced Options. Needs a display. */
class OptionDialogsTest
{
    /**
     * Index i of this array pairs with the i-th Text field of the dialog and the i-th typed value.
     */
    private static final String[] VENDOR = { "vendorName", "vendorPhone", "vendorWebsite", "vendorEmail" };

    @TempDir
    File dir;

    @Test
    void editSupportInfoStoresTheVendorDataInTheWorkflow()
    {
        MainWindowFixture.open();
        ModelFacade.getInstance().createWorkflow(Platform.MFP);
        MainWindowFixture.processEvents();
        // Opened as at start or by Debug > Open Unencrypted
        String file = new File(dir, "support.lwfs").getPath();
        // The empty MFP workflow is saved and reopened without encryption, so the dialog edits a
        // workflow that came from a file.
        MenuUtils.saveWorkflow(file, false);
        MenuUtils.doOpen(file, false);
        String[] typed = { "Acme", "555-0100", "www.acme.test", "help@acme.test" };
        MainWindowFixture.onNextDialog(dialog -> {
            // The fields are filled in the order findAll returns them, which must match the order
            // of VENDOR.
            List<Control> fields = MainWindowFixture.findAll(dialog, c -> c instanceof Text);
            for (int i = 0; i < typed.length; i++)
            {
                ((Text) fields.get(i)).setText(typed[i]);
            }
            MenuSelect.press(dialog, Messages.getString("property.okbutton.label"));
        });
        try
        {
            MenuSelect.select(Messages.getString("menu.tools.editSupportInfo"));

            Workflow workflow = ModelFacade.getInstance().getWorkflow();
            for (int i = 0; i < typed.length; i++)
            {
                assertEquals(typed[i], workflow.getSystemProperty(VENDOR[i]).getValueAsString());
            }
        }
        finally
        {
            // The dialog also keeps the values as defaults for new workflows
            for (String key : VENDOR)
            {
                // Removed from the DeployInfo package node even when an assertion failed, so later
                // runs do not see these defaults.
                Preferences.userNodeForPackage(DeployInfo.class).remove(key);
            }
        }
    }

    @Test
    void licenceDialogShowsTheRefusalAndTheMacAddressesAndAnAppliedFileLeavesMobileDisabled() throws Exception
    {
        MainWindowFixture.open();
        String[] shown = MenuSelect.selectAndRead(Messages.getString("menu.tools.license"), dialog -> {
            List<Control> tables = MainWindowFixture.findAll(dialog, c -> c instanceof Table);
            // Table 0 is the feature status, with Mobile in row 0. Columns 0, 1 and 3 give its
            // description, state and refusal reason, and table 1 lists the MAC addresses.
            Table status = (Table) tables.get(0);
            return new String[] { status.getItem(0).getText(0), status.getItem(0).getText(1),
                    status.getItem(0).getText(3), String.valueOf(((Table) tables.get(1)).getItemCount()) };
        });
        String refusal = LicenseManager.getInstance().getFeatureAccessExceptionMessage(SoCoLicenseFeature.MOBILE);
        assertEquals(SoCoLicenseFeature.MOBILE.getDescription(), shown[0]);
        assertEquals("Not Licensed", shown[1]);
        assertFalse(refusal.isEmpty());
        assertEquals(refusal, shown[2]);
        // One row is expected for each network interface with a valid MAC address.
        assertEquals(NetworkInfo.getAllNetworkInterfaceInfosWithValidMACAddresses().size(), Integer.parseInt(shown[3]));

        // What the dialog's Apply does with a licence file
        File licence = new File(dir, "mobile.lic");
        Files.writeString(licence.toPath(), "FEATURE BSS.SolutionComp.Mobile dranotia 2.0 permanent uncounted HOSTID=ANY\n");
        try
        {
            // The file is expected to be rejected, leaving Mobile unlicensed and its File ▸ New
            // item disabled.
            assertThrows(Exception.class, () -> LicenseManager.getInstance().updateLicenseSource(licence));
            assertFalse(LicenseManager.getInstance().hasAccessToFeature(SoCoLicenseFeature.MOBILE));
            assertFalse(FileMenuTest.menuItem(MainWindowFixture.shell().getMenuBar(),
                    Messages.getString("menu.file.new.mobile")).isEnabled());
        }
        finally
        {
            // Clears any stored licence key so later runs start unlicensed.
            new PreferencesLicenseStorage("SolutionComposerLicenseKey").removeLicense();
        }
    }

    @Test
    void advancedOptionsKeepTheDeployTimeoutInPreferencesForTheDeploy() throws Exception
    {
        MainWindowFixture.open();
        int before = DeployPreferences.getTimeout();
        MainWindowFixture.onNextDialog(dialog -> {
            ((Spinner) MenuSelect.control(dialog, Spinner.class, null)).setSelection(75);
            MenuSelect.press(dialog, IDialogConstants.OK_LABEL);
        });
        try
        {
            MenuSelect.select(Messages.getString("menu.help.support.advancedOptions"));

            assertEquals(75, Preferences.userNodeForPackage(DeployPreferences.class).getInt("timeout", -1));
            Field timeout = DeployViaHermes.class.getDeclaredField("_timeout");
            timeout.setAccessible(true);
            assertEquals(75, timeout.getInt(new DeployViaHermes(new DeployMethod(DeployMethod.DeployType.DEPLOY_VIA_HERMES))));
        }
        finally
        {
            // Puts back the timeout read before the test, so the user's setting is not left at 75.
            DeployPreferences.setTimeout(before);
        }
    }
}
