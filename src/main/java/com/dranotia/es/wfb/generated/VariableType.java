/*
 * Describes one variable by id, label, export node and intent, with three optional boolean
 * settings, and reads and writes that data as XML through Castor. Each boolean field has a
 * companion presence field that its setter sets and its delete method clears, so an explicit false
 * is distinguishable from no value. The is and get accessors of each boolean return the same
 * field. validate hands the object to a Castor Validator and isValid turns a failure into false.
 */
package com.dranotia.es.wfb.generated;

public class VariableType implements java.io.Serializable {
    
    /**
     * Starts as the intent looked up for "STANDARD", and the constructor assigns that value again,
     * so a new object carries it until setVariableIntent replaces it.
     */
    private com.dranotia.es.wfb.generated.types.SupportedVariableIntent _variableIntent = com.dranotia.es.wfb.generated.types.SupportedVariableIntent.fromValue("STANDARD");

    /**
     * Defaults to the empty string rather than null, both here and through the constructor's
     * setExportNode call.
     */
    private java.lang.String _exportNode = "";

    /**
     * Has no default and stays null until setId is called.
     */
    private java.lang.String _id;

    private java.lang.String _label;

    private boolean _isUserResponse = false;

    /**
     * False until setIsUserResponse runs, even though the value field itself already reads false
     * by default.
     */
    private boolean _has_isUserResponse;

    private boolean _canUseAsPassword = false;

    private boolean _has_canUseAsPassword;

    private boolean _isBranchable = false;
    private boolean _has_isBranchable;

    public VariableType() {
        super();
        setExportNode("");
        setVariableIntent(com.dranotia.es.wfb.generated.types.SupportedVariableIntent.fromValue("STANDARD"));
    }

    public void deleteCanUseAsPassword() {
        // Clears presence only; getCanUseAsPassword keeps returning the last stored value.
        this._has_canUseAsPassword= false;
    }

    public void deleteIsBranchable() {
        this._has_isBranchable= false;
    }

    public void deleteIsUserResponse() {
        this._has_isUserResponse= false;
    }

    public boolean getCanUseAsPassword() {
        return this._canUseAsPassword;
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

    public boolean getIsUserResponse() {
        return this._isUserResponse;
    }

    public java.lang.String getLabel() {
        return this._label;
    }

    public com.dranotia.es.wfb.generated.types.SupportedVariableIntent getVariableIntent() {
        return this._variableIntent;
    }

    public boolean hasCanUseAsPassword() {
        return this._has_canUseAsPassword;
    }

    public boolean hasIsBranchable() {
        return this._has_isBranchable;
    }

    public boolean hasIsUserResponse() {
        return this._has_isUserResponse;
    }

    public boolean isCanUseAsPassword() {
        return this._canUseAsPassword;
    }

    public boolean isIsBranchable() {
        return this._isBranchable;
    }

    public boolean isIsUserResponse() {
        return this._isUserResponse;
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

    public void setCanUseAsPassword(final boolean canUseAsPassword) {
        this._canUseAsPassword = canUseAsPassword;
        // Any call, including one passing false, marks the value present.
        this._has_canUseAsPassword = true;
    }

    public void setExportNode(final java.lang.String exportNode) {
        // No check is made, so passing null replaces the empty-string default.
        this._exportNode = exportNode;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setIsBranchable(final boolean isBranchable) {
        this._isBranchable = isBranchable;
        this._has_isBranchable = true;
    }

    public void setIsUserResponse(final boolean isUserResponse) {
        this._isUserResponse = isUserResponse;
        this._has_isUserResponse = true;
    }

    public void setLabel(final java.lang.String label) {
        this._label = label;
    }

    public void setVariableIntent(final com.dranotia.es.wfb.generated.types.SupportedVariableIntent variableIntent) {
        // Stored as given, including null, with no presence flag to track it.
        this._variableIntent = variableIntent;
    }

    public static com.dranotia.es.wfb.generated.VariableType unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.VariableType) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.VariableType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when the object fails the Castor checks; isValid catches
        // exactly that exception.
        validator.validate(this);
    }

}
