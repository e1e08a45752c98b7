/*
 * Describes the MetaConditionalExpressionType enum to the Castor XML framework, which calls the
 * getters to learn its Java class, XML name and namespace. getValidator hands back the descriptor
 * itself as the type validator.
 */
package com.dranotia.es.wfb.generated.types.descriptors;

/**
 * Class MetaConditionalExpressionTypeDescriptor.
 */
@SuppressWarnings("unused")
public class MetaConditionalExpressionTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private String _nsPrefix;

    private String _nsURI;

    private String _xmlName;

    private boolean _elementDefinition;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    /**
     * Sets the namespace and XML name and marks the type as not an element definition. _nsPrefix
     * and _identity are never assigned, so their getters return null, as getAccessMode does.
     */
    public MetaConditionalExpressionTypeDescriptor() {
        _nsURI = "http://www.dranotia.com/soco";
        _xmlName = "MetaConditionalExpressionType";
        _elementDefinition = false;
    }

    /**
     * Returns null rather than a mode object.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    public Class getJavaClass() {
        return com.dranotia.es.wfb.generated.types.MetaConditionalExpressionType.class;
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
