// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent;

/**
 * The solution inside a deployment, found under the deployment's "solution" features.
 */
public class Solution extends Feature
{
	public enum SolutionType
	{
		WORKFLOW
	}

	public Solution(SolutionType type, String solutionId)
	{
		_type = type;
		_solutionId = solutionId;
	}

	public SolutionType getType()
	{
		return _type;
	}

	public String getSolutionId()
	{
		return _solutionId;
	}

	private final SolutionType _type;
	private final String _solutionId;
}
