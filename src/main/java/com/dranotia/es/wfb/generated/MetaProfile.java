/*
 * Holds the top-level profile: schema version, build number, a solution expiration date and
 * message, a savable flag, a mobile network restriction, vendor info, the workflow, and an ordered
 * list of MetaBarcodeTemplate entries. Scalar fields are plain set-and-get, except the savable
 * flag, which carries a second flag recording whether it was set. The barcode list uses
 * bounds-checked get and set by index and unchecked add and remove. validate and isValid check the
 * profile, and marshal and unmarshal convert it to and from XML through Castor.
 */
package com.dranotia.es.wfb.generated;

public class MetaProfile implements java.io.Serializable {
	private java.lang.String _schemaVersion;

	private java.lang.String _socoBuildNumber;

	/**
	 * Kept as Castor's own date type, so callers must build an org.exolab.castor.types.Date to set
	 * it.
	 */
	private org.exolab.castor.types.Date _solutionExpirationDate;

	private java.lang.String _solutionExpirationMessage;

	/**
	 * A primitive cannot be null, so absence is tracked by _has_solutionIsSavable; until
	 * setSolutionIsSavable runs this reads false and the has-flag is also false.
	 */
	private boolean _solutionIsSavable = false;

	private boolean _has_solutionIsSavable;

	private com.dranotia.es.wfb.generated.types.MetaMobileNetworkRestriction _mobileNetworkRestriction;

	private com.dranotia.es.wfb.generated.MetaVendorInfo _metaVendorInfo;

	private com.dranotia.es.wfb.generated.MetaWorkflow _metaWorkflow;

	private java.util.List<com.dranotia.es.wfb.generated.MetaBarcodeTemplate> _metaBarcodeTemplateList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaBarcodeTemplate>();

	public void addMetaBarcodeTemplate(
			com.dranotia.es.wfb.generated.MetaBarcodeTemplate vMetaBarcodeTemplate)
			throws java.lang.IndexOutOfBoundsException {
		_metaBarcodeTemplateList.add(vMetaBarcodeTemplate);
	}

	public void addMetaBarcodeTemplate(int index,
			com.dranotia.es.wfb.generated.MetaBarcodeTemplate vMetaBarcodeTemplate)
			throws java.lang.IndexOutOfBoundsException {
		_metaBarcodeTemplateList.add(index, vMetaBarcodeTemplate);
	}

	public void deleteSolutionIsSavable() {
		// Clears only the has-flag and leaves the stored value: after setSolutionIsSavable(true)
		// and then this call, hasSolutionIsSavable gives false while getSolutionIsSavable still
		// gives true.
		this._has_solutionIsSavable = false;
	}

	public java.util.Enumeration<? extends com.dranotia.es.wfb.generated.MetaBarcodeTemplate> enumerateMetaBarcodeTemplate() {
		return java.util.Collections.enumeration(_metaBarcodeTemplateList);
	}

	public com.dranotia.es.wfb.generated.MetaBarcodeTemplate getMetaBarcodeTemplate(
			int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaBarcodeTemplateList.size()) {
			// For example, with two templates and index 2 the message reads
			// "getMetaBarcodeTemplate: Index value '2' not in range [0..1]".
			throw new IndexOutOfBoundsException(
					"getMetaBarcodeTemplate: Index value '" + index
							+ "' not in range [0.."
							+ (_metaBarcodeTemplateList.size() - 1) + "]");
		}

		return (com.dranotia.es.wfb.generated.MetaBarcodeTemplate) _metaBarcodeTemplateList
				.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaBarcodeTemplate[] getMetaBarcodeTemplate() {
		com.dranotia.es.wfb.generated.MetaBarcodeTemplate[] mArray = new com.dranotia.es.wfb.generated.MetaBarcodeTemplate[0];
		// Returns a fresh array sized to the list; an empty list yields a zero-length array, never
		// null.
		return (com.dranotia.es.wfb.generated.MetaBarcodeTemplate[]) _metaBarcodeTemplateList
				.toArray(mArray);
	}

	public int getMetaBarcodeTemplateCount() {
		return _metaBarcodeTemplateList.size();
	}

	public com.dranotia.es.wfb.generated.MetaVendorInfo getMetaVendorInfo() {
		return _metaVendorInfo;
	}

	public com.dranotia.es.wfb.generated.MetaWorkflow getMetaWorkflow() {
		return _metaWorkflow;
	}

	public com.dranotia.es.wfb.generated.types.MetaMobileNetworkRestriction getMobileNetworkRestriction() {
		return _mobileNetworkRestriction;
	}

	public java.lang.String getSchemaVersion() {
		return _schemaVersion;
	}

	public java.lang.String getSocoBuildNumber() {
		return _socoBuildNumber;
	}

	public org.exolab.castor.types.Date getSolutionExpirationDate() {
		return _solutionExpirationDate;
	}

	public java.lang.String getSolutionExpirationMessage() {
		return _solutionExpirationMessage;
	}

	/**
	 * Returns the stored value even when it was never set or was deleted, so check
	 * hasSolutionIsSavable first when absence matters.
	 */
	public boolean getSolutionIsSavable() {
		return _solutionIsSavable;
	}

	public boolean hasSolutionIsSavable() {
		return _has_solutionIsSavable;
	}

	public boolean isSolutionIsSavable() {
		// Same value as getSolutionIsSavable; both getters read the one field.
		return _solutionIsSavable;
	}

	public boolean isValid() {
		try {
			// A failed check is reported as false and the exception's details are dropped; call
			// validate directly to see them.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public java.util.Iterator<? extends com.dranotia.es.wfb.generated.MetaBarcodeTemplate> iterateMetaBarcodeTemplate() {
		return _metaBarcodeTemplateList.iterator();
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void removeAllMetaBarcodeTemplate() {
		_metaBarcodeTemplateList.clear();
	}

	public boolean removeMetaBarcodeTemplate(
			com.dranotia.es.wfb.generated.MetaBarcodeTemplate vMetaBarcodeTemplate) {
		// Uses equals and removes only the first match; returns false and leaves the list
		// unchanged when nothing matches.
		boolean removed = _metaBarcodeTemplateList
				.remove(vMetaBarcodeTemplate);
		return removed;
	}

	public com.dranotia.es.wfb.generated.MetaBarcodeTemplate removeMetaBarcodeTemplateAt(
			int index) {
		// No pre-check here: ArrayList.remove throws IndexOutOfBoundsException for a bad index and
		// shifts later templates left on success.
		java.lang.Object obj = _metaBarcodeTemplateList.remove(index);
		return (com.dranotia.es.wfb.generated.MetaBarcodeTemplate) obj;
	}

	public void setMetaBarcodeTemplate(
			int index,
			com.dranotia.es.wfb.generated.MetaBarcodeTemplate vMetaBarcodeTemplate)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaBarcodeTemplateList.size()) {
			throw new IndexOutOfBoundsException(
					"setMetaBarcodeTemplate: Index value '" + index
							+ "' not in range [0.."
							+ (_metaBarcodeTemplateList.size() - 1) + "]");
		}

		_metaBarcodeTemplateList.set(index, vMetaBarcodeTemplate);
	}

	public void setMetaBarcodeTemplate(
			com.dranotia.es.wfb.generated.MetaBarcodeTemplate[] vMetaBarcodeTemplateArray) {
		// -- copy array
		_metaBarcodeTemplateList.clear();

		// Since the list was cleared just above, it ends up holding exactly the array's entries in
		// array order.
		for (int i = 0; i < vMetaBarcodeTemplateArray.length; i++) {
			_metaBarcodeTemplateList.add(vMetaBarcodeTemplateArray[i]);
		}
	}

	public void setMetaVendorInfo(com.dranotia.es.wfb.generated.MetaVendorInfo metaVendorInfo) {
		_metaVendorInfo = metaVendorInfo;
	}

	public void setMetaWorkflow(com.dranotia.es.wfb.generated.MetaWorkflow metaWorkflow) {
		_metaWorkflow = metaWorkflow;
	}

	public void setMobileNetworkRestriction(
			com.dranotia.es.wfb.generated.types.MetaMobileNetworkRestriction mobileNetworkRestriction) {
		_mobileNetworkRestriction = mobileNetworkRestriction;
	}

	public void setSchemaVersion(java.lang.String schemaVersion) {
		_schemaVersion = schemaVersion;
	}

	public void setSocoBuildNumber(java.lang.String socoBuildNumber) {
		_socoBuildNumber = socoBuildNumber;
	}

	public void setSolutionExpirationDate(
			org.exolab.castor.types.Date solutionExpirationDate) {
		_solutionExpirationDate = solutionExpirationDate;
	}

	public void setSolutionExpirationMessage(
			java.lang.String solutionExpirationMessage) {
		_solutionExpirationMessage = solutionExpirationMessage;
	}

	public void setSolutionIsSavable(boolean solutionIsSavable) {
		_solutionIsSavable = solutionIsSavable;
		// Setting the has-flag here is what makes hasSolutionIsSavable true; storing false counts
		// as set just as storing true does.
		_has_solutionIsSavable = true;
	}

	public static com.dranotia.es.wfb.generated.MetaProfile unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaProfile) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaProfile.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
