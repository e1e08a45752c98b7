/*
 * Groups the task and variable ids that a branching decision reads with the branches that may
 * follow, kept in list order, and maps the whole group to and from XML through Castor. Each
 * MetaBranch added here holds its own conditions, so marshalling this object writes the branches
 * and their conditions together. The branch list exists from construction and changes only through
 * addMetaBranch and setMetaBranch.
 */
package com.dranotia.es.wfb.generated;

/**
 * The task and variable a branching node reads, and its branches in order.
 */
public class MetaBranchSource implements java.io.Serializable {
	private java.lang.String _taskId;

	private java.lang.String _variableId;

	/**
	 * Holds branches in insertion order; it is never null because it is created at declaration.
	 */
	private java.util.List<com.dranotia.es.wfb.generated.MetaBranch> _metaBranchList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaBranch>();

	public void addMetaBranch(com.dranotia.es.wfb.generated.MetaBranch vMetaBranch)
			throws java.lang.IndexOutOfBoundsException {
		_metaBranchList.add(vMetaBranch);
	}

	public void addMetaBranch(int index,
			com.dranotia.es.wfb.generated.MetaBranch vMetaBranch)
			throws java.lang.IndexOutOfBoundsException {
		// Inserting at 0 shifts the existing branches up by one; an index above size makes the
		// list throw IndexOutOfBoundsException.
		_metaBranchList.add(index, vMetaBranch);
	}

	public com.dranotia.es.wfb.generated.MetaBranch getMetaBranch(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaBranchList.size()) {
			// Thrown before the list is read, with the valid range in the message.
			throw new IndexOutOfBoundsException(
					"getMetaBranch: Index value '" + index
							+ "' not in range [0.." + (_metaBranchList.size() - 1)
							+ "]");
		}

		return (com.dranotia.es.wfb.generated.MetaBranch) _metaBranchList.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaBranch[] getMetaBranch() {
		// Returns a new array, so reordering it does not reorder the branches held here.
		com.dranotia.es.wfb.generated.MetaBranch[] mArray = new com.dranotia.es.wfb.generated.MetaBranch[0];
		return (com.dranotia.es.wfb.generated.MetaBranch[]) _metaBranchList
				.toArray(mArray);
	}

	public java.lang.String getTaskId() {
		return _taskId;
	}

	public java.lang.String getVariableId() {
		return _variableId;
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

	public void setMetaBranch(com.dranotia.es.wfb.generated.MetaBranch[] vMetaBranchArray) {
		// -- copy array
		_metaBranchList.clear();

		// Runs after the clear, so the array fully replaces the previous branches instead of
		// adding to them.
		for (int i = 0; i < vMetaBranchArray.length; i++) {
			_metaBranchList.add(vMetaBranchArray[i]);
		}
	}

	public void setTaskId(java.lang.String taskId) {
		_taskId = taskId;
	}

	public void setVariableId(java.lang.String variableId) {
		_variableId = variableId;
	}

	public static com.dranotia.es.wfb.generated.MetaBranchSource unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaBranchSource) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaBranchSource.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
