/*
 * Gives Castor the mapping metadata for MetaMobileNetworkRestriction: the Java class it maps to,
 * the XML type name and namespace, and itself as validator, all read back through plain getters.
 */
package com.dranotia.es.wfb.generated.types.descriptors;

/**
 * Class MetaMobileNetworkRestrictionDescriptor.
 */
@SuppressWarnings("unused")
public class MetaMobileNetworkRestrictionDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String _nsPrefix;

    private String _nsURI;

    private String _xmlName;

    private boolean _elementDefinition;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    /**
     * Only the namespace URI, XML name and element flag get values here; the prefix and identity
     * stay null for the lifetime of the object.
     */
    public MetaMobileNetworkRestrictionDescriptor() {
        _nsURI = "http://www.dranotia.com/soco";
        _xmlName = "MetaMobileNetworkRestriction";
        _elementDefinition = false;
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    public Class getJavaClass() {
        return com.dranotia.es.wfb.generated.types.MetaMobileNetworkRestriction.class;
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
