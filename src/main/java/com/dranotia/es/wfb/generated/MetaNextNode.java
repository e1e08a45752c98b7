/*
 * Holds a node's default next-node id and an optional MetaBranchSource, and lets Castor convert
 * both to and from XML. The branch source is stored by reference, so changes made to it after
 * setMetaBranchSource show up here and in any XML written later. Both fields start as null.
 */
package com.dranotia.es.wfb.generated;

/**
 * Where a node leads: the id of its default next node, if any, and its branch source when
 * the node branches.
 */
public class MetaNextNode implements java.io.Serializable {
	/**
	 * Null until setDefaultNextNodeId or unmarshal assigns it.
	 */
	private java.lang.String _defaultNextNodeId;

	private com.dranotia.es.wfb.generated.MetaBranchSource _metaBranchSource;

	public java.lang.String getDefaultNextNodeId() {
		return _defaultNextNodeId;
	}

	public com.dranotia.es.wfb.generated.MetaBranchSource getMetaBranchSource() {
		return _metaBranchSource;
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

	public void setDefaultNextNodeId(java.lang.String defaultNextNodeId) {
		_defaultNextNodeId = defaultNextNodeId;
	}

	public void setMetaBranchSource(com.dranotia.es.wfb.generated.MetaBranchSource metaBranchSource) {
		// No copy is made; the caller's object becomes part of this node description.
		_metaBranchSource = metaBranchSource;
	}

	public static com.dranotia.es.wfb.generated.MetaNextNode unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaNextNode) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaNextNode.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
