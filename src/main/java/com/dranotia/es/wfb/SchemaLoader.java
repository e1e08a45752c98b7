package com.dranotia.es.wfb;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class is used to help parse the WFB configuration file.
 * 
 * The schema resolver allows a proxy to provide a local resource instead of
 * looking for a remote resource or DTD.
 * 
 */
public class SchemaLoader implements EntityResolver {

    /**
     * {@inheritDoc}
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException,
            IOException {

        // For file references that can't be read from the local filesystem,
        // the resource of the same name on the classpath is used instead.
        InputSource inputSrc = null;

        // Only file: URIs get the classpath fallback; every other system id is handed back to the
        // parser to fetch as given.
        if (systemId.startsWith("file:")) {

            File f = null;
            try {
                f = new File(new URI(systemId));
            }
            catch (URISyntaxException exc) {
            }

            boolean fileReadable = false;
            if (null == f) {
                // A file: id that is not a valid URI makes the parser use its default resolution.
                return null;
            }

            fileReadable = f.canRead();
            if (fileReadable) {

                // assume the correct DTD is there, so use it
                return new InputSource(systemId);
            }
            else {

                // Only the last path segment is used, so the classpath resource must sit at the
                // root under the same file name.
                String basename = f.getName();
                BufferedInputStream bis = null;
                // If no such resource exists, getResourceAsStream returns null and the failure
                // shows up only when the parser reads the stream.
                bis = new BufferedInputStream(SchemaLoader.class.getClassLoader()
                        .getResourceAsStream(basename));

                inputSrc = new InputSource(bis);
            }
        }
        else {
            inputSrc = new InputSource(systemId);
        }

        return inputSrc;
    }

}
