/*
 * Holds five independent contact strings and converts them to and from XML through Castor. Each
 * setter stores its argument unchanged, with no format check on email, phone or website here, so
 * any checking beyond Castor's validator lies with the callers.
 */
package com.dranotia.es.wfb.generated;

/**
 * The vendor contact details saved with a solution.
 */
public class MetaVendorInfo implements java.io.Serializable {
	private java.lang.String _email;

	private java.lang.String _name;

	private java.lang.String _phone;

	private java.lang.String _prefix;

	private java.lang.String _website;

	public java.lang.String getEmail() {
		return _email;
	}

	public java.lang.String getName() {
		return _name;
	}

	public java.lang.String getPhone() {
		return _phone;
	}

	public java.lang.String getPrefix() {
		return _prefix;
	}

	public java.lang.String getWebsite() {
		return _website;
	}

	/**
	 * Returns false only for a ValidationException; any other exception raised by validate
	 * propagates.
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

	public void setEmail(java.lang.String email) {
		_email = email;
	}

	public void setName(java.lang.String name) {
		_name = name;
	}

	public void setPhone(java.lang.String phone) {
		_phone = phone;
	}

	public void setPrefix(java.lang.String prefix) {
		_prefix = prefix;
	}

	public void setWebsite(java.lang.String website) {
		_website = website;
	}

	/**
	 * Creates a new instance from the reader's XML rather than filling in an existing one.
	 */
	public static com.dranotia.es.wfb.generated.MetaVendorInfo unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaVendorInfo) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaVendorInfo.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Castor Validator is created for each call.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
