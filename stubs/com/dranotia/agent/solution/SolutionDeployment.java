// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent.solution;

import java.io.InputStream;
import java.util.Locale;

/**
 * One deploy package and the instance id it is deployed under; built with Builder.
 */
public class SolutionDeployment
{
	private SolutionDeployment(Builder builder)
	{
		_package = builder._package;
		_instanceId = builder._instanceId;
	}

	InputStream getPackage()
	{
		return _package;
	}

	String getInstanceId()
	{
		return _instanceId;
	}

	public static class Builder
	{
		public Builder(InputStream pkg)
		{
			_package = pkg;
		}

		public Builder setInstanceId(String instanceId)
		{
			_instanceId = instanceId;
			return this;
		}

		/**
		 * The stand-in keeps no localized text, so the locale is not used.
		 */
		public Builder setLocale(Locale locale)
		{
			return this;
		}

		public SolutionDeployment build()
		{
			return new SolutionDeployment(this);
		}

		private final InputStream _package;
		private String _instanceId;
	}

	private final InputStream _package;
	private final String _instanceId;
}
