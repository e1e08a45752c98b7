/*
 * Stores one value of a vectored property as text together with its long position, and maps both
 * to and from XML through Castor. Because the position is a primitive, a separate marker records
 * whether it was set: setIndex sets both, and deleteIndex clears only the marker.
 */
package com.dranotia.es.wfb.generated;

/**
 * One element of a vectored property value, with its position in the vector.
 */
public class MetaVectoredPropertyValue implements java.io.Serializable {
	private long _index;

	/**
	 * False on a new object, where getIndex still returns 0.
	 */
	private boolean _has_index;

	private java.lang.String _propertyValue;

	public void deleteIndex() {
		// _index keeps its old value; only what hasIndex returns changes.
		this._has_index = false;
	}

	public long getIndex() {
		return _index;
	}

	public java.lang.String getPropertyValue() {
		return _propertyValue;
	}

	public boolean hasIndex() {
		return _has_index;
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

	public void setIndex(long index) {
		_index = index;
		// Needed so that an index of 0 set on purpose can be told apart from the default 0.
		_has_index = true;
	}

	public void setPropertyValue(java.lang.String propertyValue) {
		_propertyValue = propertyValue;
	}

	public static com.dranotia.es.wfb.generated.MetaVectoredPropertyValue unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaVectoredPropertyValue) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaVectoredPropertyValue.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
