/*
 * Gives the task data held in MetaTaskType Castor XML entry points: validate and isValid check the
 * object, marshal writes it to a Writer or SAX ContentHandler, and the static unmarshal reads a
 * MetaTask from a Reader.
 */
package com.dranotia.es.wfb.generated;

public class MetaTask extends com.dranotia.es.wfb.generated.MetaTaskType implements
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

	public static com.dranotia.es.wfb.generated.MetaTask unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument tells Castor which type to build, which is why the cast of the
		// returned Object to MetaTask holds.
		return (com.dranotia.es.wfb.generated.MetaTask) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaTask.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
