/*
 * Binds a variable group element: its data lives in VariableGroupType, and the methods here let
 * Castor marshal, unmarshal and validate it as a VariableGroup.
 */
package com.dranotia.es.wfb.generated;

/**
 * Element class for a variable group; it adds no fields to VariableGroupType, and its own unmarshal
 * and validate bind to this subclass.
 */
public class VariableGroup extends com.dranotia.es.wfb.generated.VariableGroupType
implements java.io.Serializable {

    public VariableGroup() {
        super();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Only the outcome is kept; the ValidationException and its message are discarded.
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public static com.dranotia.es.wfb.generated.VariableGroup unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // VariableGroup.class tells Castor which type to create from the reader, so the returned
        // object is a VariableGroup and the cast holds.
        return (com.dranotia.es.wfb.generated.VariableGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.VariableGroup.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call keeps each check independent of earlier ones.
        validator.validate(this);
    }

}
