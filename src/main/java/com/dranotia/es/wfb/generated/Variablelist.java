/*
 * Adds no state to VariablelistType; it repeats validation and XML conversion so that unmarshal
 * builds and returns a Variablelist rather than its parent type.
 */
package com.dranotia.es.wfb.generated;

public class Variablelist extends com.dranotia.es.wfb.generated.VariablelistType
implements java.io.Serializable {

    public Variablelist() {
        super();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Any ValidationException from validate becomes false rather than being passed on.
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

    public static com.dranotia.es.wfb.generated.Variablelist unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object; the class argument
        // tells Castor which type to build from the reader.
        return (com.dranotia.es.wfb.generated.Variablelist) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Variablelist.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
