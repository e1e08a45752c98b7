/*
 * Registers SupportedVariableIntent with Castor by exposing its Java class, XML type name and
 * namespace through getters. It uses the same shorter namespace URI as
 * SupportedPlatformsTypeDescriptor, and the descriptor also acts as its own validator.
 */
package com.dranotia.es.wfb.generated.types.descriptors;

/**
 * Class SupportedVariableIntentDescriptor.
 */
@SuppressWarnings("unused")
public class SupportedVariableIntentDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String _nsPrefix;

    private String _nsURI;

    private String _xmlName;

    private boolean _elementDefinition;

    /** Field identity. */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    /**
     * Only these three fields are set; prefix and identity stay null, so getNameSpacePrefix and
     * getIdentity return null.
     */
    public SupportedVariableIntentDescriptor() {
        _nsURI = "http://www.dranotia.com";
        _xmlName = "SupportedVariableIntent";
        _elementDefinition = false;
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    public Class getJavaClass() {
        return com.dranotia.es.wfb.generated.types.SupportedVariableIntent.class;
    }

    public String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public String getNameSpaceURI() {
        return _nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Returns the type name set in the constructor, which matches the enum's simple name.
     */
    public String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return _elementDefinition;
    }

}
