/*
 * Common contract for the file and printer deployers. deploy reports overall success as a boolean,
 * getStatus and getStatusResourceId report the finer DeployStatus that the last step set, and
 * shutDown releases the deployer's resources.
 */
package com.dranotia.es.wfb.deploy;

import com.dranotia.es.wfb.model.Workflow;

public interface SolutionDeployer 
{
	public enum DeployStatus {
		DEPLOY_IDLE,
		DEPLOY_STARTED,
		DEPLOY_TARGET_FOUND,
		DEPLOY_ERROR_NO_SUCH_TARGET,
		DEPLOY_ERROR_INCOMPATIBLE_TARGET,
		DEPLOY_QUERY_TARGET,
		DEPLOY_QUERY_FAILED,
		DEPLOY_REMOVING_OLD,
		DEPLOY_DEPLOYING,
		DEPLOY_FAILED,
		DEPLOY_SUCCESS,
	};
	 
		public boolean deploy(Workflow workflow);

		public DeployStatus getStatus();
		
		public String getStatusResourceId();
		
		public boolean shutDown();
}
