/*
 * Bean with one node name string that Castor reads from XML through the static unmarshal and
 * writes through either marshal overload; validate runs Castor's Validator and isValid reports the
 * outcome as a boolean.
 */
package com.dranotia.es.wfb.generated;

/**
 * One export node name.
 */
public class Subtasknode implements java.io.Serializable {

    /**
     * Null until setNode is called; no other method in the class changes it.
     */
    private java.lang.String _node;


    public Subtasknode() {
        super();
    }

    public java.lang.String getNode() {
        return this._node;
    }

    public boolean isValid() {
        try {
            // Catches only ValidationException; the message that explains the failure is dropped
            // here.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Unlike the Writer form, this overload also declares IOException, which callers must handle.
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setNode(final java.lang.String node) {
        this._node = node;
    }

    public static com.dranotia.es.wfb.generated.Subtasknode unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Subtasknode) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Subtasknode.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
