package com.dranotia.es.wfb.saveFile;

import java.io.ByteArrayOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes an XML document into memory. The XML declaration is written on construction, and the
 * bytes (UTF-8) are read with getOutputBytes once finish has been called.
 */
public class XmlBufferWriter {

	public XmlBufferWriter() {
		try {
			// The stream encoding must match the one declared next, or the bytes would not match
			// the declaration.
			_writer = XMLOutputFactory.newInstance().createXMLStreamWriter(_out, "UTF-8");
			_writer.writeStartDocument("UTF-8", "1.0");
		} catch (XMLStreamException e) {
			// Writing to memory cannot fail, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	public void newline() throws XMLStreamException {
		// The newline is written as text content, so it becomes part of the document.
		_writer.writeCharacters("\n");
	}

	public void startElement(String name) throws XMLStreamException {
		_writer.writeStartElement(name);
	}

	/**
	 * Attributes may be added until the next element, text or newline is written.
	 */
	public void emptyElement(String name) throws XMLStreamException {
		// Needs no endElement; the element is closed as soon as something else is written.
		_writer.writeEmptyElement(name);
	}

	/**
	 * Adds an attribute to the element that was started or emptied last.
	 */
	public void attribute(String name, String value) throws XMLStreamException {
		_writer.writeAttribute(name, value);
	}

	/**
	 * Closes the innermost open element; the name is only for the reader of the calling code.
	 */
	public void endElement(String name) throws XMLStreamException {
		// The name is not checked, so a mismatch goes unnoticed.
		_writer.writeEndElement();
	}

	public void writeCharacters(String text) throws XMLStreamException {
		_writer.writeCharacters(text);
	}

	/**
	 * Closes any open elements and the document.
	 * 
	 * @return false if the document could not be completed
	 */
	public boolean finish() {
		try {
			// Also closes any elements still open.
			_writer.writeEndDocument();
			_writer.flush();
			// XMLStreamWriter.close leaves the underlying stream open, and the byte buffer stays
			// readable.
			_writer.close();
		} catch (XMLStreamException e) {
			return false;
		}
		return true;
	}

	public byte[] getOutputBytes() {
		// Before finish the bytes may be incomplete, since the writer may still buffer output.
		return _out.toByteArray();
	}

	private final ByteArrayOutputStream _out = new ByteArrayOutputStream();

	private final XMLStreamWriter _writer;
}
