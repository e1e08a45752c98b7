// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build. It reaches only a printer on this machine and opens no network connection.
package com.dranotia.agent;

import com.dranotia.agent.discovery.DiscoveryService;
import com.dranotia.agent.query.QueryService;
import com.dranotia.agent.solution.SolutionService;

/**
 * Entry point to the agent's services.
 */
public interface Agent
{
	DiscoveryService getDiscoveryService();

	QueryService getQueryService();

	SolutionService getSolutionService();

	void shutDown();
}
