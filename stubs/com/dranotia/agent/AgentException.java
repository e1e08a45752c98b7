// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build.
package com.dranotia.agent;

public class AgentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AgentException(String message)
	{
		super(message);
	}

	public AgentException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
