/*
 * Describes a task for XML storage through Castor: identifying strings, a position number, and two
 * ordered lists, one of properties and one of nested tasks. Each list is created at its
 * declaration and edited only through its add and set methods. The getters return either one
 * bounds-checked entry or a fresh array copy. The position is a primitive long, so a separate
 * marker records whether it was set; setOrderWithinNode sets both, while deleteOrderWithinNode
 * clears only the marker.
 */
package com.dranotia.es.wfb.generated;

/**
 * A saved task: its id, type and user label, its position within the node, the properties
 * that differ from their defaults, and its subtasks as nested tasks, all kept in order.
 */
public class MetaTaskType implements java.io.Serializable {
	private java.lang.String _id;

	private java.lang.String _taskType;

	private java.lang.String _userLabel;

	/**
	 * Written for information only; loading relies on the order of the task list.
	 */
	private long _orderWithinNode;

	/**
	 * False until setOrderWithinNode runs, and false again after deleteOrderWithinNode, even
	 * though _orderWithinNode keeps its last value.
	 */
	private boolean _has_orderWithinNode;

	private java.util.List<com.dranotia.es.wfb.generated.MetaProperty> _metaPropertyList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaProperty>();

	/**
	 * Kept apart from the property list, so the two lists have independent indexes.
	 */
	private java.util.List<com.dranotia.es.wfb.generated.MetaTask> _metaTaskList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaTask>();

	public void addMetaProperty(com.dranotia.es.wfb.generated.MetaProperty vMetaProperty)
			throws java.lang.IndexOutOfBoundsException {
		_metaPropertyList.add(vMetaProperty);
	}

	public void addMetaProperty(int index,
			com.dranotia.es.wfb.generated.MetaProperty vMetaProperty)
			throws java.lang.IndexOutOfBoundsException {
		// Any index from 0 up to the list size is accepted, where size appends; anything else
		// throws IndexOutOfBoundsException.
		_metaPropertyList.add(index, vMetaProperty);
	}

	public void addMetaTask(com.dranotia.es.wfb.generated.MetaTask vMetaTask)
			throws java.lang.IndexOutOfBoundsException {
		_metaTaskList.add(vMetaTask);
	}

	public void addMetaTask(int index,
			com.dranotia.es.wfb.generated.MetaTask vMetaTask)
			throws java.lang.IndexOutOfBoundsException {
		_metaTaskList.add(index, vMetaTask);
	}

	public void deleteOrderWithinNode() {
		// Only the marker is reset. getOrderWithinNode still returns the old number, so
		// hasOrderWithinNode is the way to tell whether that number applies.
		this._has_orderWithinNode = false;
	}

	public java.lang.String getId() {
		return _id;
	}

	public com.dranotia.es.wfb.generated.MetaProperty getMetaProperty(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaPropertyList.size()) {
			// With an empty property list the message reads [0..-1].
			throw new IndexOutOfBoundsException(
					"getMetaProperty: Index value '" + index
							+ "' not in range [0.." + (_metaPropertyList.size() - 1)
							+ "]");
		}

		return (com.dranotia.es.wfb.generated.MetaProperty) _metaPropertyList.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaProperty[] getMetaProperty() {
		com.dranotia.es.wfb.generated.MetaProperty[] mArray = new com.dranotia.es.wfb.generated.MetaProperty[0];
		// Returns a new array sized to the list; the list itself is never handed out.
		return (com.dranotia.es.wfb.generated.MetaProperty[]) _metaPropertyList
				.toArray(mArray);
	}

	public com.dranotia.es.wfb.generated.MetaTask getMetaTask(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaTaskList.size()) {
			throw new IndexOutOfBoundsException(
					"getMetaTask: Index value '" + index
							+ "' not in range [0.." + (_metaTaskList.size() - 1)
							+ "]");
		}

		return (com.dranotia.es.wfb.generated.MetaTask) _metaTaskList.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaTask[] getMetaTask() {
		com.dranotia.es.wfb.generated.MetaTask[] mArray = new com.dranotia.es.wfb.generated.MetaTask[0];
		return (com.dranotia.es.wfb.generated.MetaTask[]) _metaTaskList
				.toArray(mArray);
	}

	/**
	 * Returns 0 on a new object, the default for long, while hasOrderWithinNode is still false.
	 */
	public long getOrderWithinNode() {
		return _orderWithinNode;
	}

	public java.lang.String getTaskType() {
		return _taskType;
	}

	public java.lang.String getUserLabel() {
		return _userLabel;
	}

	public boolean hasOrderWithinNode() {
		return _has_orderWithinNode;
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

	public void setId(java.lang.String id) {
		_id = id;
	}

	public void setMetaProperty(com.dranotia.es.wfb.generated.MetaProperty[] vMetaPropertyArray) {
		// -- copy array
		_metaPropertyList.clear();

		// Copying after the clear makes this a replacement. A null array leaves the property list
		// empty before throwing NullPointerException.
		for (int i = 0; i < vMetaPropertyArray.length; i++) {
			_metaPropertyList.add(vMetaPropertyArray[i]);
		}
	}

	public void setMetaTask(com.dranotia.es.wfb.generated.MetaTask[] vMetaTaskArray) {
		// -- copy array
		_metaTaskList.clear();

		// Same replace behaviour as setMetaProperty, applied only to the nested tasks.
		for (int i = 0; i < vMetaTaskArray.length; i++) {
			_metaTaskList.add(vMetaTaskArray[i]);
		}
	}

	public void setOrderWithinNode(long orderWithinNode) {
		_orderWithinNode = orderWithinNode;
		// Setting the marker here is what makes hasOrderWithinNode return true.
		_has_orderWithinNode = true;
	}

	public void setTaskType(java.lang.String taskType) {
		_taskType = taskType;
	}

	public void setUserLabel(java.lang.String userLabel) {
		_userLabel = userLabel;
	}

	public static com.dranotia.es.wfb.generated.MetaTaskType unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaTaskType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaTaskType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
