/*
 * Describes one outgoing branch with three string fields and an ordered list of conditions, and is
 * read and written as XML through Castor. The condition list is set up at its declaration, so an
 * instance made by the implicit constructor already has an empty list. Conditions are added
 * through addMetaConditional and replaced all at once by setMetaConditional. They are read through
 * a bounds-checked index getter or copied into a fresh array.
 */
package com.dranotia.es.wfb.generated;

/**
 * One branch: its id and name, the id of the node it leads to (absent when it leads nowhere)
 * and the conditions mapped to it.
 */
public class MetaBranch implements java.io.Serializable {
	private java.lang.String _branchId;

	private java.lang.String _branchName;

	private java.lang.String _mappedNodeId;

	/**
	 * Using a field initialiser keeps the list non-null for every instance without an explicit
	 * constructor.
	 */
	private java.util.List<com.dranotia.es.wfb.generated.MetaConditional> _metaConditionalList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaConditional>();

	public void addMetaConditional(com.dranotia.es.wfb.generated.MetaConditional vMetaConditional)
			throws java.lang.IndexOutOfBoundsException {
		_metaConditionalList.add(vMetaConditional);
	}

	public void addMetaConditional(int index,
			com.dranotia.es.wfb.generated.MetaConditional vMetaConditional)
			throws java.lang.IndexOutOfBoundsException {
		// An index equal to the current size appends; a larger or negative index makes the list
		// throw IndexOutOfBoundsException.
		_metaConditionalList.add(index, vMetaConditional);
	}

	public java.lang.String getBranchId() {
		return _branchId;
	}

	public java.lang.String getBranchName() {
		return _branchName;
	}

	public java.lang.String getMappedNodeId() {
		return _mappedNodeId;
	}

	public com.dranotia.es.wfb.generated.MetaConditional getMetaConditional(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaConditionalList.size()) {
			// For example, index 2 on a list of two conditions produces the message not in range
			// [0..1].
			throw new IndexOutOfBoundsException(
					"getMetaConditional: Index value '" + index
							+ "' not in range [0.." + (_metaConditionalList.size() - 1)
							+ "]");
		}

		return (com.dranotia.es.wfb.generated.MetaConditional) _metaConditionalList.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaConditional[] getMetaConditional() {
		// The empty array only fixes the element type; toArray returns a new array sized to the
		// list.
		com.dranotia.es.wfb.generated.MetaConditional[] mArray = new com.dranotia.es.wfb.generated.MetaConditional[0];
		return (com.dranotia.es.wfb.generated.MetaConditional[]) _metaConditionalList
				.toArray(mArray);
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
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

	public void setBranchId(java.lang.String branchId) {
		_branchId = branchId;
	}

	public void setBranchName(java.lang.String branchName) {
		_branchName = branchName;
	}

	public void setMappedNodeId(java.lang.String mappedNodeId) {
		_mappedNodeId = mappedNodeId;
	}

	public void setMetaConditional(com.dranotia.es.wfb.generated.MetaConditional[] vMetaConditionalArray) {
		// -- copy array
		_metaConditionalList.clear();

		// Runs after the clear, so a null array leaves the branch with no conditions before
		// throwing NullPointerException.
		for (int i = 0; i < vMetaConditionalArray.length; i++) {
			_metaConditionalList.add(vMetaConditionalArray[i]);
		}
	}

	public static com.dranotia.es.wfb.generated.MetaBranch unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaBranch) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaBranch.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Castor Validator is created on every call, so no validator state carries over
		// between checks.
		validator.validate(this);
	}

}
