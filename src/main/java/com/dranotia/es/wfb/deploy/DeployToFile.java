/*
 * Writes a workflow deployment package to the output stream held by a DeployMethod, picking the
 * package kind from the format taken at construction. The WDL workflow and Webkit formats write
 * straight to the stream. The WDL local format first builds the WDL workflow package in memory,
 * then passes those bytes through an agent's solution service and copies the returned package to
 * the stream. Status goes from idle to started, and ends as success or failed.
 */
package com.dranotia.es.wfb.deploy;

import com.dranotia.agent.Agent;
import com.dranotia.agent.AgentException;
import com.dranotia.agent.AgentImpl;
import com.dranotia.agent.solution.SolutionService;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.saveFile.DeployFileFormat;
import com.dranotia.es.wfb.saveFile.WdlDeployCreator;
import com.dranotia.es.wfb.saveFile.WebkitDeployCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.util.Locale;

public class DeployToFile implements SolutionDeployer {
	
	private WBLogger _logger = WBLogger.getInstance(DeployToFile.class);
	
	public DeployToFile(DeployMethod mode)
	{
		_mode = mode;
		// The format is taken here, so later setFormat calls on the DeployMethod do not change
		// this deployer. The stream and the encryption flag are read again on every deploy.
		_format = mode.getFormat();
		setStatus(DeployStatus.DEPLOY_IDLE);
	}

	private DeployFileFormat _format;
	private DeployMethod _mode;
	private DeployStatus _statusCode;
	
	/**
	 * Writes a WDL workflow package, encrypted with the deploy key when the mode asks for it. On
	 * failure it sets DEPLOY_FAILED itself and returns false.
	 */
	private boolean createWdlWorkflowZip(Workflow workflow, OutputStream fout)
	{
    	boolean rc = true;
    	WdlDeployCreator saver = new WdlDeployCreator();
    	
    	PublicKey deployKey = null;
    	if (_mode.getIsEncrypted())
    	{
    		deployKey = saver.getDeployKey("");
    	}
    	
    	if (! saver.deployWorkflowToStream(workflow, fout, deployKey))
    	{
    		setStatus(SolutionDeployer.DeployStatus.DEPLOY_FAILED);
    		rc = false;
    	}
		return rc;
	}

	private boolean createWebkitWorkflowZip(Workflow workflow, OutputStream fout)
	{
    	boolean rc = true;
    	WebkitDeployCreator saver = new WebkitDeployCreator();
    	
    	// Webkit packages are never encrypted
    	PublicKey deployKey = null;
    	
    	if (! saver.deployWorkflowToStream(workflow, fout, deployKey))
    	{
    		setStatus(SolutionDeployer.DeployStatus.DEPLOY_FAILED);
    		rc = false;
    	}
		return rc;
	}
	
	@Override
	public boolean deploy(Workflow workflow) {
   	
		setStatus(SolutionDeployer.DeployStatus.DEPLOY_STARTED);
		OutputStream fout = _mode.getOutputStream();
		if (null == fout)
		{
			_logger.debug("No output stream for deploy!", Trail.DEPLOY);
			setStatus(SolutionDeployer.DeployStatus.DEPLOY_FAILED);
			return false;
		}
    	
    	boolean rc = true;
		// A format that matches none of the three branches writes nothing and leaves rc true, so
		// it is reported as success.
		if (_format == DeployFileFormat.DEPLOY_FORMAT_WDL2_WORKFLOW)
		{
			rc = createWdlWorkflowZip(workflow, fout);
		}
		else if (_format == DeployFileFormat.DEPLOY_FORMAT_WDL2_LOCAL)
		{
			// The local format needs the finished workflow package as its input, so that package
			// is buffered in memory first and converted only if it was written.
			ByteArrayOutputStream wfout = new ByteArrayOutputStream(); 
			rc = createWdlWorkflowZip(workflow, wfout);
			if (rc)
			{
				rc = createWdlLocal(workflow, wfout.toByteArray(), fout);
			}
		}
		else if (_format == DeployFileFormat.DEPLOY_FORMAT_WEBKIT)
		{
			rc = createWebkitWorkflowZip(workflow, fout);
		}
		
		if (rc)
			setStatus(SolutionDeployer.DeployStatus.DEPLOY_SUCCESS);
		else
			setStatus(SolutionDeployer.DeployStatus.DEPLOY_FAILED);
		
		return rc;
	}

	/**
	 * Gives the buffered package to a new agent's solution service under a fresh instance id and
	 * the default locale, then copies the returned stream to fout in 1024-byte chunks. An
	 * AgentException or IOException returns false, and the agent is shut down after success and
	 * after either caught error.
	 */
	private boolean createWdlLocal(Workflow workflow, byte[] workflowBytes, OutputStream fout) 
	{
    	boolean rc = true;

    	ByteArrayInputStream wfin = new ByteArrayInputStream(workflowBytes);

		Agent agent = null;
		agent = new AgentImpl();
		try
		{
			SolutionService solution = agent.getSolutionService();
			solution.initialize();
			Locale locale = Locale.getDefault();
			String instanceId = solution.getNewInstanceId();
			
			InputStream localIn = solution.getDeploymentPackage(wfin, instanceId, null, null, null, null, locale);
			
			
		    byte[] buf = new byte[1024];
		    // Reading continues until the agent stream reports end of stream.
		    int bytesRead;
		    while ((bytesRead = localIn.read(buf)) != -1)
		    {
		        // A read that returns zero bytes writes nothing.
		        if (bytesRead > 0)			        
		        {
		            fout.write(buf, 0, bytesRead);
		        }
		    }
			
		}
		catch (AgentException e)
		{
			rc = false;
		}
		catch (IOException e)
		{
			rc = false;
		}
		
		agent.shutDown();
		
		return rc;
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
	 * There is nothing to release here, since the agent used for the local format is created and
	 * shut down inside each call.
	 */
	@Override
	public boolean shutDown() {
		return true;
	}

}
