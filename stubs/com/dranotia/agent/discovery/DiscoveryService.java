// Stand-in for the printer agent library (com.dranotia.agent); the real library is not available to
// this build. Discovery sends nothing: it finds a printer only at a loopback address.
package com.dranotia.agent.discovery;

import com.dranotia.agent.AgentException;
import com.dranotia.agent.Printer;

public class DiscoveryService
{
	/**
	 * A loopback address (127.0.0.0/8, "localhost" or "::1") gives a PRESENT printer; any other
	 * address gives one that is NOT_FOUND. The address is only compared as text, never looked up.
	 */
	public Printer runDiscovery(String ipAddress) throws AgentException
	{
		boolean loopback = ipAddress.equalsIgnoreCase("localhost") || ipAddress.equals("::1")
				|| ipAddress.matches("127(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");
		return new Printer(ipAddress, loopback ? Printer.PrinterState.PRESENT : Printer.PrinterState.NOT_FOUND);
	}
}
