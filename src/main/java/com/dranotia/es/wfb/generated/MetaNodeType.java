/*
 * Holds one node: a node id, an embedded next-node id, a single MetaNextNode and an ordered,
 * growable list of MetaTask entries. The list accessors share one pattern: get and set by index
 * check bounds first and throw with a message naming the valid range, while add and remove by
 * index leave bounds checks to ArrayList. validate and isValid check the whole object, and marshal
 * and unmarshal convert it to and from XML through Castor.
 */
package com.dranotia.es.wfb.generated;

public class MetaNodeType implements java.io.Serializable {
	private java.lang.String _nodeId;

	private java.lang.String _embeddedNextNodeId;

	/**
	 * Starts empty rather than null, so the count is 0 and the array getter returns a zero-length
	 * array before any task is added; duplicates and null entries are accepted.
	 */
	private java.util.List<com.dranotia.es.wfb.generated.MetaTask> _metaTaskList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaTask>();

	private com.dranotia.es.wfb.generated.MetaNextNode _metaNextNode;

	public void addMetaTask(com.dranotia.es.wfb.generated.MetaTask vMetaTask)
			throws java.lang.IndexOutOfBoundsException {
		_metaTaskList.add(vMetaTask);
	}

	public void addMetaTask(int index,
			com.dranotia.es.wfb.generated.MetaTask vMetaTask)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts indexes 0 through size, so inserting at the size appends; any other
		// index throws IndexOutOfBoundsException, and on success later entries shift right.
		_metaTaskList.add(index, vMetaTask);
	}

	public java.util.Enumeration<? extends com.dranotia.es.wfb.generated.MetaTask> enumerateMetaTask() {
		return java.util.Collections.enumeration(_metaTaskList);
	}

	public java.lang.String getEmbeddedNextNodeId() {
		return _embeddedNextNodeId;
	}

	public com.dranotia.es.wfb.generated.MetaNextNode getMetaNextNode() {
		return _metaNextNode;
	}

	public com.dranotia.es.wfb.generated.MetaTask getMetaTask(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaTaskList.size()) {
			// With three tasks and index 5 the message reads "getMetaTask: Index value '5' not in
			// range [0..2]"; with an empty list the range prints as [0..-1].
			throw new IndexOutOfBoundsException(
					"getMetaTask: Index value '" + index
							+ "' not in range [0.." + (_metaTaskList.size() - 1)
							+ "]");
		}

		return (com.dranotia.es.wfb.generated.MetaTask) _metaTaskList.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaTask[] getMetaTask() {
		com.dranotia.es.wfb.generated.MetaTask[] mArray = new com.dranotia.es.wfb.generated.MetaTask[0];
		// toArray copies into a new array of the list's size, so rearranging the returned array
		// leaves the list unchanged, though the task objects themselves are shared.
		return (com.dranotia.es.wfb.generated.MetaTask[]) _metaTaskList
				.toArray(mArray);
	}

	public int getMetaTaskCount() {
		return _metaTaskList.size();
	}

	public java.lang.String getNodeId() {
		return _nodeId;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public java.util.Iterator<? extends com.dranotia.es.wfb.generated.MetaTask> iterateMetaTask() {
		return _metaTaskList.iterator();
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

	public void removeAllMetaTask() {
		_metaTaskList.clear();
	}

	public boolean removeMetaTask(com.dranotia.es.wfb.generated.MetaTask vMetaTask) {
		// Matches with equals and removes only the first equal entry, returning false and leaving
		// the list unchanged when none is found.
		boolean removed = _metaTaskList.remove(vMetaTask);
		return removed;
	}

	public com.dranotia.es.wfb.generated.MetaTask removeMetaTaskAt(int index) {
		java.lang.Object obj = _metaTaskList.remove(index);
		return (com.dranotia.es.wfb.generated.MetaTask) obj;
	}

	public void setEmbeddedNextNodeId(java.lang.String embeddedNextNodeId) {
		_embeddedNextNodeId = embeddedNextNodeId;
	}

	public void setMetaNextNode(com.dranotia.es.wfb.generated.MetaNextNode metaNextNode) {
		_metaNextNode = metaNextNode;
	}

	public void setMetaTask(int index,
			com.dranotia.es.wfb.generated.MetaTask vMetaTask)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaTaskList.size()) {
			// Only replaces an existing position: an index equal to the size is rejected here, so
			// use addMetaTask to append.
			throw new IndexOutOfBoundsException(
					"setMetaTask: Index value '" + index
							+ "' not in range [0.." + (_metaTaskList.size() - 1)
							+ "]");
		}

		_metaTaskList.set(index, vMetaTask);
	}

	public void setMetaTask(com.dranotia.es.wfb.generated.MetaTask[] vMetaTaskArray) {
		// -- copy array
		_metaTaskList.clear();

		// Runs after the clear above, so the list ends up holding exactly the array's entries in
		// array order.
		for (int i = 0; i < vMetaTaskArray.length; i++) {
			_metaTaskList.add(vMetaTaskArray[i]);
		}
	}

	public void setNodeId(java.lang.String nodeId) {
		_nodeId = nodeId;
	}

	public static com.dranotia.es.wfb.generated.MetaNodeType unmarshal(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaNodeType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaNodeType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
