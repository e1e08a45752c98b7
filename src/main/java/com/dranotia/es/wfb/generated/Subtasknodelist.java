/*
 * Keeps the Subtasknode entries in one ArrayList that the constructor creates and no method
 * reassigns. Entries are appended or inserted, replaced wholesale by setSubtasknode, and read by
 * index or as an array copy. Castor moves the object to and from XML through unmarshal and the
 * marshal overloads, and validate or isValid check it with Castor's Validator.
 */
package com.dranotia.es.wfb.generated;

/**
 * Ordered list of the export nodes under which a task's subtask properties live.
 */
public class Subtasknodelist implements java.io.Serializable {

    private java.util.List<com.dranotia.es.wfb.generated.Subtasknode> _subtasknodeList;


    public Subtasknodelist() {
        super();
        this._subtasknodeList = new java.util.ArrayList<>();
    }

    public void addSubtasknode(final com.dranotia.es.wfb.generated.Subtasknode vSubtasknode)
    throws java.lang.IndexOutOfBoundsException {
        this._subtasknodeList.add(vSubtasknode);
    }

    public void addSubtasknode(final int index, final com.dranotia.es.wfb.generated.Subtasknode vSubtasknode)
    throws java.lang.IndexOutOfBoundsException {
        // Index may equal the size to append; with 2 nodes, index 1 inserts between them and index
        // 3 throws IndexOutOfBoundsException.
        this._subtasknodeList.add(index, vSubtasknode);
    }

    public com.dranotia.es.wfb.generated.Subtasknode getSubtasknode(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // With no nodes every index fails, and the message shows range [0..-1] because size() - 1
        // is -1.
        if ((index < 0) || (index >= this._subtasknodeList.size())) {
            throw new IndexOutOfBoundsException("getSubtasknode: Index value '" + index + "' not in range [0.." + (this._subtasknodeList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.Subtasknode) this._subtasknodeList.get(index);
    }

    public com.dranotia.es.wfb.generated.Subtasknode[] getSubtasknode() {
        // Because this array is empty, toArray returns a fresh array of the list's size; the
        // caller may change that array without changing the list.
        final com.dranotia.es.wfb.generated.Subtasknode[] array = new com.dranotia.es.wfb.generated.Subtasknode[0];
        return (com.dranotia.es.wfb.generated.Subtasknode[]) this._subtasknodeList.toArray(array);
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

    public void setSubtasknode(final com.dranotia.es.wfb.generated.Subtasknode[] vSubtasknodeArray) {
        // Clearing comes first, so a null array empties the list before the NullPointerException,
        // and the old entries are lost.
        this._subtasknodeList.clear();
        for (int i = 0; i < vSubtasknodeArray.length; i++) {
            this._subtasknodeList.add(vSubtasknodeArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.Subtasknodelist unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Subtasknodelist) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Subtasknodelist.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
