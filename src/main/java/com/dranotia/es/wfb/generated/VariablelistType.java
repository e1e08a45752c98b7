/*
 * Keeps an ordered list of VariableGroup entries and converts it to and from XML with Castor. The
 * constructor creates the list empty, and every accessor works on it directly by zero-based index:
 * single-entry get and set check the range themselves, while add and remove at an index rely on
 * the ArrayList checks. The array getter returns a new array, and the array setter replaces the
 * whole content. Variablelist extends this type without adding fields.
 */
package com.dranotia.es.wfb.generated;

public class VariablelistType implements java.io.Serializable {
    
    private java.util.List<VariableGroup> _variableGroupList;

    public VariablelistType() {
        super();
        // Created here so the list is never null; getVariableGroupCount returns 0 for a new
        // object.
        this._variableGroupList = new java.util.ArrayList<>();
    }


    public void addVariableGroup(final com.dranotia.es.wfb.generated.VariableGroup vVariableGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._variableGroupList.add(vVariableGroup);
    }

    public void addVariableGroup(final int index, final com.dranotia.es.wfb.generated.VariableGroup vVariableGroup)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the current size appends; a larger or negative one makes ArrayList
        // throw IndexOutOfBoundsException.
        this._variableGroupList.add(index, vVariableGroup);
    }

    public java.util.Enumeration<? extends com.dranotia.es.wfb.generated.VariableGroup> enumerateVariableGroup() {
        return java.util.Collections.enumeration(this._variableGroupList);
    }

    public com.dranotia.es.wfb.generated.VariableGroup getVariableGroup(final int index)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= _variableGroupList.size())) {
            // For two groups, index 2 or -1 fails here with "not in range [0..1]".
            throw new IndexOutOfBoundsException("getVariableGroup: Index value '" + index + "' not in range [0.." + (_variableGroupList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.VariableGroup) _variableGroupList.get(index);
    }

    public com.dranotia.es.wfb.generated.VariableGroup[] getVariableGroup() {
        final com.dranotia.es.wfb.generated.VariableGroup[] array = new com.dranotia.es.wfb.generated.VariableGroup[0];
        // toArray fills a new array sized to the list because the one passed is empty, so
        // replacing elements of the result does not change the list.
        return (com.dranotia.es.wfb.generated.VariableGroup[]) this._variableGroupList.toArray(array);
    }

    public int getVariableGroupCount() {
        return this._variableGroupList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public java.util.Iterator<? extends com.dranotia.es.wfb.generated.VariableGroup> iterateVariableGroup() {
        // The iterator walks the live list: its remove deletes from this object, and changes made
        // through other methods mid-iteration make the next call throw
        // ConcurrentModificationException.
        return this._variableGroupList.iterator();
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void removeAllVariableGroup() {
        this._variableGroupList.clear();
    }

    public boolean removeVariableGroup(final com.dranotia.es.wfb.generated.VariableGroup vVariableGroup) {
        // Removes the first entry equal to the argument and reports whether one was found; any
        // duplicates after it stay.
        final boolean removed = _variableGroupList.remove(vVariableGroup);
        return removed;
    }

    public com.dranotia.es.wfb.generated.VariableGroup removeVariableGroupAt(final int index) {
        final java.lang.Object obj = this._variableGroupList.remove(index);
        return (com.dranotia.es.wfb.generated.VariableGroup) obj;
    }

    public void setVariableGroup(final int index, final com.dranotia.es.wfb.generated.VariableGroup vVariableGroup)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= _variableGroupList.size())) {
            // Unlike the indexed add, an index equal to the size is rejected here, so set can only
            // replace an existing group.
            throw new IndexOutOfBoundsException("setVariableGroup: Index value '" + index + "' not in range [0.." + (_variableGroupList.size() - 1) + "]");
        }

        this._variableGroupList.set(index, vVariableGroup);
    }

    public void setVariableGroup(final com.dranotia.es.wfb.generated.VariableGroup[] variableGroupArray) {
        // Clearing first means the result mirrors the array exactly, in order and including any
        // null elements.
        this._variableGroupList.clear();
        for (int i = 0; i < variableGroupArray.length; i++) {
            this._variableGroupList.add(variableGroupArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.VariablelistType unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new VariablelistType from the XML read from reader; the Unmarshaller result is
        // cast because it is typed as Object.
        return (com.dranotia.es.wfb.generated.VariablelistType) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.VariablelistType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
