/*
 * Pairs a comparison kind, held as a MetaConditionalExpressionType value, with the right-hand
 * value as text, and converts the pair to and from XML through Castor. Neither field has a
 * default, so both stay null until their setters or unmarshal fill them.
 */
package com.dranotia.es.wfb.generated;

/**
 * A condition on a branch: the kind of comparison and the value compared with.
 */
public class MetaConditional implements java.io.Serializable {
	private com.dranotia.es.wfb.generated.types.MetaConditionalExpressionType _expression;

	/**
	 * Stored as a string whatever the comparison kind; no conversion happens in this class.
	 */
	private java.lang.String _rightHandValue;

	public com.dranotia.es.wfb.generated.types.MetaConditionalExpressionType getExpression() {
		return _expression;
	}

	public java.lang.String getRightHandValue() {
		return _rightHandValue;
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

	public void setExpression(com.dranotia.es.wfb.generated.types.MetaConditionalExpressionType expression) {
		// Stores the reference as given, including null.
		_expression = expression;
	}

	public void setRightHandValue(java.lang.String rightHandValue) {
		_rightHandValue = rightHandValue;
	}

	public static com.dranotia.es.wfb.generated.MetaConditional unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new instance built from the reader's XML; failures come back as the declared
		// Castor exceptions.
		return (com.dranotia.es.wfb.generated.MetaConditional) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaConditional.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
