/*
 * Binds one variable element: all its data comes from VariableType, and the methods here let
 * Castor marshal, unmarshal and validate it as a Variable.
 */
package com.dranotia.es.wfb.generated;

/**
 * Element class for one variable; it adds no fields to VariableType, and its own unmarshal and
 * validate bind to this subclass.
 */
public class Variable extends com.dranotia.es.wfb.generated.VariableType
implements java.io.Serializable {

    public Variable() {
        super();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Failure is reported as false instead of an exception; call validate to see the
            // reason.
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

    public static com.dranotia.es.wfb.generated.Variable unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Naming Variable.class makes Castor build a Variable rather than a bare VariableType, and
        // the cast relies on that.
        return (com.dranotia.es.wfb.generated.Variable) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Variable.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Each call starts a new Validator, so nothing carries over from one check to the next.
        validator.validate(this);
    }

}
