/*
 * Removes every workflow deployment from the printer at a given address, using its own short-lived
 * agent. It runs discovery, then a deployment query, then one removal per workflow deployment.
 * Each stage runs only if the earlier ones succeeded, and the agent is shut down before the result
 * is returned.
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
import com.dranotia.agent.solution.SolutionService;

import java.util.List;

public class HermesUtilities {

	public static boolean removeAllWorkflows(String ipAddress)
	{					
		Agent agent = null;
    	boolean rc = true;

    	agent = new AgentImpl();

    	Printer printer = null;
		if (rc)
		{
			DiscoveryService discover = agent.getDiscoveryService();
			try {
				printer = discover.runDiscovery(ipAddress);
			} catch (AgentException e) {
				rc = false;
			}
		}
		
		// Discovery may return null without throwing, so a null printer is treated as absent.
		if (rc && (printer == null || Printer.PrinterState.PRESENT != printer.getPrinterState()))
		{
			rc = false;
		}
		
		if (rc)
		{
			QueryService queryService = agent.getQueryService();
			try
			{
				AvailableQueries aq = AvailableQueries.getSolutionDeployments;
				// Unlike the query in DeployViaHermes, this query sets no timeout.
				Query q = new Query.QueryBuilder().forPrinters(new Printer[]{printer}).
						addQueries(new AvailableQueries[]{aq}).build();
				queryService.synchQuery(q);
			}
			catch (AgentException e)
			{
				rc = false;
			}
		}

		if (rc)
		{
			// Remove all workflows		
			List<Feature> deployments = printer.getFeatures("solutionDeployments");
			SolutionService solutionService = agent.getSolutionService();
			// A failed removal sets rc to false, but the loop goes on, so the other workflows are
			// still removed. Deployments of any other solution type are left in place.
			for (Feature deployment : deployments)
			{
				Solution solution = (Solution) deployment.getFeatures("solution").get(0);
				if (Solution.SolutionType.WORKFLOW == solution.getType())
				{
					try
					{
						// hard code 30000 millisecond timeout, and no retries
						solutionService.removeDeployment(printer, solution, deployment.getStringProperty("instanceId"), 30000, 0);
					}
					catch (AgentException e)
					{
						rc = false;
					}
				}
			}
		}
		
		agent.shutDown();
		return rc;
	}

}
