/*
 * Holds one node of an export tree: plain fields for name, id key and subtask flag, plus an
 * ordered list of child elements, all turned to and from XML by Castor through marshal and
 * unmarshal. The child list is created in the constructor, so it is never null, and the add, get
 * and set methods keep insertion order. The subtask flag is a primitive, so a second boolean
 * records whether it was ever set. setExportSubTask sets both, and deleteExportSubTask clears only
 * that marker.
 */
package com.dranotia.es.wfb.generated;

/**
 * One named element of an export structure, with the key of its identifier attribute,
 * whether it is exported as a subtask, and its nested elements in order.
 */
public class ExportElement implements java.io.Serializable {

    private java.lang.String _name;

    private java.lang.String _elementIdKey;

    private boolean _exportSubTask;

    /**
     * False until setExportSubTask runs, because the primitive field on its own cannot show that
     * no value was given.
     */
    private boolean _has_exportSubTask;

    private java.util.List<com.dranotia.es.wfb.generated.ExportElement> _exportElementList;


    public ExportElement() {
        super();
        // Created here so that every list accessor can assume a non-null list.
        this._exportElementList = new java.util.ArrayList<>();
    }

    public void addExportElement(final com.dranotia.es.wfb.generated.ExportElement vExportElement)
    throws java.lang.IndexOutOfBoundsException {
        this._exportElementList.add(vExportElement);
    }

    public void addExportElement(final int index, final com.dranotia.es.wfb.generated.ExportElement vExportElement)
    throws java.lang.IndexOutOfBoundsException {
        // The list checks the index itself: 0 up to size inclusive is allowed, where size appends,
        // and any other value throws IndexOutOfBoundsException.
        this._exportElementList.add(index, vExportElement);
    }

    public void deleteExportSubTask() {
        // Only the marker is cleared; getExportSubTask and isExportSubTask still return the last
        // value set.
        this._has_exportSubTask= false;
    }

    public java.lang.String getElementIdKey() {
        return this._elementIdKey;
    }

    public com.dranotia.es.wfb.generated.ExportElement getExportElement(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // Checked here so the message can name the valid range; on an empty list it reads [0..-1].
        if ((index < 0) || (index >= this._exportElementList.size())) {
            throw new IndexOutOfBoundsException("getExportElement: Index value '" + index + "' not in range [0.." + (this._exportElementList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.ExportElement) this._exportElementList.get(index);
    }

    public com.dranotia.es.wfb.generated.ExportElement[] getExportElement() {
        final com.dranotia.es.wfb.generated.ExportElement[] array = new com.dranotia.es.wfb.generated.ExportElement[0];
        // A zero-length array makes toArray allocate a new array of the list's size. Callers can
        // change that array without touching the list, though the elements themselves are shared.
        return (com.dranotia.es.wfb.generated.ExportElement[]) this._exportElementList.toArray(array);
    }

    public boolean getExportSubTask() {
        return this._exportSubTask;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public boolean hasExportSubTask() {
        return this._has_exportSubTask;
    }

    public boolean isExportSubTask() {
        return this._exportSubTask;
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

    public void setElementIdKey(final java.lang.String elementIdKey) {
        this._elementIdKey = elementIdKey;
    }

    public void setExportElement(final com.dranotia.es.wfb.generated.ExportElement[] vExportElementArray) {
        // Clears before copying, so the array replaces the children. A null array throws
        // NullPointerException after the list has already been emptied.
        this._exportElementList.clear();
        for (int i = 0; i < vExportElementArray.length; i++) {
            this._exportElementList.add(vExportElementArray[i]);
        }
    }

    public void setExportSubTask(final boolean exportSubTask) {
        this._exportSubTask = exportSubTask;
        this._has_exportSubTask = true;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public static com.dranotia.es.wfb.generated.ExportElement unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.ExportElement) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.ExportElement.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
