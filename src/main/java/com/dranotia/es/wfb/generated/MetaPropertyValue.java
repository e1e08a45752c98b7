/*
 * Adds Castor XML entry points to the value data held in MetaPropertyValueType: validate runs a
 * Castor Validator over the object, isValid reports that as a boolean, marshal writes XML to a
 * Writer or SAX ContentHandler, and the static unmarshal builds a MetaPropertyValue from a Reader.
 */
package com.dranotia.es.wfb.generated;

public class MetaPropertyValue extends
		com.dranotia.es.wfb.generated.MetaPropertyValueType implements
		java.io.Serializable {

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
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

	public static com.dranotia.es.wfb.generated.MetaPropertyValue unmarshal(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Asks Castor for a MetaPropertyValue specifically, so the result can be cast to this
		// subclass rather than to MetaPropertyValueType.
		return (com.dranotia.es.wfb.generated.MetaPropertyValue) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaPropertyValue.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
