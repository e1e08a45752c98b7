/*
 * Implements the syntax writer contract with methods that discard every call, so a formatter
 * driven through it produces no output.
 */
package com.dranotia.es.wfb.export.writer;

import com.dranotia.es.wfb.model.variables.Variable;

/**
 * Writer that does nothing
 */
public class EmptySyntaxWriter implements WorkflowSyntaxWriter {
    public void newline() throws WorkflowWriterException {

    }

    public void startElement(String aProperty) throws WorkflowWriterException {

    }

    public void addAttribute(String aProperty, Object anObject) throws WorkflowWriterException {

    }

    /**
     * Returns null rather than a formatted name. Callers such as the WDL2 formatter pass the
     * result straight into addAttribute, which ignores it here anyway.
     */
    public String formatVariable(Variable aVariable) {
        return null;
    }

    public void endElement(String aProperty) throws WorkflowWriterException {

    }

    public void emptyElement(String aProperty) throws WorkflowWriterException {

    }

    public void startArray(String aProperty) throws WorkflowWriterException {

    }

    public void endArray(String aProperty) throws WorkflowWriterException {

    }

    public void writeCharacters(String aChars) throws WorkflowWriterException {

    }

    /**
     * Returns null, not an empty array, so format() run through this writer yields null.
     */
    public byte[] toByteArray() throws WorkflowWriterException {
        return null;
    }
}
