/*
 * Maps each deploy status to its message resource key for the deployers' getStatusResourceId; for
 * example, DEPLOY_REMOVING_OLD maps to deploy.status.removingOld.
 */
package com.dranotia.es.wfb.deploy;

public class SolutionDeployerStatus 
{
	public static String getResourceId(SolutionDeployer.DeployStatus status)
	{
		String rc = "deploy.status.unknown";

		// Every current status has a case. A value added to the enum without a case falls back to
		// deploy.status.unknown, and a null status throws from the switch.
		switch (status)
		{
		case DEPLOY_IDLE:
			rc = "deploy.status.idle";
			break;
		case DEPLOY_FAILED:
			rc = "deploy.status.failed";
			break;
		case DEPLOY_STARTED:
			rc = "deploy.status.started";
			break;
		case DEPLOY_SUCCESS:
			rc = "deploy.status.success";
			break;
		case DEPLOY_TARGET_FOUND:
			rc = "deploy.status.targetFound";
			break;
		case DEPLOY_ERROR_NO_SUCH_TARGET:
			rc = "deploy.status.targetNotFound";
			break;
		case DEPLOY_ERROR_INCOMPATIBLE_TARGET:
			rc = "deploy.status.incompatibleTarget";
			break;
		case DEPLOY_QUERY_TARGET:
			rc = "deploy.status.queryTarget";
			break;
		case DEPLOY_QUERY_FAILED:
			rc = "deploy.status.queryFailed";
			break;
		case DEPLOY_REMOVING_OLD:
			rc = "deploy.status.removingOld";
			break;
		case DEPLOY_DEPLOYING:
			rc = "deploy.status.deploying";
			break;
		}
		
		return rc;
	}
}
