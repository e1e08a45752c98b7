/*
 * Holds one zip resource file: its entry name, owning task and property ids, and raw bytes.
 */
package com.dranotia.es.wfb.saveFile;

public class SaveFileEntry {

	public SaveFileEntry(String taskIdIn, String propertyIdIn, String name, byte[] data) {
		taskId = taskIdIn;
		propertyId = propertyIdIn;
		zipName = name;
		contents = data;
	}

	public String zipName;
	public String taskId;
	public String propertyId;
	public byte[] contents;
};
