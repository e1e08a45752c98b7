/*
 * Tells Castor how SupportedPlatformsType is named in XML and which Java class it maps to. It uses
 * a namespace URI shorter than the one the Meta descriptors use, and getValidator returns the
 * descriptor itself.
 */
package com.dranotia.es.wfb.generated.types.descriptors;

/**
 * Class SupportedPlatformsTypeDescriptor.
 */
@SuppressWarnings("unused")
public class SupportedPlatformsTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String _nsPrefix;

    private String _nsURI;

    private String _xmlName;

    private boolean _elementDefinition;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    /**
     * Assigns the namespace, XML name and element flag. _nsPrefix and _identity keep their default
     * null, which getNameSpacePrefix and getIdentity return.
     */
    public SupportedPlatformsTypeDescriptor() {
        _nsURI = "http://www.dranotia.com";
        _xmlName = "SupportedPlatformsType";
        _elementDefinition = false;
    }

    /**
     * No access mode is provided; callers receive null.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    public Class getJavaClass() {
        return com.dranotia.es.wfb.generated.types.SupportedPlatformsType.class;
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

    public String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return _elementDefinition;
    }

}
