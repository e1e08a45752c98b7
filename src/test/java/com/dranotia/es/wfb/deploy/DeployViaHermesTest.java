/*
 * Deploys one workflow twice through DeployViaHermes to the local machine and checks that the
 * second deployment takes the place of the first instead of adding a second one.
 */
package com.dranotia.es.wfb.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.agent.Feature;
import com.dranotia.es.wfb.deploy.SolutionDeployer.DeployStatus;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Workflow;

import java.util.List;

import org.junit.jupiter.api.Test;

class DeployViaHermesTest
{
    @Test
    void redeployToThisMachineReplacesTheEarlierDeployment()
    {
        Workflow workflow = new Workflow(Platform.MFP);
        DeployViaHermes first = deployerFor("127.0.0.1");
        assertTrue(first.deploy(workflow));
        DeployViaHermes second = deployerFor("127.0.0.1");
        assertTrue(second.deploy(workflow));

        assertEquals(DeployStatus.DEPLOY_SUCCESS, second.getStatus());
        // The two runs must carry different instance ids, so that the single solution left below
        // can be matched to the second run.
        assertNotEquals(first.getInstanceId(), second.getInstanceId());
        List<Feature> held = second.getExistingSolutions(workflow.getSolutionId());
        assertEquals(1, held.size());
        assertEquals(second.getInstanceId(), held.get(0).getStringProperty("instanceId"));
    }

    /**
     * Builds a new Hermes-type deploy method for the given address and wraps it in a new deployer.
     */
    private static DeployViaHermes deployerFor(String address)
    {
        DeployMethod mode = new DeployMethod(DeployMethod.DeployType.DEPLOY_VIA_HERMES);
        mode.setDeviceAddress(address);
        return new DeployViaHermes(mode);
    }
}
