// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build. Queries are answered from what the printer holds; nothing is sent anywhere.
package com.dranotia.agent.query;

import com.dranotia.agent.AgentException;
import com.dranotia.agent.Feature;
import com.dranotia.agent.Printer;

import java.util.ArrayList;

public class QueryService
{
	/**
	 * Stores the answers in each printer's features; a printer that is not present fails the query.
	 */
	public void synchQuery(Query query) throws AgentException
	{
		for (Printer printer : query.getPrinters())
		{
			for (AvailableQueries available : query.getQueries())
			{
				switch (available)
				{
				case getSolutionDeployments:
					printer.setFeatures("solutionDeployments", new ArrayList<Feature>(printer.getDeployments().values()));
					break;
				}
			}
		}
	}
}
