/*
 * Keeps a task spec's Task entries in insertion order in one list, and moves the whole object to
 * and from XML through Castor's static Marshaller and Unmarshaller. Each validation runs a fresh
 * Castor Validator, and isValid gives that same check as a boolean.
 */
package com.dranotia.es.wfb.generated;

/**
 * Root of a task spec file: the ordered list of Task entries it defines. Castor binds it by
 * introspection, so the root element is <tasks> and each entry a <task> child.
 */
public class Tasks implements java.io.Serializable {

    /**
     * Created empty in the constructor and never replaced, so it is never null; setTask refills it
     * in place.
     */
    private java.util.List<com.dranotia.es.wfb.generated.Task> _taskList;


    public Tasks() {
        super();
        this._taskList = new java.util.ArrayList<>();
    }

    public void addTask(final com.dranotia.es.wfb.generated.Task vTask)
    throws java.lang.IndexOutOfBoundsException {
        this._taskList.add(vTask);
    }

    public void addTask(final int index, final com.dranotia.es.wfb.generated.Task vTask)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 up to the current size, so an index equal to the size
        // appends; any other value throws IndexOutOfBoundsException.
        this._taskList.add(index, vTask);
    }

    public com.dranotia.es.wfb.generated.Task getTask(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // Checked here so the message names the valid range: with three entries, index 3 fails and
        // reports [0..2]; an empty list reports [0..-1].
        if ((index < 0) || (index >= this._taskList.size())) {
            throw new IndexOutOfBoundsException("getTask: Index value '" + index + "' not in range [0.." + (this._taskList.size() - 1) + "]");
        }

        return (com.dranotia.es.wfb.generated.Task) this._taskList.get(index);
    }

    public com.dranotia.es.wfb.generated.Task[] getTask() {
        final com.dranotia.es.wfb.generated.Task[] array = new com.dranotia.es.wfb.generated.Task[0];
        // Given a zero-length array, toArray allocates one of the list's size, so an empty list
        // yields an empty array rather than null.
        return (com.dranotia.es.wfb.generated.Task[]) this._taskList.toArray(array);
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setTask(final com.dranotia.es.wfb.generated.Task[] vTaskArray) {
        // Clearing first replaces the old entries instead of merging with them; a null array then
        // fails on its length and leaves the list empty.
        this._taskList.clear();
        for (int i = 0; i < vTaskArray.length; i++) {
            this._taskList.add(vTaskArray[i]);
        }
    }

    public static com.dranotia.es.wfb.generated.Tasks unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.dranotia.es.wfb.generated.Tasks) org.exolab.castor.xml.Unmarshaller.unmarshal(com.dranotia.es.wfb.generated.Tasks.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
