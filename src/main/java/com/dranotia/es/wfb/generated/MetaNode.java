/*
 * Gives the node data held in MetaNodeType its own Castor XML entry points: validate checks the
 * object with a Castor Validator, isValid turns that check into a boolean, the two marshal methods
 * write it as XML, and the static unmarshal reads XML into a new MetaNode.
 */
package com.dranotia.es.wfb.generated;

public class MetaNode extends com.dranotia.es.wfb.generated.MetaNodeType implements java.io.Serializable {
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException is swallowed here, so callers learn only pass or fail, not
			// which constraint broke.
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

	public static com.dranotia.es.wfb.generated.MetaNode unmarshal(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaNode) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaNode.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
