// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent.solution;

import com.dranotia.agent.Printer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Which solutions to deploy to which printers; built with Builder.
 */
public class Deploy
{
	private Deploy(Builder builder)
	{
		_printers = builder._printers;
		_solutions = new ArrayList<SolutionDeployment>(builder._solutions);
	}

	Printer[] getPrinters()
	{
		return _printers;
	}

	List<SolutionDeployment> getSolutions()
	{
		return _solutions;
	}

	public static class Builder
	{
		/**
		 * The stand-in deploys at once, so there is nothing to time out or retry.
		 */
		public Builder setTimeout(long timeout, TimeUnit unit)
		{
			return this;
		}

		public Builder setRetries(int retries)
		{
			return this;
		}

		public Builder forPrinters(Printer[] printers)
		{
			_printers = printers;
			return this;
		}

		public Builder addSolutions(SolutionDeployment[] solutions)
		{
			for (SolutionDeployment solution : solutions)
			{
				_solutions.add(solution);
			}
			return this;
		}

		public Deploy build()
		{
			return new Deploy(this);
		}

		private Printer[] _printers = new Printer[0];
		private final List<SolutionDeployment> _solutions = new ArrayList<SolutionDeployment>();
	}

	private final Printer[] _printers;
	private final List<SolutionDeployment> _solutions;
}
