/*
 * Wraps a single string value so that Castor can write it to and read it from XML.
 */
package com.dranotia.es.wfb.generated;

/**
 * Holds one scalar property value as text.
 */
public class MetaPropertyValueType implements java.io.Serializable {
	/**
	 * Null until setValue or unmarshal assigns it; the text is neither trimmed nor converted here.
	 */
	private java.lang.String _value;

	public java.lang.String getValue() {
		return _value;
	}

	/**
	 * Turns a ValidationException from validate into false; other exceptions are not caught.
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

	public void setValue(java.lang.String value) {
		_value = value;
	}

	/**
	 * Each call parses the reader's XML into a new instance.
	 */
	public static com.dranotia.es.wfb.generated.MetaPropertyValueType unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaPropertyValueType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaPropertyValueType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
