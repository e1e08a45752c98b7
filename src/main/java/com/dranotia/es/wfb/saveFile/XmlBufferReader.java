package com.dranotia.es.wfb.saveFile;

import java.io.ByteArrayInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pull reader over an XML document held in memory. It moves from element tag to element tag,
 * start and end tags alike, and skips text and comments.
 */
public class XmlBufferReader {

	public XmlBufferReader(byte[] xml) throws XMLStreamException {
		_reader = XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(xml));
		// The reader starts on START_DOCUMENT, which is not a tag, so the first
		// requireStartElement moves to the root element.
		_event = _reader.getEventType();
	}

	/**
	 * Moves to the first element if no element has been reached yet, then checks that the reader
	 * is on the start tag of the named element. It does not move past that tag.
	 */
	public void requireStartElement(String name) throws XMLStreamException {
		// At the end of the document it does not move, and the check below throws with "found
		// null".
		if (!isOnTag() && _event != XMLStreamConstants.END_DOCUMENT) {
			nextElement();
		}
		if (_event != XMLStreamConstants.START_ELEMENT || !name.equals(_reader.getLocalName())) {
			throw new XMLStreamException("Expected start of element " + name + " but found "
					+ getCurrentElement(), _reader.getLocation());
		}
	}

	/**
	 * Moves to the next start or end tag. At the end of the document there is no current element.
	 */
	public void nextElement() throws XMLStreamException {
		while (_reader.hasNext()) {
			_event = _reader.next();
			if (isOnTag()) {
				return;
			}
		}
		// Set explicitly because the loop may not run at all when the reader is already at the
		// end.
		_event = XMLStreamConstants.END_DOCUMENT;
	}

	/**
	 * @return the name of the current start or end tag, or null at the end of the document
	 */
	public String getCurrentElement() {
		return isOnTag() ? _reader.getLocalName() : null;
	}

	/**
	 * On the start tag of the named element, skips to its end tag, past any nested elements. On
	 * the end tag of that element it does nothing, so it may be called twice.
	 */
	public void finishElement(String name) throws XMLStreamException {
		if (_event == XMLStreamConstants.END_ELEMENT && name.equals(_reader.getLocalName())) {
			return;
		}
		requireStartElement(name);
		// Counts open elements. For <a><b/></a>: start a 1, start b 2, end b 1, end a 0. It stops
		// on a's end tag, since StAX reports <b/> as a start and an end.
		int depth = 1;
		while (depth > 0) {
			nextElement();
			if (_event == XMLStreamConstants.START_ELEMENT) {
				depth++;
			} else if (_event == XMLStreamConstants.END_ELEMENT) {
				depth--;
			} else {
				// Reached only at the end of the document, because nextElement stops only on tags
				// or there.
				throw new XMLStreamException("Element " + name + " is not closed");
			}
		}
	}

	/**
	 * @return the number of attributes of the current start tag
	 */
	public int getAttributeCount() {
		// Valid only on a start tag; StAX throws IllegalStateException on any other event.
		return _reader.getAttributeCount();
	}

	/**
	 * @return a new pair holding the local name and raw value of the attribute
	 */
	public NameValuePair getAttribute(int index) {
		NameValuePair pair = new NameValuePair();
		pair.name = _reader.getAttributeLocalName(index);
		pair.value = _reader.getAttributeValue(index);
		return pair;
	}

	private boolean isOnTag() {
		return _event == XMLStreamConstants.START_ELEMENT || _event == XMLStreamConstants.END_ELEMENT;
	}

	private final XMLStreamReader _reader;

	private int _event;
}
