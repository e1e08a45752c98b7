/*
 * Holds a labelled, ordered list of Variable entries plus an optional open-at-start flag, and
 * converts that data to and from XML through the Castor Marshaller, Unmarshaller and Validator.
 * The constructor creates the list empty, and from then on callers reach it only through the add,
 * get, set, remove, enumerate and iterate methods, which index it from zero. The boolean flag is
 * paired with a second field that records whether it was ever set, so callers can tell an explicit
 * false from no value. isValid wraps validate, and marshal and unmarshal convert whole objects.
 */
package com.dranotia.es.wfb.generated;

public class VariableGroupType implements java.io.Serializable {
  
    private java.util.List<Variable> _variableList;

    private java.lang.String _label;

    private boolean _openAtStart;

    /**
     * True only after setOpenAtStart has run and until deleteOpenAtStart clears it; _openAtStart
     * alone cannot tell an unset flag from false.
     */
    private boolean _has_openAtStart;


    public VariableGroupType() {
        super();
        // Creating the list here means it is never null, so the count, iterate and remove methods
        // work on a new object without checks.
        this._variableList = new java.util.ArrayList<>();
    }

    public void addVariable(final com.dranotia.es.wfb.generated.Variable vVariable)
    throws java.lang.IndexOutOfBoundsException {
        this._variableList.add(vVariable);
    }

    public void addVariable(final int index, final com.dranotia.es.wfb.generated.Variable vVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries up; an index equal to the size appends, and anything
        // outside 0..size makes the ArrayList throw IndexOutOfBoundsException.
        this._variableList.add(index, vVariable);
    }

    public void deleteOpenAtStart() {
        // Only the presence flag is cleared; _openAtStart keeps its last value, so getOpenAtStart
        // still returns it while hasOpenAtStart reports false.
        this._has_openAtStart= false;
    }

    public java.util.Enumeration<? extends com.dranotia.es.wfb.generated.Variable> enumerateVariable() {
        // The enumeration walks the live list, so changing the list while walking it makes the
        // next step throw ConcurrentModificationException.
        return java.util.Collections.enumeration(this._variableList);
    }

    public java.lang.String getLabel() {
        return this._label;
    }

    public boolean getOpenAtStart() {
        return this._openAtStart;
    }

    public com.dranotia.es.wfb.generated.Variable getVariable(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // Checked here so the message names the valid range: for a list of 3 entries, index 3
        // fails with "not in range [0..2]", and an empty list reports [0..-1].
        if ((index < 0) || (index >= _variableList.size())) {
            throw new IndexOutOfBoundsException("getVariable: Index value '" + index + "' not in range [0.." + (_variableList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.Variable) _variableList.get(index);
    }

    public com.dranotia.es.wfb.generated.Variable[] getVariable() {
        final com.dranotia.es.wfb.generated.Variable[] array = new com.dranotia.es.wfb.generated.Variable[0];
        // A zero-length array makes toArray allocate a new one of the list's size, so callers get
        // a separate array holding the same Variable references.
        return (com.dranotia.es.wfb.generated.Variable[]) this._variableList.toArray(array);
    }

    public int getVariableCount() {
        return this._variableList.size();
    }

    public boolean hasOpenAtStart() {
        return this._has_openAtStart;
    }

    public boolean isOpenAtStart() {
        return this._openAtStart;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public java.util.Iterator<? extends com.dranotia.es.wfb.generated.Variable> iterateVariable() {
        return this._variableList.iterator();
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void removeAllVariable() {
        this._variableList.clear();
    }

    public boolean removeVariable(final com.dranotia.es.wfb.generated.Variable vVariable) {
        // Removes only the first entry equal to the argument and reports whether one was found;
        // later duplicates stay.
        final boolean removed = _variableList.remove(vVariable);
        return removed;
    }

    public com.dranotia.es.wfb.generated.Variable removeVariableAt(final int index) {
        // ArrayList.remove shifts later entries down by one and throws IndexOutOfBoundsException
        // for an index outside 0..size-1.
        final java.lang.Object obj = this._variableList.remove(index);
        return (com.dranotia.es.wfb.generated.Variable) obj;
    }

    public void setLabel(final java.lang.String label) {
        this._label = label;
    }

    public void setOpenAtStart(final boolean openAtStart) {
        this._openAtStart = openAtStart;
        // Setting the value also marks it present, which is what hasOpenAtStart reports.
        this._has_openAtStart = true;
    }

    public void setVariable(final int index, final com.dranotia.es.wfb.generated.Variable vVariable)
    throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= _variableList.size())) {
            throw new IndexOutOfBoundsException("setVariable: Index value '" + index + "' not in range [0.." + (_variableList.size() - 1) + "]");
        }

        this._variableList.set(index, vVariable);
    }

    public void setVariable(final com.dranotia.es.wfb.generated.Variable[] variableArray) {
        // The old entries are dropped before copying, so the list ends up holding exactly the
        // array's elements in order; a null array still empties it before its length is read and
        // throws.
        this._variableList.clear();
        for (int i = 0; i < variableArray.length; i++) {
            this._variableList.add(variableArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.VariableGroupType unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.VariableGroupType) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.VariableGroupType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
