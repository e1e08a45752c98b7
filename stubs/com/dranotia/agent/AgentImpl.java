// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build. It reaches only a printer on this machine and opens no network connection.
package com.dranotia.agent;

import com.dranotia.agent.discovery.DiscoveryService;
import com.dranotia.agent.query.QueryService;
import com.dranotia.agent.solution.SolutionService;

public class AgentImpl implements Agent
{
	@Override
	public DiscoveryService getDiscoveryService()
	{
		return _discoveryService;
	}

	@Override
	public QueryService getQueryService()
	{
		return _queryService;
	}

	@Override
	public SolutionService getSolutionService()
	{
		return _solutionService;
	}

	/**
	 * No connection is ever opened, so there is nothing to close.
	 */
	@Override
	public void shutDown()
	{
	}

	private final DiscoveryService _discoveryService = new DiscoveryService();
	private final QueryService _queryService = new QueryService();
	private final SolutionService _solutionService = new SolutionService();
}
