/*
 * Deploys a workflow to a networked printer through an agent. It discovers the printer at the
 * address from DeployMethod, queries its installed deployments and removes any workflow
 * deployments with the same solution id. It then checks that the printer supports the new package
 * and deploys it synchronously under a fresh instance id. One agent, created in the constructor,
 * serves every step until shutDown, and the discovered printer is cached for later steps. Each
 * step records its outcome in the status field, which callers can read after deploy returns.
 */
package com.dranotia.es.wfb.deploy;

import com.dranotia.agent.Agent;
import com.dranotia.agent.AgentException;
import com.dranotia.agent.AgentImpl;
import com.dranotia.agent.Feature;
import com.dranotia.agent.Printer;
import com.dranotia.agent.Solution;
import com.dranotia.agent.discovery.DiscoveryService;
import com.dranotia.agent.query.AvailableQueries;
import com.dranotia.agent.query.Query;
import com.dranotia.agent.query.QueryService;
import com.dranotia.agent.solution.Deploy;
import com.dranotia.agent.solution.DeploymentResult;
import com.dranotia.agent.solution.SolutionDeployment;
import com.dranotia.agent.solution.SolutionService;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.saveFile.WdlDeployCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class DeployViaHermes implements SolutionDeployer {

	private final String _ipAddress;
	private final boolean _encrypted;
	private DeployStatus _statusCode;
	/**
	 * Instance id of the deployment in progress or last finished; it is cleared to empty when a
	 * deployment fails.
	 */
	private String _instanceId;
	private Agent _agent;
	/**
	 * Cached discovery result. Null means discovery has not run yet or has failed, and
	 * discoverPrinter tries again while it stays null.
	 */
	private Printer _printer;
	private WBLogger _logger = WBLogger.getInstance(DeployViaHermes.class);
	/**
	 * Timeout in seconds, read once from preferences. Calls that take milliseconds multiply it by
	 * 1000, so 30 becomes 30000.
	 */
	private int _timeout;
	
	public DeployViaHermes(DeployMethod mode)
	{
		_ipAddress = mode.getDeviceAddress();
		_encrypted = mode.getIsEncrypted(); 
		_statusCode = DeployStatus.DEPLOY_IDLE;
		_instanceId = "";
		_printer = null;
		_timeout = DeployPreferences.getTimeout();
		_logger.debug("timeout: " + _timeout);
		_agent = null;
		_agent = new AgentImpl();
	}
	
	/**
	 * Returns true at once when a printer is cached. Otherwise it runs discovery and keeps the
	 * result only if the printer reports PRESENT. After a discovery exception _printer is still
	 * null, so the check below logs again and sets the same status.
	 */
	protected boolean discoverPrinter()
	{
		if (null != _printer)
			return true;
		
		DiscoveryService discover;
		try {
			discover = _agent.getDiscoveryService();
			_printer = discover.runDiscovery(_ipAddress);
		} catch (AgentException e) {
			_logger.error("Could not discover " + _ipAddress);
			setStatus(DeployStatus.DEPLOY_ERROR_NO_SUCH_TARGET);
		}
		if (null == _printer || Printer.PrinterState.PRESENT != _printer.getPrinterState())
		{
			_logger.error("Could not discover " + _ipAddress);
			setStatus(DeployStatus.DEPLOY_ERROR_NO_SUCH_TARGET);
			_printer = null;
		}
		
		return null != _printer;
	}
	
	/**
	 * Returns the deployments on the printer whose solution is a workflow with the given id. An
	 * empty list comes back both when nothing matches and when discovery or the query fails; the
	 * status field is what tells these cases apart.
	 */
	protected List<Feature> getExistingSolutions(String solutionId)
	{
		Vector<Feature> installed = new Vector<Feature>();
		
		if (! discoverPrinter())
		{
			setStatus(DeployStatus.DEPLOY_QUERY_FAILED);
			return installed;
		}
						
		QueryService queryService = _agent.getQueryService();
		try
		{
			_logger.debug("Querying for existing deployments", Trail.DEPLOY);
			AvailableQueries aq = AvailableQueries.getSolutionDeployments;
			Query q = new Query.QueryBuilder().forPrinters(new Printer[]{_printer}).
					timeout(_timeout,TimeUnit.SECONDS).
					addQueries(new AvailableQueries[]{aq}).build();
			// The deployments are then read from _printer's features, so this synchronous query
			// has to finish first.
			queryService.synchQuery(q);
		}
		catch (AgentException e)
		{
			_logger.error("Could not query " + _ipAddress);
			setStatus(DeployStatus.DEPLOY_QUERY_FAILED);
			return installed;
		}

		// Collect the installed workflow deployments with the same solution id
		List<Feature> deployments = _printer.getFeatures("solutionDeployments");
		for (Feature deployment : deployments)
		{
			// Only the first solution feature of each deployment is examined.
			Solution solution = (Solution) deployment.getFeatures("solution").get(0);
			if (Solution.SolutionType.WORKFLOW == solution.getType())
			{
				String installedId = solution.getSolutionId();
				if (installedId.equals(solutionId))
				{
					installed.add(deployment);
					_logger.debug("Detected solId:" + installedId + " instance:" + deployment.getStringProperty("instanceId"), Trail.DEPLOY);
				}
			}
		}
		
		return installed;
	}
	
	/**
	 * Removes one deployment by its instanceId property, with no retries. An agent error sets
	 * DEPLOY_FAILED and returns false.
	 */
	protected boolean removeSolution(Feature deployment)
	{		
		if (! discoverPrinter())
		{
			return false;
		}
				
		SolutionService solutionService = _agent.getSolutionService();
		Solution solution = (Solution) deployment.getFeatures("solution").get(0);
		try
		{
			_logger.debug("Removing solId:" + solution.getSolutionId() + " instance:" + deployment.getStringProperty("instanceId"), Trail.DEPLOY);
			// timeout in milliseconds, and no retries
			solutionService.removeDeployment(_printer, solution, deployment.getStringProperty("instanceId"), _timeout * 1000, 0);
		}
		catch (AgentException e)
		{
			_logger.error("Removal failed!", Trail.DEPLOY);
			setStatus(DeployStatus.DEPLOY_FAILED);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false when discovery or the query fails, or at the first removal that fails, which
	 * leaves any later matches installed. With no matches it returns true without changing the
	 * status.
	 */
	protected boolean removeExistingSolutions(String solutionId)
	{		
		if (! discoverPrinter())
		{
			return false;
		}
				
		boolean rc = true;
		List<Feature> installed = getExistingSolutions(solutionId);
		if (getStatus() == DeployStatus.DEPLOY_QUERY_FAILED)
		{
			rc = false;
		}
		else
		{
			if (installed.size() > 0)
			{
				setStatus(DeployStatus.DEPLOY_REMOVING_OLD);
				for (Feature solution : installed)
				{
					if (! removeSolution(solution))
					{
						rc = false;
						break;
					}
				}
			}
		}
		return rc;
	}
	
	/**
	 * Builds the WDL package in memory, encrypted when requested, asks the printer whether it
	 * supports that package, and deploys it only when the answer is SOLUTIONSUPPORTED.
	 */
	protected boolean deploySolution(Workflow workflow)
	{		
		boolean rc = true;
		
		if (! discoverPrinter())
		{
			return false;
		}
				
		SolutionService solutionService = _agent.getSolutionService();
    	WdlDeployCreator creator = new WdlDeployCreator();
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	PublicKey deployKey = null;
    	if (_encrypted)
    	{
    		deployKey = creator.getDeployKey("");
    	}
    	rc = creator.deployWorkflowToStream(workflow, out, deployKey);
    	// The deploy step later builds its own stream from the same bytes, so the support check is
    	// free to read this one.
    	ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    	
    	if (rc)
    	{
    		// Starts as an unsupported value, so if checkSupport throws, the test below also fails
    		// and sets the same incompatible-target status.
    		SolutionService.SolutionSupport support = SolutionService.SolutionSupport.SUPPORTNOTENABLED;
    		try
    		{
    				// timeout in milliseconds, and no retries
    				support = solutionService.checkSupport(_printer, in, _timeout*1000, 0);
    		}
    		catch (AgentException e)
    		{
    			_logger.error("Support check failed.", Trail.DEPLOY);
    			setStatus(DeployStatus.DEPLOY_ERROR_INCOMPATIBLE_TARGET);
    			rc = false;
    		}
    		if (! support.equals(SolutionService.SolutionSupport.SOLUTIONSUPPORTED))
    		{
    			rc = false;
    			_logger.error("Support level reported as: " + support.toString());
    			setStatus(DeployStatus.DEPLOY_ERROR_INCOMPATIBLE_TARGET);
    		}
    	}
    	
    	if (rc)
    	{
    		try
    		{
    			Locale locale = Locale.getDefault();
    			// The new id stays in _instanceId for getInstanceId, and is cleared again if the
    			// deployment fails.
    			_instanceId = solutionService.getNewInstanceId();
    			
    			Deploy.Builder builder = new Deploy.Builder();
    			builder.setTimeout(_timeout,TimeUnit.SECONDS);
    			builder.setRetries(0);
    			builder.forPrinters(new Printer[] { _printer });
    			
    			SolutionDeployment.Builder sb = new SolutionDeployment.Builder(new ByteArrayInputStream(out.toByteArray()));
    			sb.setInstanceId(_instanceId);
    			sb.setLocale(locale);
    			SolutionDeployment deployments = sb.build();
    			builder.addSolutions(new SolutionDeployment[] {deployments });
    			Deploy sd = builder.build();
    			
    			Map<Printer, List<DeploymentResult>> results = solutionService.deploySync(sd);
    			// The first unsuccessful result for this printer logs all of its errors, sets
    			// DEPLOY_FAILED and stops the loop.
    			for (DeploymentResult result : results.get(_printer))
    			{
    				if (! result.isSuccess())
    				{
        				for (String err : result.getErrors())
        				{
        					_logger.error(err, Trail.DEPLOY);
        				}
    					rc = false;
    					setStatus(DeployStatus.DEPLOY_FAILED);
    					_instanceId = "";
    					break;
    				}
    			}
    		} catch (AgentException ae) {
    			_logger.error(ae.getMessage(), Trail.DEPLOY);
    			rc = false;
    			setStatus(DeployStatus.DEPLOY_FAILED);
    			_instanceId = "";
    		}    		
    	}
    	
		return rc;
	}
	
	@Override
	public boolean deploy(Workflow workflow) {
   	
		boolean rc = true;

		setStatus(SolutionDeployer.DeployStatus.DEPLOY_STARTED);

		_logger.debug("Hermes deploy to " + _ipAddress + " encrypted? " + _encrypted);
		
		// A discovery failure is not checked here. Without a printer, removal is skipped, and
		// deploySolution tries discovery again and returns false, so the result is still false.
		discoverPrinter();
		// This overwrites any DEPLOY_ERROR_NO_SUCH_TARGET that discovery just set. The later retry
		// in deploySolution sets it again if the printer is still missing.
		setStatus(DeployStatus.DEPLOY_QUERY_TARGET);
		
    	if (null != _printer)
    	{
    		rc = removeExistingSolutions(workflow.getSolutionId());
    	}

    	if (rc)
    	{
    		setStatus(DeployStatus.DEPLOY_DEPLOYING);
    		rc = deploySolution(workflow);
    	}
    	
		_logger.debug("finished hermes deploy");
		
		// rc is false if removing the old solution or deploying the new one failed
		if (rc)
		{
			setStatus(SolutionDeployer.DeployStatus.DEPLOY_SUCCESS);
		}
		
		return rc;
	}
	
	public String getInstanceId()
	{
		return _instanceId;
	}

	@Override
	public DeployStatus getStatus() {
		return _statusCode;
	}

	@Override
	public String getStatusResourceId() {
		return SolutionDeployerStatus.getResourceId(getStatus());
	}
	
	private void setStatus(DeployStatus newStatus)
	{
		_statusCode = newStatus;
	}

	/**
	 * Clears _agent after shutting it down. Any exception, including the one from a second call
	 * when _agent is already null, makes this return false.
	 */
	@Override
	public boolean shutDown() {
		boolean rc = true;

		try {
			_agent.shutDown();
			_agent = null;
		} catch (Exception e) {
			rc = false;
		}
		
		return rc;
	}

}
