/*
 * Adapts an XmlBufferWriter to the syntax writer contract and rewraps each XMLStreamException as a
 * WorkflowWriterException. The array calls write nothing, variables appear as their formatted id,
 * and toByteArray finishes the buffer before returning its bytes.
 */
package com.dranotia.es.wfb.export.writer;

import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.saveFile.XmlBufferWriter;

import javax.xml.stream.XMLStreamException;

/**
 * Writer for XML syntax
 */
public class XMLWorkflowSyntaxWriter implements WorkflowSyntaxWriter {

    public void newline() throws WorkflowWriterException {
        try {
            _writer.newline();
        } catch (XMLStreamException e) {
            throw new WorkflowWriterException(e);
        }
    }

    public void startElement(String aProperty) throws WorkflowWriterException {
        try {
            _writer.startElement(aProperty);
        } catch (XMLStreamException e) {
            throw new WorkflowWriterException(e);
        }
    }

    public void addAttribute(String aProperty, Object anObject) throws WorkflowWriterException {
        try {
            // Unlike the JSON writer, a null value is not skipped: calling toString() on it throws
            // a NullPointerException. Booleans and numbers are written as their text.
            _writer.attribute(aProperty, anObject.toString());
        } catch (XMLStreamException e) {
            throw new WorkflowWriterException(e);
        }
    }

    public String formatVariable(Variable aVariable) {
        return aVariable.getFormattedId();
    }

    public void endElement(String aProperty) throws WorkflowWriterException {
        try {
            _writer.endElement(aProperty);
        } catch (XMLStreamException e) {
            throw new WorkflowWriterException(e);
        }
    }

    public void emptyElement(String aProperty) throws WorkflowWriterException {
        try {
            _writer.emptyElement(aProperty);
        } catch (XMLStreamException e) {
            throw new WorkflowWriterException(e);
        }
    }

    /**
     * Arrays have no XML form here, so startArray and endArray do nothing, and elements written
     * between them go directly under the enclosing element.
     */
    public void startArray(String aProperty) throws WorkflowWriterException {
    }

    public void endArray(String aProperty) throws WorkflowWriterException {
    }

    public void writeCharacters(String aChars) throws WorkflowWriterException {
        try {
            _writer.writeCharacters(aChars);
        } catch (XMLStreamException e) {
            throw new WorkflowWriterException(e);
        }
    }

    public byte[] toByteArray() throws WorkflowWriterException {
        // finish() must succeed before the bytes are read; a false result raises an exception
        // instead of returning output.
        if (!_writer.finish()) {
            throw new WorkflowWriterException("Error closing XMLBufferWriter");
        }
        return _writer.getOutputBytes();
    }

    /**
     * One buffer per writer instance, and the whole document builds up in it.
     */
    private final XmlBufferWriter _writer = new XmlBufferWriter();
}
