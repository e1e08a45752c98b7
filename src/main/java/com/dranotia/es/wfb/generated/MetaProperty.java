/*
 * Holds a property with a string id, a single MetaPropertyValue and an ordered list of
 * MetaVectoredPropertyValue entries. _choiceValue mirrors whatever setMetaPropertyValue last
 * stored, so getChoiceValue returns that single value as a plain Object. The vectored list uses
 * bounds-checked get and set by index and unchecked add and remove, and the class validates itself
 * and converts to and from XML through Castor.
 */
package com.dranotia.es.wfb.generated;

public class MetaProperty implements java.io.Serializable {
	private java.lang.String _id;

	/**
	 * Typed as Object and written only by setMetaPropertyValue among these methods; adding or
	 * replacing vectored values never changes it, so with only vectored values added it stays
	 * null.
	 */
	private java.lang.Object _choiceValue;

	private com.dranotia.es.wfb.generated.MetaPropertyValue _metaPropertyValue;

	private java.util.List<com.dranotia.es.wfb.generated.MetaVectoredPropertyValue> _metaVectoredPropertyValueList = new java.util.ArrayList<com.dranotia.es.wfb.generated.MetaVectoredPropertyValue>();

	public void addMetaVectoredPropertyValue(
			com.dranotia.es.wfb.generated.MetaVectoredPropertyValue vMetaVectoredPropertyValue)
			throws java.lang.IndexOutOfBoundsException {
		// Appends without touching _metaPropertyValue or _choiceValue, so a single value already
		// set is still reported by getChoiceValue.
		_metaVectoredPropertyValueList.add(vMetaVectoredPropertyValue);
	}

	public void addMetaVectoredPropertyValue(int index,
			com.dranotia.es.wfb.generated.MetaVectoredPropertyValue vMetaVectoredPropertyValue)
			throws java.lang.IndexOutOfBoundsException {
		// Valid positions run from 0 to the current size; inserting at the size appends and any
		// other index throws IndexOutOfBoundsException from ArrayList.
		_metaVectoredPropertyValueList.add(index, vMetaVectoredPropertyValue);
	}

	public java.util.Enumeration<? extends com.dranotia.es.wfb.generated.MetaVectoredPropertyValue> enumerateMetaVectoredPropertyValue() {
		return java.util.Collections.enumeration(_metaVectoredPropertyValueList);
	}

	public java.lang.Object getChoiceValue() {
		// Returns the same object as getMetaPropertyValue after setMetaPropertyValue, including
		// null if null was set.
		return _choiceValue;
	}

	public java.lang.String getId() {
		return _id;
	}

	public com.dranotia.es.wfb.generated.MetaPropertyValue getMetaPropertyValue() {
		return _metaPropertyValue;
	}

	public com.dranotia.es.wfb.generated.MetaVectoredPropertyValue getMetaVectoredPropertyValue(
			int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaVectoredPropertyValueList.size()) {
			// With an empty list every index fails and the message shows the range as [0..-1].
			throw new IndexOutOfBoundsException(
					"getMetaVectoredPropertyValue: Index value '" + index
							+ "' not in range [0.."
							+ (_metaVectoredPropertyValueList.size() - 1) + "]");
		}

		return (com.dranotia.es.wfb.generated.MetaVectoredPropertyValue) _metaVectoredPropertyValueList
				.get(index);
	}

	public com.dranotia.es.wfb.generated.MetaVectoredPropertyValue[] getMetaVectoredPropertyValue() {
		com.dranotia.es.wfb.generated.MetaVectoredPropertyValue[] mArray = new com.dranotia.es.wfb.generated.MetaVectoredPropertyValue[0];
		// Copies into a new array sized to the list, so the caller can change the array without
		// affecting the list; the value objects are shared.
		return (com.dranotia.es.wfb.generated.MetaVectoredPropertyValue[]) _metaVectoredPropertyValueList
				.toArray(mArray);
	}

	public int getMetaVectoredPropertyValueCount() {
		return _metaVectoredPropertyValueList.size();
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public java.util.Iterator<? extends com.dranotia.es.wfb.generated.MetaVectoredPropertyValue> iterateMetaVectoredPropertyValue() {
		return _metaVectoredPropertyValueList.iterator();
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

	public void removeAllMetaVectoredPropertyValue() {
		_metaVectoredPropertyValueList.clear();
	}

	public boolean removeMetaVectoredPropertyValue(
			com.dranotia.es.wfb.generated.MetaVectoredPropertyValue vMetaVectoredPropertyValue) {
		// Matches by equals and removes only the first equal entry; returns false when absent.
		boolean removed = _metaVectoredPropertyValueList
				.remove(vMetaVectoredPropertyValue);
		return removed;
	}

	public com.dranotia.es.wfb.generated.MetaVectoredPropertyValue removeMetaVectoredPropertyValueAt(
			int index) {
		java.lang.Object obj = _metaVectoredPropertyValueList.remove(index);
		return (com.dranotia.es.wfb.generated.MetaVectoredPropertyValue) obj;
	}

	public void setId(java.lang.String id) {
		_id = id;
	}

	public void setMetaPropertyValue(
			com.dranotia.es.wfb.generated.MetaPropertyValue metaPropertyValue) {
		_metaPropertyValue = metaPropertyValue;
		// Keeps the choice holder pointing at the same object, so getChoiceValue and
		// getMetaPropertyValue agree after this call; passing null clears both.
		_choiceValue = metaPropertyValue;
	}

	public void setMetaVectoredPropertyValue(
			int index,
			com.dranotia.es.wfb.generated.MetaVectoredPropertyValue vMetaVectoredPropertyValue)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _metaVectoredPropertyValueList.size()) {
			// An index equal to the size is rejected, so this only replaces; use
			// addMetaVectoredPropertyValue to grow the list.
			throw new IndexOutOfBoundsException(
					"setMetaVectoredPropertyValue: Index value '" + index
							+ "' not in range [0.."
							+ (_metaVectoredPropertyValueList.size() - 1) + "]");
		}

		_metaVectoredPropertyValueList.set(index, vMetaVectoredPropertyValue);
	}

	public void setMetaVectoredPropertyValue(
			com.dranotia.es.wfb.generated.MetaVectoredPropertyValue[] vMetaVectoredPropertyValueArray) {
		// -- copy array
		_metaVectoredPropertyValueList.clear();

		// Runs after the clear above, so the list ends with exactly the array's entries in order;
		// a null array throws NullPointerException after the old entries are already gone.
		for (int i = 0; i < vMetaVectoredPropertyValueArray.length; i++) {
			_metaVectoredPropertyValueList
					.add(vMetaVectoredPropertyValueArray[i]);
		}
	}

	public static com.dranotia.es.wfb.generated.MetaProperty unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (com.dranotia.es.wfb.generated.MetaProperty) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.dranotia.es.wfb.generated.MetaProperty.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
