/*
 * Keeps the Validsubtask entries of one task in insertion order, with indexed, whole-array and
 * count access, and moves itself to and from XML through Castor. Validation runs a fresh Castor
 * Validator each time, and isValid reports that result as a boolean.
 */
package com.dranotia.es.wfb.generated;

/**
 * Ordered list of the subtask types a task accepts.
 */
public class Validsubtasklist implements java.io.Serializable {

    /**
     * Created empty in the constructor and only cleared or added to afterwards, so it is never
     * null.
     */
    private java.util.List<com.dranotia.es.wfb.generated.Validsubtask> _validsubtaskList;


    public Validsubtasklist() {
        super();
        this._validsubtaskList = new java.util.ArrayList<>();
    }

    public void addValidsubtask(final com.dranotia.es.wfb.generated.Validsubtask vValidsubtask)
    throws java.lang.IndexOutOfBoundsException {
        this._validsubtaskList.add(vValidsubtask);
    }

    public void addValidsubtask(final int index, final com.dranotia.es.wfb.generated.Validsubtask vValidsubtask)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the current size appends at the end; an index below 0 or above the
        // size throws IndexOutOfBoundsException.
        this._validsubtaskList.add(index, vValidsubtask);
    }

    public com.dranotia.es.wfb.generated.Validsubtask getValidsubtask(final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._validsubtaskList.size())) {
            // With two entries, index 2 fails and the message reports [0..1]; on an empty list
            // every index fails and the range reads [0..-1].
            throw new IndexOutOfBoundsException("getValidsubtask: Index value '" + index + "' not in range [0.." + (this._validsubtaskList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.Validsubtask) this._validsubtaskList.get(index);
    }

    public com.dranotia.es.wfb.generated.Validsubtask[] getValidsubtask() {
        final com.dranotia.es.wfb.generated.Validsubtask[] array = new com.dranotia.es.wfb.generated.Validsubtask[0];
        // The zero-length array only fixes the element type: toArray returns a new array sized to
        // the list, empty when the list is empty.
        return (com.dranotia.es.wfb.generated.Validsubtask[]) this._validsubtaskList.toArray(array);
    }

    public int getValidsubtaskCount() {
        // Gives the bound for getValidsubtask(int): valid indexes run from 0 to this count minus
        // one.
        return this._validsubtaskList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // The exception is swallowed, so only validate tells why the list failed.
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

    public void setValidsubtask(final com.dranotia.es.wfb.generated.Validsubtask[] vValidsubtaskArray) {
        // The old entries are dropped before copying, so the list ends up holding exactly the
        // given array in its order; a null array throws on its length after the clear, leaving the
        // list empty.
        this._validsubtaskList.clear();
        for (int i = 0; i < vValidsubtaskArray.length; i++) {
            this._validsubtaskList.add(vValidsubtaskArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.Validsubtasklist unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Validsubtasklist) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Validsubtasklist.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
