/*
 * Wraps the ordered list of PropertyGroup entries for Castor: unmarshal builds it from a Reader,
 * marshal writes it to a Writer or ContentHandler, and validate or isValid run Castor's Validator
 * over it. Groups are added at the end or at an index, replaced all at once by setPropertyGroup,
 * and read by index or as an array copy. Callers count them through the length of
 * getPropertyGroup().
 */
package com.dranotia.es.wfb.generated;

/**
 * Ordered list of PropertyGroup entries; the list is created in the constructor and never
 * reassigned.
 */
public class Propertylist implements java.io.Serializable {

    private java.util.List<com.dranotia.es.wfb.generated.PropertyGroup> _propertyGroupList;


    public Propertylist() {
        super();
        this._propertyGroupList = new java.util.ArrayList<>();
    }

    public void addPropertyGroup(final com.dranotia.es.wfb.generated.PropertyGroup vPropertyGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._propertyGroupList.add(vPropertyGroup);
    }

    public void addPropertyGroup(final int index, final com.dranotia.es.wfb.generated.PropertyGroup vPropertyGroup)
    throws java.lang.IndexOutOfBoundsException {
        // List.add(index, …) allows 0 through size; with 3 groups index 3 appends, and index -1 or
        // 4 throws IndexOutOfBoundsException.
        this._propertyGroupList.add(index, vPropertyGroup);
    }

    public com.dranotia.es.wfb.generated.PropertyGroup getPropertyGroup(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // Bounds are checked before get so the message names this method; with 3 groups, index 3
        // reports range [0..2].
        if ((index < 0) || (index >= this._propertyGroupList.size())) {
            throw new IndexOutOfBoundsException("getPropertyGroup: Index value '" + index + "' not in range [0.." + (this._propertyGroupList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.PropertyGroup) this._propertyGroupList.get(index);
    }

    public com.dranotia.es.wfb.generated.PropertyGroup[] getPropertyGroup() {
        // toArray fills a new array sized to the list because the given one has length 0; with 3
        // groups the result has length 3, and later list changes do not reach it.
        final com.dranotia.es.wfb.generated.PropertyGroup[] array = new com.dranotia.es.wfb.generated.PropertyGroup[0];
        return (com.dranotia.es.wfb.generated.PropertyGroup[]) this._propertyGroupList.toArray(array);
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

    public void setPropertyGroup(final com.dranotia.es.wfb.generated.PropertyGroup[] vPropertyGroupArray) {
        // Emptied before the loop, so a null array leaves no groups and then throws
        // NullPointerException on length; null entries are kept as they are.
        this._propertyGroupList.clear();
        for (int i = 0; i < vPropertyGroupArray.length; i++) {
            this._propertyGroupList.add(vPropertyGroupArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.Propertylist unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Propertylist) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Propertylist.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
