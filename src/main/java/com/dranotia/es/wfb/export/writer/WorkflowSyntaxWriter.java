/*
 * Defines the output operations the workflow formatters call, so one traversal can emit XML or
 * JSON. These are nested start/end element and array pairs, attributes on the open element,
 * variable reference formatting and raw characters, and toByteArray collects the result at the
 * end.
 */
package com.dranotia.es.wfb.export.writer;

import com.dranotia.es.wfb.model.variables.Variable;

/**
 * Wrapper for writing syntax
 */
public interface WorkflowSyntaxWriter {

    public void newline() throws WorkflowWriterException;
    public void startElement(String aProperty) throws WorkflowWriterException;
    public void addAttribute(String aProperty, Object anObject) throws WorkflowWriterException;
    public String formatVariable(Variable aVariable);
    public void endElement(String aProperty) throws WorkflowWriterException;
    public void emptyElement(String aProperty) throws WorkflowWriterException;
    public void startArray(String aProperty) throws WorkflowWriterException;
    public void endArray(String aProperty) throws WorkflowWriterException;
    public void writeCharacters(String aChars) throws WorkflowWriterException;

    public byte[] toByteArray() throws WorkflowWriterException;
}
