package com.dranotia.es.wfb.saveFile;

public enum SaveFileMode {
	SAVEFILE,
	/**
	 * Deploy output used to emulate Wdl2.
	 */
	WDL2DEPLOY, // Deploy script for Wdl2 emulation
	WKDEPLOY
}
