package com.dranotia.es.wfb.model.prerequisites;

import com.dranotia.es.wfb.SchemaLoader;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class is a model factory that constructs DeviceInfo objects from
 * the XML files found in the device_info resource directory. The XML
 * files are validated against their XML schema while parsing.
 */
public class DeviceInfoFactory
{
    /**
     * SAX handler that collects features per device and stores each finished device in _devices
     * under its id.
     */
    public class DeviceInfoHandler implements ContentHandler
    {
        /**
         * A list of features of the current device, populated by the
         * prerequisites in a device info entry.
         */
        private Vector<DeviceFeature> _features = new Vector<DeviceFeature>( 32 );

        // A new DeviceInfo object is created for each device encountered.
        private String _deviceId = null;
        private String _deviceMsgId = null;

        // A new DeviceFeature is created for each prerequisite encountered
        private String _featureId = null;
        private String _supportLevel = null;

        //////////////////////////
        //
        // Event handlers - only those necessary to satisfy the XML parser design
        //
        //////////////////////////

        @Override
        public void characters( char[] ch, int start, int length )
        {
        }

        /**
         * Receives notification of the end of the document.
         */
        @Override
        public void endDocument() throws SAXException
        {
        }

        /**
         * Receives notification of the end of an XML element.
         */
        @Override
        public void endElement( String namespaceURI, String localName, String qName )
                throws SAXException
        {
            // Uses the latest id and support attributes; a prerequisite without a support
            // attribute passes null and makes DeviceFeature throw.
            if( localName.equalsIgnoreCase( "prerequisite" ))
            {
                DeviceFeature feature = new DeviceFeature( _featureId, _supportLevel );
                _features.add( feature );
            }
            else if( localName.equalsIgnoreCase( "device" ))
            {
                // A later device with the same id replaces the earlier one, and a null id makes
                // the Hashtable throw.
                DeviceInfo device = new DeviceInfo( _deviceId, _deviceMsgId, _features );
                _devices.put( _deviceId, device );
            }
        }

        @Override
        public void endPrefixMapping( String prefix ) throws SAXException
        {
        }

        @Override
        public void ignorableWhitespace( char[] ch, int start, int length )
        {
        }

        @Override
        public void processingInstruction( String target, String data ) throws SAXException
        {
        }

        /**
         * Receives object for locating the origin of SAX document events.
         */
        @Override
        public void setDocumentLocator( Locator locator )
        {
        }

        @Override
        public void skippedEntity( String name ) throws SAXException
        {
        }

        /**
         * Receives notification of the beginning of the document.
         */
        @Override
        public void startDocument()
        {
        }

        /**
         * Receives notification of the beginning of an XML element.
         * <p/>
         * &lt;prerequisite&gt; stores the feature id and support level of the
         * feature; &lt;device&gt; stores the device id and message id and starts
         * a new feature list.
         */
        @Override
        public void startElement( String namespaceURI, String localName, String qName,
                                  Attributes attributes ) throws SAXException
        {

            if( localName.equalsIgnoreCase( "prerequisite" ))
            {
                _featureId = attributes.getValue( "id" );
                _supportLevel = attributes.getValue( "support" );
            }
            if( localName.equalsIgnoreCase( "device" ))
            {
                _deviceId = attributes.getValue( "id" );
                _deviceMsgId = attributes.getValue( "msgId" );

                // Clear out the feature list as the scan proceeds from device to device
                _features = new Vector<DeviceFeature>();
            }
        }

        @Override
        public void startPrefixMapping( String prefix, String uri ) throws SAXException
        {
        }
    }

    /**
     * Messages are logged under the handler's class.
     */
    private WBLogger
            _logger =
            WBLogger.getInstance( DeviceInfoHandler.class );

    /**
     * Lazily created without synchronization, so concurrent first calls can build two instances
     * and load the files twice.
     */
    private static DeviceInfoFactory _instance = null;

    /**
     * Shared across all files, so a device id in a later file replaces an earlier one.
     */
    protected Hashtable<String, DeviceInfo> _devices = new Hashtable<String, DeviceInfo>();

    // Singleton
    private DeviceInfoFactory()
    {
        // Load every XML spec file found in the device_info directory.
        String propDirPath = "device_info";
        SpecFileFinder finder = new SpecFileFinder( ".xml" );

        Vector<String> specFiles;
        specFiles = finder.getSpecFiles( DeviceInfoFactory.class, propDirPath );
        for( String fname : specFiles )
        {
            loadDeviceInfoFile( fname );
        }
    }

    /**
     * The singleton instance of this class.
     *
     * @return The singleton instance of this class.
     */
    public static DeviceInfoFactory getInstance()
    {
        // The first call loads every device_info file, so it can be slow.
        if( null == _instance )
        {
            _instance = new DeviceInfoFactory();
        }
        return _instance;
    }

    /**
     * Performs the work of loading an individual file. Called for all such files found by the
     * spec file finder.
     *
     * @param filename The name of the XML resource file to process
     */
    private void loadDeviceInfoFile( String filename )
    {
        // A missing resource is only logged at debug level, and the device is left out.
        BufferedInputStream is = null;
        XMLReader xmlReader = null;
        InputStream resourceStream = DeviceInfoFactory.class.getClassLoader()
                .getResourceAsStream( filename );
        if( null == resourceStream )
        {
            _logger.debug( "Device Info resource not found: " + filename );

            return;
        }

        is = new BufferedInputStream( resourceStream );

        // If reader setup fails, xmlReader may still be null and the parse below throws, which is
        // then caught and printed.
        try
        {
            // Turn on validation logic in the reader
            String validationFeature = "http://xml.org/sax/features/validation";
            String schemaFeature = "http://apache.org/xml/features/validation/schema";

            xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setFeature( validationFeature, true );
            // Schema validation means a file that breaks the schema stops parsing at the error,
            // but devices finished before it stay loaded.
            xmlReader.setFeature( schemaFeature, true );
            xmlReader.setContentHandler( new DeviceInfoHandler() );

            // Do not resolve external entities
            xmlReader.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            xmlReader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        }
        catch( SAXException e1 )
        {
            e1.printStackTrace();
        }

        try
        {
            InputSource inputSource = new InputSource( is );
            // The encoding is fixed to UTF-8 whatever the XML declaration says.
            inputSource.setEncoding( "utf-8" ); // UTF-8 for i18n
            _logger.debug( "DeviceInfoFactory parsing XML file " + filename );

            SchemaLoader xsdLoader = new SchemaLoader();
            // Schema lookups go through SchemaLoader rather than the network.
            xmlReader.setEntityResolver( xsdLoader );

            xmlReader.parse( inputSource );
        }
        catch( Exception e )
        {
            // Parse errors are printed, not thrown, so one bad file does not stop the others from
            // loading.
            e.printStackTrace();
        }
    }

    /**
     * Returns a list of the ids of all loaded devices.
     *
     * @return A list of the ids of all loaded devices.
     */
    public List<String> getAllDevices()
    {
        // Hashtable key order is unspecified, so the order of ids varies.
        Vector<String> deviceIds = new Vector<String>( _devices.size() );
        Enumeration<String> e = _devices.keys();
        while( e.hasMoreElements() )
        {
            deviceIds.add( e.nextElement() );
        }

        return deviceIds;
    }

    /**
     * Returns null for an unknown id.
     */
    public DeviceInfo getDevice( String id )
    {
        return _devices.get( id );
    }

}
