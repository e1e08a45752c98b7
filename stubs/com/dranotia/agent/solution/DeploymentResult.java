// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent.solution;

import java.util.List;

/**
 * The outcome of deploying one solution to one printer.
 */
public class DeploymentResult
{
	DeploymentResult(boolean success, List<String> errors)
	{
		_success = success;
		_errors = errors;
	}

	public boolean isSuccess()
	{
		return _success;
	}

	public List<String> getErrors()
	{
		return _errors;
	}

	private final boolean _success;
	private final List<String> _errors;
}
