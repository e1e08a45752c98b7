/*
 * Constant simulation names for a set of prompt, scan, index-file and copy simulations, plus a
 * Display enum with two message kinds, error and help, whose labels are read through Messages.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.gui.Messages;

import org.eclipse.core.runtime.AssertionFailedException;

public final class AppId
{
	public static final String SIMULATION_INDEX_FILE_FTP = "Index File To FTP Simulation";
	public static final String SIMULATION_INDEX_FILE_NETWORK = "Index File To Network Simulation";
	public static final String SIMULATION_INTEGER_PROMPT =  "Integer Prompt Simulation";
	public static final String SIMULATION_STRING_PROMPT = "String Prompt Simulation";
	public static final String SIMULATION_SELECTION_PROMPT = "Selection Prompt Simulation";
	public static final String SIMULATION_MESSAGE_PROMPT =  "Message Prompt Simulation";
	public static final String SIMULATION_SCAN_FTP =  "Scan To FTP Simulation";
	public static final String SIMULATION_SCAN_EMAIL =  "Scan To Email Simulation";
	public static final String SIMULATION_SCAN_NETWORK =  "Scan To Network Simulation";
	public static final String SIMULATION_SCAN_FAX =  "Scan To Fax Simulation";
	public static final String SIMULATION_SCAN_PREVIEW =  "Scan Preview Simulation";
	public static final String SIMULATION_COPY =  "Copy Simulation";

	
	/**
	 * Throws on every call, reflective ones included, so the class can only serve as a holder of
	 * constants and the nested enum.
	 */
	private AppId() {
		throw new AssertionFailedException("This class should not be instantiated.");
	};
	
	public enum Display { 
		/**
		 * Each label is fetched from Messages once, when the enum is first initialized, and
		 * getLabel returns that stored text rather than looking it up again.
		 */
		ERROR 	(Messages.getString("simulation.message.panel.error.label")),
		HELP 	(Messages.getString("simulation.message.panel.help.label"));
		
		/**
		 * The empty default is always replaced by the constructor argument, so it never shows
		 * through for ERROR or HELP.
		 */
		String _label="";
		
		Display(String label) {
			_label = label;
		}
		
		public String getLabel() {
			return _label;
		}
		
	};

	
}
