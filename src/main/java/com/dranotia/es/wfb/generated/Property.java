/*
 * Bean for one property reference: four strings plus a branchable flag paired with a _has_ marker.
 * Castor moves it to and from XML through unmarshal and the marshal overloads, and validate or
 * isValid check it. Each string stays null until its setter runs.
 */
package com.dranotia.es.wfb.generated;

/**
 * Reference from a task to a property spec by id, with the export node and names the task
 * uses for it and whether its paired variable may be a branch source.
 */
public class Property implements java.io.Serializable {

    private java.lang.String _id;

    private java.lang.String _exportNode;

    private java.lang.String _exportName;

    private java.lang.String _customValueExportId;

    /**
     * Read through getIsBranchable and isIsBranchable, which return this same field; it is false
     * by default, so check hasIsBranchable to tell unset from false.
     */
    private boolean _isBranchable;

    /**
     * Raised by setIsBranchable and lowered by deleteIsBranchable; the delete leaves _isBranchable
     * as it was, so a getter may still return true after it.
     */
    private boolean _has_isBranchable;


    public Property() {
        super();
    }

    public void deleteIsBranchable() {
        this._has_isBranchable= false;
    }

    public java.lang.String getCustomValueExportId() {
        return this._customValueExportId;
    }

    public java.lang.String getExportName() {
        return this._exportName;
    }

    public java.lang.String getExportNode() {
        return this._exportNode;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public boolean getIsBranchable() {
        return this._isBranchable;
    }

    public boolean hasIsBranchable() {
        return this._has_isBranchable;
    }

    /**
     * Returns the same field as getIsBranchable, so the two never disagree.
     */
    public boolean isIsBranchable() {
        return this._isBranchable;
    }

    public boolean isValid() {
        try {
            // Any ValidationException becomes false and its detail is lost; call validate to see
            // it.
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

    public void setCustomValueExportId(final java.lang.String customValueExportId) {
        this._customValueExportId = customValueExportId;
    }

    public void setExportName(final java.lang.String exportName) {
        this._exportName = exportName;
    }

    public void setExportNode(final java.lang.String exportNode) {
        this._exportNode = exportNode;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Setting false still marks the flag present, so hasIsBranchable turns true even though the
     * value matches the default.
     */
    public void setIsBranchable(final boolean isBranchable) {
        this._isBranchable = isBranchable;
        this._has_isBranchable = true;
    }

    public static com.dranotia.es.wfb.generated.Property unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Property) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Property.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
