// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent.query;

import com.dranotia.agent.Printer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Which printers to ask and what to ask them; built with QueryBuilder.
 */
public class Query
{
	private Query(QueryBuilder builder)
	{
		_printers = builder._printers;
		_queries = new ArrayList<AvailableQueries>(builder._queries);
	}

	Printer[] getPrinters()
	{
		return _printers;
	}

	List<AvailableQueries> getQueries()
	{
		return _queries;
	}

	public static class QueryBuilder
	{
		public QueryBuilder forPrinters(Printer[] printers)
		{
			_printers = printers;
			return this;
		}

		/**
		 * The stand-in answers at once, so there is nothing to time out.
		 */
		public QueryBuilder timeout(long timeout, TimeUnit unit)
		{
			return this;
		}

		public QueryBuilder addQueries(AvailableQueries[] queries)
		{
			for (AvailableQueries query : queries)
			{
				_queries.add(query);
			}
			return this;
		}

		public Query build()
		{
			return new Query(this);
		}

		private Printer[] _printers = new Printer[0];
		private final List<AvailableQueries> _queries = new ArrayList<AvailableQueries>();
	}

	private final Printer[] _printers;
	private final List<AvailableQueries> _queries;
}
