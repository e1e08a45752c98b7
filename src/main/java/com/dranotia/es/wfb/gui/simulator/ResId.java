/*
 * String constants in dotted-key form; the one shown in use, SIMUALTION_INFO_NOT_AVAILABLE, is
 * passed to Messages.getString to get display text. As interface fields they are implicitly
 * public, static and final, so they are compile-time constants copied into the classes that use
 * them, and changing a value needs those classes recompiled.
 */
package com.dranotia.es.wfb.gui.simulator;

public interface ResId 
{
	String SIMULATION_PANEL_LABEL = "simulation.panel.label";
	String SIMULATION_INDEX_FILE_TO_FTP = "simulation.index.file.to.ftp";
	String SIMULATION_INDEX_FILE_TO_NETWORK = "simulation.index.file.to.network";
	String SIMULATION_TEXT_INDEX_FILE = "simulation.text.index.file";
	String SIMULATION_TEXT_SCAN_TO_FTP = "simulation.text.scan.to.ftp";
	String SIMULATION_TEXT_SCAN_TO_GOOGLE_DOCS = "simulation.text.scan.to.google.docs";
	String SIMULATION_TEXT_SCAN_TO_EMAIL = "simulation.text.scan.to.email";
	String SIMULATION_TEXT_SCAN_TO_SECURE_EMAIL = "simulation.text.scan.to.secure.email";
	String SIMULATION_TEXT_SCAN_TO_FAX = "simulation.text.scan.to.fax";
	String SIMULATION_TEXT_SCAN_TO_NETWORK = "simulation.text.scan.to.network";
	String SIMULATION_TEXT_PRINT_FROM_NETWORK = "simulation.text.print.from.network";
	String SIMULATION_TEXT_EMAIL = "simulation.text.email";
	String SIMULATION_TEXT_SCAN_PREVIEW = "simulation.text.scan.preview";
	String SIMULATION_TEXT_VARIABLE_BOARD = "simulation.text.variableboard";
	String SIMULATION_TEXT_LDAP_LOOKUP="simulation.text.ldap.lookup";
	/**
	 * Unlike the SIMULATION_TEXT_SCAN_TO_* keys around it, this value has no "text" segment, so it
	 * names a different resource from any simulation.text.* key.
	 */
	String SIMULATION_TEXT_SCAN_TO_MULTI="simulation.scan.to.multi";
	String SIMULATION_HAS_ERRORS_MESSAGE = "simulation.hasErrors.message";
	String SIMULATION_STRING_PROMPT = "simulation.string.prompt";
	String SIMULATION_INTEGER_PROMPT = "simulation.integer.prompt";
	String SIMULATION_SELECTION_PROMPT = "simulation.selection.prompt";
	String SIMULATION_MESSAGE_PROMPT = "simulation.message.prompt";
	/**
	 * This key and the one below are distinct: this one adds a "variable" segment, so each
	 * resolves to its own text.
	 */
	String SIMULATION_VARIABLE_INFO_NOT_AVAIALABLE = "simulation.variable.info.not.available";
	/**
	 * Spelled as it stands here, and SimulationEnvironment refers to this name, so a rename must
	 * update that class too.
	 */
	String SIMUALTION_INFO_NOT_AVAILABLE = "simulation.info.not.available";
	String HOME_SCREEN_PANEL = "simulation.homescr.panel.label";
	String SIMULATION_DETAILS_PANEL_LABEL = "simulation.details.panel.label";
	String CONTROLS_PANEL_SHOW_DETAILS = "simulation.controls.panel.showdetails.label";
	String CONTROLS_PANEL_HIDE_DETAILS = "simulation.controls.panel.hidedetails.label";
	/**
	 * This constant and SIM_CONTROLS_PANEL_NEXT_LABEL hold the same key, so both resolve to the
	 * same text; editing one value does not change the other.
	 */
	String CONTROLS_PANEL_NEXT_LABEL = "simulation.controls.panel.next.label";
	String SIM_CONTROLS_PANEL_NEXT_LABEL = "simulation.controls.panel.next.label";
	String SIM_CONTROLS_PANEL_BACK_LABEL = "simulation.controls.panel.back.label";
	/**
	 * The value sits in the simulation.scan.to family rather than the simulation.controls.panel
	 * family used by the other SIM_CONTROLS_PANEL_* labels.
	 */
	String SIM_CONTROLS_PANEL_HELP_LABEL = "simulation.scan.to.help";
	String SIM_CONTROLS_PANEL_HOME_LABEL = "simulation.controls.panel.home.label";
	String ICON_TEXT = "simulation.icon.text";
	String SIMULATION_TEXT_SCAN_TO_LDD = "simulation.text.scan.to.ldd";
	String	SIMUALTION_TEXT_COPY = "simulation.text.copy";
	String SIMULATION_TEXT_SCAN_TO_LDIC = "simulation.text.scan.to.ldic";
	String SIMULATION_TEXT_SCAN_TO_PERCEPTIVECONTENT = "simulation.text.scan.to.perceptivecontent";
	String SIMULATION_TEXT_SCAN_TO_REMOTE_PRINTER = "simulation.text.scan.to.remoteprinter";
	String SIMULATION_TEXT_SCAN_TO_FILENSHARE = "simulation.text.scan.to.filenshare";
	String SIMULATION_TEXT_SCAN_TO_SMBFAX = "simulation.text.scan.to.smbfax";
	String SIMULATION_TEXT_SCAN_TO_CLOUDSHARE = "simulation.text.scan.to.cloudshare";
	String SIMULATION_TEXT_SCAN_TO_READSOFT = "simulation.text.scan.to.readsoft";
	/**
	 * These five keys lack the "text" segment, so each differs from its SIMULATION_TEXT_*
	 * counterpart; for example, simulation.scan.to.email and simulation.text.scan.to.email are
	 * separate resources.
	 */
	String SIMULATION_EMAIL = "simulation.email";
	String SIMULATION_SCAN_TO_EMAIL="simulation.scan.to.email";
	String SIMULATION_SCAN_TO_FTP="simulation.scan.to.ftp";
	String SIMULATION_SCAN_PREVIEW="simulation.scan.preview";
	String SIMULATION_SCAN_TO_NETWORK="simulation.scan.to.network";
	/**
	 * The constant name says workflow, while the key it holds says solution; callers use the
	 * constant name, and the resource file uses the key.
	 */
	String SIMULATION_NO_WORKFLOW_EXIST="simulation.no.solution.exists";
	
}
