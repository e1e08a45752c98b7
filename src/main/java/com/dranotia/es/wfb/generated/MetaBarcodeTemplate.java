/*
 * Carries a barcode template's name and its template text as two strings, and lets Castor write it
 * to or read it from XML.
 */
package com.dranotia.es.wfb.generated;

/**
 * A barcode template saved with the profile, by name with its template text.
 */
public class MetaBarcodeTemplate implements java.io.Serializable {
	private java.lang.String _name;

	private java.lang.String _barcodeInfo;

	public java.lang.String getBarcodeInfo() {
		return _barcodeInfo;
	}

	public java.lang.String getName() {
		return _name;
	}

	/**
	 * Only a ValidationException is turned into false; any other exception from validate still
	 * reaches the caller.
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

	public void setBarcodeInfo(java.lang.String barcodeInfo) {
		_barcodeInfo = barcodeInfo;
	}

	public void setName(java.lang.String name) {
		_name = name;
	}

	public static com.dranotia.es.wfb.generated.MetaBarcodeTemplate unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds a new instance from the reader's XML. The cast holds because this class is the
		// target type passed to Castor.
		return (com.dranotia.es.wfb.generated.MetaBarcodeTemplate) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaBarcodeTemplate.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
