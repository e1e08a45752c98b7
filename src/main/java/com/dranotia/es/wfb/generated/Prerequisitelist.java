/*
 * Holds the prerequisites in one ArrayList that the constructor creates and that stays in place
 * for the object's life. Entries are appended or inserted, setPrerequisite replaces the contents,
 * and reads go by index or through an array copy. The class moves to and from XML with Castor
 * through unmarshal and the two marshal overloads, and validate or isValid check it with Castor's
 * Validator.
 */
package com.dranotia.es.wfb.generated;

/**
 * Ordered list of the prerequisites a task declares.
 */
public class Prerequisitelist implements java.io.Serializable {

    /**
     * Never reassigned after the constructor, so it is never null; callers reach only copies or
     * single elements, never the list itself.
     */
    private java.util.List<com.dranotia.es.wfb.generated.Prerequisite> _prerequisiteList;


    public Prerequisitelist() {
        super();
        this._prerequisiteList = new java.util.ArrayList<>();
    }

    public void addPrerequisite(final com.dranotia.es.wfb.generated.Prerequisite vPrerequisite)
    throws java.lang.IndexOutOfBoundsException {
        this._prerequisiteList.add(vPrerequisite);
    }

    public void addPrerequisite(final int index, final com.dranotia.es.wfb.generated.Prerequisite vPrerequisite)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive; with 2 entries, index 2 appends and index 3
        // throws IndexOutOfBoundsException.
        this._prerequisiteList.add(index, vPrerequisite);
    }

    public com.dranotia.es.wfb.generated.Prerequisite getPrerequisite(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // Checked here so the exception names this method and the valid range; with 2 entries an
        // index of 2 reports range [0..1].
        if ((index < 0) || (index >= this._prerequisiteList.size())) {
            throw new IndexOutOfBoundsException("getPrerequisite: Index value '" + index + "' not in range [0.." + (this._prerequisiteList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.Prerequisite) this._prerequisiteList.get(index);
    }

    public com.dranotia.es.wfb.generated.Prerequisite[] getPrerequisite() {
        // Because this array has length 0, toArray returns a new array sized to the list, so the
        // caller's array is detached from it.
        final com.dranotia.es.wfb.generated.Prerequisite[] array = new com.dranotia.es.wfb.generated.Prerequisite[0];
        return (com.dranotia.es.wfb.generated.Prerequisite[]) this._prerequisiteList.toArray(array);
    }

    public int getPrerequisiteCount() {
        return this._prerequisiteList.size();
    }

    public boolean isValid() {
        try {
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

    public void setPrerequisite(final com.dranotia.es.wfb.generated.Prerequisite[] vPrerequisiteArray) {
        // Cleared first, so a null argument leaves the list empty before the NullPointerException
        // from reading its length.
        this._prerequisiteList.clear();
        for (int i = 0; i < vPrerequisiteArray.length; i++) {
            this._prerequisiteList.add(vPrerequisiteArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.Prerequisitelist unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Prerequisitelist) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Prerequisitelist.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
