package com.dranotia.es.wfb.model.prerequisites;

import com.dranotia.es.wfb.SchemaLoader;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.SpecFileFinder;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Singleton registry of prerequisite templates, read once from every .xml spec file under
 * "prerequisites" on the class path, keyed by id.
 */
public class PrerequisiteFactory 
{
	/**
	 * SAX handler that records one PrerequisiteBuilder per prerequisite element; the fields below
	 * hold only the element currently open.
	 */
	public class PrerequisiteHandler implements ContentHandler 
	{
		private AttributeSet<Prerequisite.Attrs> _attributes; 
		
		// -- These fields hold the data of the currently parsed prerequisite element
		private String _categoryId = null; 
		private String _id = null; 
		private String _msgId = null; 
		private String _helpMsgId = null;
		
		public void characters(char[] text, int start, int length) {}

		public void endDocument() throws SAXException 
		{
		}

		public void endElement(String namespaceURI, String localName, String qName) throws SAXException 
		{
			if ( localName.equalsIgnoreCase("prerequisite") ) 
			{
				// Builds from the values captured at the matching start tag, so a nested
				// prerequisite would overwrite them before this end tag runs.
				PrerequisiteBuilder newPrereq = new PrerequisiteBuilder(_id, _categoryId, _helpMsgId, _msgId, _attributes);
				// The first definition of an id wins, across all files in load order; later
				// duplicates are only logged.
				if (_prerequisites.get(_id) == null) {
					_prerequisites.put(_id, newPrereq);
				}
				else {
					_logger.warn("Prerequisite "+_id+" already defined!");
				}
			}
		}

		public void endPrefixMapping(String prefix) throws SAXException 
		{
		}

		public void ignorableWhitespace(char[] ch, int start, int length) {}

		public void processingInstruction(String target, String data) throws SAXException 
		{
			
		}

		public void setDocumentLocator(Locator locator) 
		{

		}

		public void skippedEntity(String name) throws SAXException 
		{

		}

		public void startDocument() 
		{
			
		}

		public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException 
		{
			// Element names match case-insensitively, and only local names count, so any namespace
			// prefix is ignored.
			if ( localName.equalsIgnoreCase("prerequisite") ) 
			{
				_categoryId = attributes.getValue("categoryId");
				_id = attributes.getValue("id");
				_helpMsgId = attributes.getValue("helpMsgId");
				_msgId = attributes.getValue("msgId");
				// initially,  attributes are all at their default value
				_attributes = new AttributeSet<Prerequisite.Attrs>(Prerequisite.Attrs.values());
				
				// except for those which are overriden
				String attrStr = attributes.getValue("doNotExport");
				// Only doNotExport is read; any value other than "true" (ignoring case) parses to
				// false.
				if ( null != attrStr ) 
				{
					// @TODO set other attributes. for now, only this one is handled
					boolean doNotExport = Boolean.parseBoolean(attrStr);
					_attributes.setAttribute(Prerequisite.Attrs.DO_NOT_EXPORT, doNotExport);
				}
			}
		}

		public void startPrefixMapping(String prefix, String uri) throws SAXException 
		{

		}
	}
	
	/**
	 * Created lazily without synchronization, so the first call must not race with another thread.
	 */
	private static PrerequisiteFactory _instance = null;
	
	// -- All prerequisites loaded from files are stored here
	protected Hashtable<String, PrerequisiteBuilder> _prerequisites;
	
	private WBLogger _logger = WBLogger.getInstance(PrerequisiteFactory.class);
	
	private PrerequisiteFactory()
	{
		// Load every prerequisite spec file found in the prerequisites directory.
		_prerequisites = new Hashtable<String, PrerequisiteBuilder>(32);
		String propDirPath = "prerequisites";
		SpecFileFinder finder = new SpecFileFinder(".xml");
		Vector<String> specFiles = finder.getSpecFiles(PrerequisiteFactory.class, propDirPath);
		for (String fname : specFiles) {
			loadPrerequisiteFile(fname);
		}
	}
	
	/**
	 * Load a single prerequisite file from the class path.
	 *
	 * @param filename the resource name of an .xml prerequisite file
	 */
	private void loadPrerequisiteFile(String filename)
	{		
		BufferedInputStream is = null;
		XMLReader xmlReader = null;
		
		// The file name is resolved through the class loader, so it must be a resource path, not a
		// file system path.
		InputStream resourceStream = PrerequisiteFactory.class.getClassLoader().getResourceAsStream(filename);
		if (null == resourceStream) {
			_logger.warn("Prerequisite resource not found: " + filename);
			return;
		}
		is = new BufferedInputStream(resourceStream);
							
		// Schema validation needs a parser that supports the Apache schema feature; if it is
		// unsupported, xmlReader may stay null and the parse below then fails inside its catch.
		try 
		{
			String validationFeature = "http://xml.org/sax/features/validation";
			String schemaFeature = "http://apache.org/xml/features/validation/schema";
			xmlReader = XMLReaderFactory.createXMLReader();
			xmlReader.setFeature(validationFeature, true);
			xmlReader.setFeature(schemaFeature, true);
			xmlReader.setContentHandler(new PrerequisiteHandler());	
		} 
		catch (SAXException e1) 
		{
			e1.printStackTrace();
		}
		 
		// Any parse or validation error is only printed; elements handled before the error stay
		// registered.
		try 
		{
			InputSource inputSource = new InputSource(is);
			inputSource.setEncoding("utf-8");
			_logger.debug("PrerequisiteFactory parsing XML file "+filename);
			// @TODO Need to set our schema handler to handle the XSD errors.
			SchemaLoader xsdLoader = new SchemaLoader();
			// The resolver supplies the referenced XSD so validation does not depend on fetching
			// it elsewhere.
			xmlReader.setEntityResolver(xsdLoader);
			xmlReader.parse(inputSource);
		} 
		catch (Exception e) { 
			e.printStackTrace();
		}
	}
		
	/**
	 * If no PrerequisiteFactory has yet been instantiated creates a new one, returns the first one created otherwise.
	 * @return the single instance of PrerequisiteFactory for this run of the application.
	 */
	public static PrerequisiteFactory getInstance()
	{
		if ( null == _instance ) 
		{
			_instance = new PrerequisiteFactory();
		}
		return _instance;
	}
	
	/**
	 * Returns null when the task is null or the id was never loaded; callers must check for it.
	 */
	public Prerequisite createTaskPrerequisite(String id, Task sourceTask) 
	{
		if (null == sourceTask) { return null; }
		PrerequisiteBuilder base = _prerequisites.get(id);
		if (null == base) { 
			return null; 
		}
		
		return new CorePrerequisite(base, sourceTask);
	}
	
	/**
	 * Only the value is required; the property may be null, as in
	 * AbstractPropertyValue.addPrerequisite.
	 */
	public Prerequisite createPropertyValuePrerequisite(String id, Property sourceProperty, PropertyValue sourceValue) 
	{
		if (null == sourceValue) { return null; }
		PrerequisiteBuilder base = _prerequisites.get(id);
		if (null == base) { 
			return null; 
		}
		
		return new CorePrerequisite(base, sourceProperty, sourceValue);
	}
}
