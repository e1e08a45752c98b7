/*
 * Runs a deploy to a device through DeployToPrinter on a freshly opened main window and checks
 * what it reports. The helper builds an MFP workflow and a Hermes deploy method in the WDL2
 * workflow format, then runs the deploy on the window's shell. Each test then reads the
 * operation's success flag and the message. The two tests differ only in the device address.
 */
package com.dranotia.es.wfb.gui.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.gui.MainWindowFixture;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.saveFile.DeployFileFormat;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

/** Deploy to device as the deploy dialog runs it: in a progress dialog, with the result as a message. */
class DeployToPrinterTest
{
    /**
     * The window is opened before the workflow is created, so the deploy runs on the live shell
     * with the new workflow. The tests read the result as soon as run returns.
     */
    private static DeployToPrinter deployTo(String address)
    {
        MainWindowFixture.open();
        ModelFacade.getInstance().createWorkflow(Platform.MFP);
        DeployMethod mode = new DeployMethod(DeployMethod.DeployType.DEPLOY_VIA_HERMES);
        mode.setFormat(DeployFileFormat.DEPLOY_FORMAT_WDL2_WORKFLOW);
        mode.setDeviceAddress(address);
        DeployToPrinter deploy = new DeployToPrinter();
        deploy.run(mode, MainWindowFixture.shell());
        return deploy;
    }

    @Test
    void deployToThePrinterOnThisMachineReportsSuccess()
    {
        DeployToPrinter deploy = deployTo("127.0.0.1");

        assertTrue(deploy.getOperation().isSuccessful());
        assertEquals(Messages.getString("deploy.to.printer.successful.msg"), deploy.getMessage());
    }

    @Test
    void anAddressWithNoPrinterIsReportedWithTheAddress()
    {
        // A documentation address: the agent rejects it without any traffic
        DeployToPrinter deploy = deployTo("192.0.2.1");

        assertFalse(deploy.getOperation().isSuccessful());
        // endsWith lets the message carry any prefix, as long as it ends with the targetNotFound
        // text filled in with the address.
        assertTrue(deploy.getMessage().endsWith(
                MessageFormat.format(Messages.getString("deploy.status.targetNotFound"), "192.0.2.1")), deploy.getMessage());
    }
}
