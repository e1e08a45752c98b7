// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build. The only printer it reaches is this machine, which keeps what is deployed to it for
// the life of the process.
package com.dranotia.agent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A device found by discovery. Its features hold the answers of the last query run for it.
 */
public class Printer extends Feature
{
	public enum PrinterState
	{
		PRESENT,
		NOT_FOUND
	}

	public Printer(String address, PrinterState state)
	{
		_address = address;
		_state = state;
	}

	public PrinterState getPrinterState()
	{
		return _state;
	}

	/**
	 * The deployments the device holds, by instance id. Every present printer is this machine, so
	 * all of them share one store.
	 */
	public Map<String, Feature> getDeployments() throws AgentException
	{
		if (PrinterState.PRESENT != _state)
		{
			throw new AgentException("No printer at " + _address);
		}
		return DEPLOYMENTS;
	}

	@Override
	public String toString()
	{
		return _address;
	}

	private static final Map<String, Feature> DEPLOYMENTS = new ConcurrentHashMap<String, Feature>();

	private final String _address;
	private final PrinterState _state;
}
