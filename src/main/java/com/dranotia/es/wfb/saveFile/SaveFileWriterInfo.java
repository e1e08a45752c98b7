/*
 * Carries what one save-file write needs: the mode, the raw output stream receiving the zip, and a
 * growing list of resource entries that SaveFileCreator writes into the zip after script.xml.
 */
package com.dranotia.es.wfb.saveFile;

import com.google.common.collect.Lists;

import java.io.OutputStream;
import java.util.List;

public class SaveFileWriterInfo {

	public SaveFileWriterInfo(SaveFileMode mode, OutputStream rawOut) {
		_mode = mode;
		_rawOut = rawOut;
	}

	public void addZipFileEntry(SaveFileEntry entry) {
		_zipFiles.add(entry);
	}

	/**
	 * Returns the internal list itself, not a copy, so additions made through it land in this
	 * object.
	 */
	public List<SaveFileEntry> getZipFiles() {
		return _zipFiles;
	}

	public SaveFileMode getMode() {
		return _mode;
	}

	public OutputStream getRawOut() {
		return _rawOut;
	}
	// List to store the zip entry objects
	private final List<SaveFileEntry> _zipFiles = Lists.newArrayList();

	private final SaveFileMode _mode;

	public XmlBufferWriter xmlwriter;

	private final OutputStream _rawOut;

	public boolean wdl2mode = false;
}
