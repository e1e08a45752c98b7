package com.dranotia.es.wfb;

import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.properties.DescriptorFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the WFB configuration document and places the configured images and
 * property descriptor definitions into their shared stores.
 * 
 */
public class ConfigHandler extends DefaultHandler {

    /** {@inheritDoc} */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        // Element names are matched on the local name, case-insensitively, so the parser must be
        // namespace-aware or localName may be empty. The three checks are independent, and an
        // element matching none is ignored.
        if (localName.equalsIgnoreCase("image")) {
            addImage(attributes);
        }
        // This must come before any propertyType element, since addDescriptor uses the no-argument
        // getInstance that relies on the factory created here.
        if (localName.equalsIgnoreCase("propertyTypes")) {
            createDescriptorFactory(attributes);
        }
        if (localName.equalsIgnoreCase("propertyType")) {
            addDescriptor(attributes);
        }
    }

    /**
     * Creates a new DescriptorFactory configured from the given config XML
     * attributes.
     * 
     * @param attributes
     *            The XML attributes to use for configuration.
     */
    private void createDescriptorFactory(Attributes attributes) {
        // A missing attribute gives null, which is passed on unchanged.
        String basePackage = attributes.getValue("basePackage");

        // The returned factory is discarded; the call is made only so the instance exists for
        // later propertyType elements.
        DescriptorFactory.getInstance(basePackage);
    }

    /**
     * Adds a new descriptor definition to the DescriptorFactory from the given
     * XML attributes.
     * 
     * @param attributes
     *            The XML attributes to use for configuration.
     */
    private void addDescriptor(Attributes attributes) {
        String propertyType = attributes.getValue("name");
        String descriptor = attributes.getValue("descriptor");

        // Both values may be null when the attributes are absent; they are passed through without
        // checks.
        DescriptorFactory.getInstance().addDescriptorDefinition(propertyType, descriptor);
    }

    /**
     * Adds a new image to the shared ImageStore from the supplied XML
     * attributes.
     * 
     * @param attributes
     *            The XML attributes to use for configuration.
     */
    private void addImage(Attributes attributes) {
        // The image is registered under its registryKey, not under any "name" attribute.
        String name = attributes.getValue("registryKey");
        String filename = attributes.getValue("filename");

        ImageStore.getInstance().addImage(name, filename);
    }

}
