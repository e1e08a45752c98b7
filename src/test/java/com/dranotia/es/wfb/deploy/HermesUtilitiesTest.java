/*
 * Deploys two workflows to the local machine, removes every deployed workflow there through
 * HermesUtilities, and checks that neither solution id still has a deployment and that an address
 * with no printer reports failure.
 */
package com.dranotia.es.wfb.deploy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Workflow;

import org.junit.jupiter.api.Test;

/** Debug > Remove All Deployed Workflows, below its address dialog. */
class HermesUtilitiesTest
{
    private static DeployViaHermes deployerFor(String address)
    {
        DeployMethod mode = new DeployMethod(DeployMethod.DeployType.DEPLOY_VIA_HERMES);
        mode.setDeviceAddress(address);
        return new DeployViaHermes(mode);
    }

    @Test
    void removeAllWorkflowsEmptiesTheDeviceAndReportsAnAddressWithoutOne()
    {
        Workflow first = new Workflow(Platform.MFP);
        Workflow second = new Workflow(Platform.MFP);
        // Only the second workflow gets this appName, so the two workflows differ; each deployment
        // is made with a new deployer.
        second.setSystemProperty("appName", "Second");
        assertTrue(deployerFor("127.0.0.1").deploy(first));
        assertTrue(deployerFor("127.0.0.1").deploy(second));

        // Removal goes by address alone, with no deployer; the lookups below use fresh deployers
        // for the same address.
        assertTrue(HermesUtilities.removeAllWorkflows("127.0.0.1"));
        assertTrue(deployerFor("127.0.0.1").getExistingSolutions(first.getSolutionId()).isEmpty());
        assertTrue(deployerFor("127.0.0.1").getExistingSolutions(second.getSolutionId()).isEmpty());
        // A documentation address: discovery finds no printer there without sending anything
        assertFalse(HermesUtilities.removeAllWorkflows("192.0.2.1"));
    }
}
