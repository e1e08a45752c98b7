/*
 * Carries one task type id as a string, which stays null until setId is called, and reads or
 * writes itself as XML through Castor.
 */
package com.dranotia.es.wfb.generated;

/**
 * One subtask type, by task type id.
 */
public class Validsubtask implements java.io.Serializable {

    private java.lang.String _id;


    public Validsubtask() {
        super();
    }

    public java.lang.String getId() {
        return this._id;
    }

    public boolean isValid() {
        try {
            // Any ValidationException becomes false, so a caller that needs the reason must call
            // validate directly.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public static com.dranotia.es.wfb.generated.Validsubtask unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing Validsubtask.class tells Castor which type to build from the reader, which is
        // what makes the cast hold.
        return (com.dranotia.es.wfb.generated.Validsubtask) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Validsubtask.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call keeps no validation state between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
