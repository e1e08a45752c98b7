/*
 * Mutable bean for a saved workflow that Castor turns into XML and back: the static unmarshal
 * builds an instance from a Reader, the setters and addMetaNode fill or change it, and marshal
 * writes it to a Writer or a SAX ContentHandler. The node list belongs to the instance.
 * getMetaNode() hands out array copies of it, and setMetaNode refills that same list rather than
 * swapping it. validate and isValid run Castor's Validator over the object.
 */
package com.dranotia.es.wfb.generated;

/**
 * The saved workflow: platform, version, description and name, the next id the id service
 * hands out, and the nodes in the order they were written.
 */
public class MetaWorkflow implements java.io.Serializable {
	private com.dranotia.es.wfb.generated.types.MetaPlatformType _platform;

	private java.lang.String _version;

	private java.lang.String _description;

	private java.lang.String _name;

	/**
	 * getNextIdServiceId returns this even when unset; an int field starts at 0, so 0 comes back
	 * until setNextIdServiceId runs.
	 */
	private int _nextIdServiceId;

	/**
	 * Tells a set id apart from the default 0; setNextIdServiceId raises it and
	 * deleteNextIdServiceId lowers it without touching the stored value.
	 */
	private boolean _has_nextIdServiceId;

	private java.util.List<com.dranotia.es.wfb.generated.MetaNode> _metaNodeList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaNode>();

	public void addMetaNode(com.dranotia.es.wfb.generated.MetaNode vMetaNode)
			throws java.lang.IndexOutOfBoundsException {
		_metaNodeList.add(vMetaNode);
	}

	/**
	 * Inserts at index and shifts later nodes right; ArrayList accepts 0 to size inclusive, so
	 * with 3 nodes index 3 appends and index 4 throws IndexOutOfBoundsException.
	 */
	public void addMetaNode(int index,
			com.dranotia.es.wfb.generated.MetaNode vMetaNode)
			throws java.lang.IndexOutOfBoundsException {
		_metaNodeList.add(index, vMetaNode);
	}

	public void deleteNextIdServiceId() {
		this._has_nextIdServiceId = false;
	}

	public java.lang.String getDescription() {
		return _description;
	}

	public com.dranotia.es.wfb.generated.MetaNode getMetaNode(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaNodeList.size()) {
			// On an empty list the message reads range [0..-1], since size() - 1 is -1.
			throw new IndexOutOfBoundsException(
					"getMetaNode: Index value '" + index
							+ "' not in range [0.." + (_metaNodeList.size() - 1)
							+ "]");
		}

		return (com.dranotia.es.wfb.generated.MetaNode) _metaNodeList.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaNode[] getMetaNode() {
		// A zero-length array makes toArray allocate a new array of exactly the list size, so
		// changing the returned array leaves the list as it is, though the MetaNode objects are
		// shared.
		com.dranotia.es.wfb.generated.MetaNode[] mArray = new com.dranotia.es.wfb.generated.MetaNode[0];
		return (com.dranotia.es.wfb.generated.MetaNode[]) _metaNodeList
				.toArray(mArray);
	}

	public int getMetaNodeCount() {
		return _metaNodeList.size();
	}

	public java.lang.String getName() {
		return _name;
	}

	public int getNextIdServiceId() {
		return _nextIdServiceId;
	}

	public com.dranotia.es.wfb.generated.types.MetaPlatformType getPlatform() {
		return _platform;
	}

	public java.lang.String getVersion() {
		return _version;
	}

	public boolean hasNextIdServiceId() {
		return _has_nextIdServiceId;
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

	public void setDescription(java.lang.String description) {
		_description = description;
	}

	public void setMetaNode(com.dranotia.es.wfb.generated.MetaNode[] vMetaNodeArray) {
		// -- copy array
		_metaNodeList.clear();

		// The list is cleared before the length is read, so a null array leaves it empty and then
		// throws NullPointerException; null elements are added as they are.
		for (int i = 0; i < vMetaNodeArray.length; i++) {
			_metaNodeList.add(vMetaNodeArray[i]);
		}
	}

	public void setName(java.lang.String name) {
		_name = name;
	}

	public void setNextIdServiceId(int nextIdServiceId) {
		_nextIdServiceId = nextIdServiceId;
		_has_nextIdServiceId = true;
	}

	public void setPlatform(com.dranotia.es.wfb.generated.types.MetaPlatformType platform) {
		_platform = platform;
	}

	public void setVersion(java.lang.String version) {
		_version = version;
	}

	public static com.dranotia.es.wfb.generated.MetaWorkflow unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaWorkflow) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaWorkflow.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
