/*
 * Holds a label, an openAtStart flag with its _has_ marker, and an ordered list of Property
 * entries. The list is created in the constructor and kept. addProperty and setProperty change it,
 * and it is read by index or as an array copy. Castor reads and writes the group through unmarshal
 * and the marshal overloads, and validate or isValid check it with Castor's Validator.
 */
package com.dranotia.es.wfb.generated;

/**
 * A labelled group of Property references plus an optional openAtStart flag, mirroring
 * VariableGroupType on the property side.
 */
public class PropertyGroup implements java.io.Serializable {

    private java.lang.String _label;

    /**
     * False until setOpenAtStart runs; getOpenAtStart and isOpenAtStart both return it.
     */
    private boolean _openAtStart;

    /**
     * Separates an unset flag from an explicit false; deleteOpenAtStart clears only this marker,
     * leaving _openAtStart with its last value.
     */
    private boolean _has_openAtStart;

    /**
     * Created once in the constructor and never reassigned, so it is never null; setProperty
     * refills it rather than replacing it.
     */
    private java.util.List<com.dranotia.es.wfb.generated.Property> _propertyList;


    public PropertyGroup() {
        super();
        this._propertyList = new java.util.ArrayList<>();
    }

    public void addProperty(final com.dranotia.es.wfb.generated.Property vProperty)
    throws java.lang.IndexOutOfBoundsException {
        this._propertyList.add(vProperty);
    }

    public void addProperty(final int index, final com.dranotia.es.wfb.generated.Property vProperty)
    throws java.lang.IndexOutOfBoundsException {
        // Index may be 0 to size; with 1 property, index 0 puts the new one first and index 2
        // throws IndexOutOfBoundsException.
        this._propertyList.add(index, vProperty);
    }

    public void deleteOpenAtStart() {
        this._has_openAtStart= false;
    }

    public java.lang.String getLabel() {
        return this._label;
    }

    public boolean getOpenAtStart() {
        return this._openAtStart;
    }

    public com.dranotia.es.wfb.generated.Property getProperty(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // On an empty group any index fails here and the message shows range [0..-1].
        if ((index < 0) || (index >= this._propertyList.size())) {
            throw new IndexOutOfBoundsException("getProperty: Index value '" + index + "' not in range [0.." + (this._propertyList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.Property) this._propertyList.get(index);
    }

    public com.dranotia.es.wfb.generated.Property[] getProperty() {
        // Passing a zero-length array makes toArray allocate one of the list's size, so the result
        // is a copy of the list but the Property objects are shared.
        final com.dranotia.es.wfb.generated.Property[] array = new com.dranotia.es.wfb.generated.Property[0];
        return (com.dranotia.es.wfb.generated.Property[]) this._propertyList.toArray(array);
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

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setLabel(final java.lang.String label) {
        this._label = label;
    }

    public void setOpenAtStart(final boolean openAtStart) {
        this._openAtStart = openAtStart;
        this._has_openAtStart = true;
    }

    public void setProperty(final com.dranotia.es.wfb.generated.Property[] vPropertyArray) {
        // Cleared before the array is read, so a null argument empties the group and then throws
        // NullPointerException.
        this._propertyList.clear();
        for (int i = 0; i < vPropertyArray.length; i++) {
            this._propertyList.add(vPropertyArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.PropertyGroup unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.PropertyGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.PropertyGroup.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
