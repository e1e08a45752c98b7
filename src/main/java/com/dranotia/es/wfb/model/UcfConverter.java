/*
 * Parses an XML document from the stream and copies the text of its barcodeService node into a
 * temporary file. It returns that file, which is deleted when the JVM exits.
 */
package com.dranotia.es.wfb.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class UcfConverter {
	
	public static File toUcfFile(FileInputStream soco) throws ParserConfigurationException, SAXException, IOException{
		XMLManager xmlManager = new XMLManager();
		Document xmlDoc = xmlManager.loadXMLDocument(soco);
		// Reached only after a successful parse; if loading throws, the stream is not closed here.
		Utility.closeStream(soco);
		String barcodeServiceData = NodeDataRetriever.getStringNodeData("barcodeService", xmlDoc);	
		File socoConvertedFile = File.createTempFile("socoConverted", "ucf");
		socoConvertedFile.deleteOnExit();
		FileUtils.writeStringToFile(socoConvertedFile, barcodeServiceData);
		System.out.println("converted file [" + socoConvertedFile + "]");
		return socoConvertedFile;		
	}

}
