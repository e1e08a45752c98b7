package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.ConfigHandler;
import com.dranotia.es.wfb.SchemaLoader;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Loads the application's configuration files
 */
public class Configuration
{
    /**
     * SAX handler that registers image entries with the image store
     */
    class ConfigXmlHandler extends DefaultHandler
    {
        /**
         * Obtains the ImageStore singleton
         */
        public ConfigXmlHandler()
        {
        	_imageStore = ImageStore.getInstance();
        }
        
        /**
         * Adds an image resource to the image store
         *
         * @param attributes The XML attributes holding the registry key and file name
         */
        private void addImage (Attributes attributes)
        {
        	// Each image element needs registryKey and filename attributes. Missing ones reach the
        	// store as null.
        	String name = attributes.getValue("registryKey");
            String filename = attributes.getValue("filename");
            _imageStore.addImage( name, filename );
        }
        
        /**
         * Callback that executes based up the Element just discovered
         *
         * @param uri Unused
         * @param localName The Element discovered
         * @param qname Unused
         * @param attributes The XML attributes associated with the Element
         * @throws SAXException
         */
        @Override
        public void startElement( String uri, String localName, String qname, Attributes attributes )
            throws SAXException
        {
            // Matches the local name in any letter case, so both <image> and <Image> register an
            // image.
            if (localName.equalsIgnoreCase( "image" )) {
                addImage(attributes);
            }
        }
    }
    private ImageStore _imageStore = null;
    
    
    /**
     * Initializes the Configuration class by parsing every .xml file
     * in the config directory
     *
     * @throws Exception
     */
    public Configuration() throws Exception
    {
        // Parses every .xml file found under the config resource directory, in the order the
        // finder returns them.
        try {
        	String propDirPath = "config";
        	SpecFileFinder finder = new SpecFileFinder(".xml");
        	Vector<String> specFiles = finder.getSpecFiles(Configuration.class, propDirPath);
        	for (String fname : specFiles) {
                parseConfigFile(fname);
        	}
        }
        catch (FileNotFoundException e) {
			// I/O failures while locating files are only printed, so construction can finish with
			// nothing loaded. Parse errors propagate instead.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Calls the helper SAX classes to obtain the data associated with
     * the configuration file
     *
     * @throws Exception
     */
    private void parseConfigFile(String filename) throws Exception
    {
        BufferedInputStream is = null;
        is = new BufferedInputStream( Configuration.class.getClassLoader().getResourceAsStream(filename) );
            
        XMLReader xmlReader = null;
        try {
            // If no SAX reader can be created, the error is printed and xmlReader stays null.
            xmlReader = XMLReaderFactory.createXMLReader();
        }
        catch( SAXException e ) {
            e.printStackTrace();
        }
        synchronized( xmlReader ) {
            try {
            	ConfigHandler handler = new ConfigHandler();
                xmlReader.setContentHandler(handler);
                
                // The entity resolver lets referenced schemas and DTDs be resolved by SchemaLoader
                // while parsing.
                SchemaLoader dtdLoader = new SchemaLoader();
                xmlReader.setEntityResolver(dtdLoader);

                xmlReader.parse( new InputSource( is ) );
            }
            catch( Exception e ) {
                e.printStackTrace();
                // Rethrown after logging, so one bad configuration file stops the Configuration
                // constructor.
                throw( e );
            }
            finally {
                // Called while still holding the reader's monitor, as notifyAll requires.
                xmlReader.notifyAll();
            }
        }
    }
}
