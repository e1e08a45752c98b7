/*
 * Supplies Castor with the XML type name, namespace and Java class for MetaPlatformType. The
 * getters return the constructor's values, and getValidator returns this descriptor.
 */
package com.dranotia.es.wfb.generated.types.descriptors;

/**
 * Class MetaPlatformTypeDescriptor.
 */
@SuppressWarnings("unused")
public class MetaPlatformTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String _nsPrefix;

    private String _nsURI;

    private String _xmlName;

    private boolean _elementDefinition;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    /**
     * The namespace matches the other Meta descriptors. false makes isElementDefinition report
     * false, and nothing assigns the prefix or identity, so both remain null.
     */
    public MetaPlatformTypeDescriptor() {
        _nsURI = "http://www.dranotia.com/soco";
        _xmlName = "MetaPlatformType";
        _elementDefinition = false;
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    /**
     * Ties this descriptor to the MetaPlatformType enum.
     */
    public Class getJavaClass() {
        return com.dranotia.es.wfb.generated.types.MetaPlatformType.class;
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
