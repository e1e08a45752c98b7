package com.dranotia.es.wfb.model;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLManager {

    /**
     * Parses the whole stream into a DOM document; the caller still closes the stream.
     */
    public Document loadXMLDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        // A new factory and builder on every call, with the JAXP defaults: not namespace aware and
        // not validating.
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Malformed XML surfaces as SAXException, and a failed read as IOException.
        return builder.parse(in);
    }

}
