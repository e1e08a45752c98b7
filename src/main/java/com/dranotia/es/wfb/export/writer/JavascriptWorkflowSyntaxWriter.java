/*
 * Builds a Jackson JSON tree instead of streaming text. startElement and startArray push the
 * current container on a stack and descend into a new child, while the end calls pop back.
 * Attributes set fields on the current object or append values to the current array, and
 * toByteArray pretty-prints the root into the byte buffer. Calls must nest, because each end pops
 * one level whatever name it is given.
 */
package com.dranotia.es.wfb.export.writer;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.variables.Variable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Stack;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ContainerNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Writer for JSON/Javascript style syntax
 */
public class JavascriptWorkflowSyntaxWriter implements WorkflowSyntaxWriter {

    public JavascriptWorkflowSyntaxWriter() {
        _rootNode = _mapper.createObjectNode();
        _currentNode = _rootNode;
    }

    public void newline() throws WorkflowWriterException {
        //no newlines here
    }

    /**
     * In an object, the child is stored under aProperty and replaces any existing field of that
     * name. In an array, the name is ignored and an anonymous object is appended.
     */
    public void startElement(String aProperty) throws WorkflowWriterException {
        //push the current node on the stack
        _nodeStack.push(_currentNode);
        //create a sub-node
        if (_currentNode instanceof ObjectNode) {
            //start a new object
            _currentNode = ((ObjectNode) _currentNode).putObject(aProperty);
        } else if (_currentNode instanceof ArrayNode) {
            //start a new object & put it in the array
            _currentNode = ((ArrayNode) _currentNode).addObject();
        }

    }

    /**
     * Pops without checking the name, so an extra end call on an empty stack throws
     * java.util.Stack's EmptyStackException.
     */
    public void endElement(String aProperty) throws WorkflowWriterException {
        //make the base node the node we just popped off
        _currentNode = _nodeStack.pop();
    }

    /**
     * Adds an empty object under aProperty and leaves the current node where it was before the
     * call.
     */
    public void emptyElement(String aProperty) throws WorkflowWriterException {
        //basically the same as startElement & then endElement
        startElement(aProperty);
        endElement(aProperty);
    }

    public void addAttribute(String aProperty, Object anObject) throws WorkflowWriterException {
        // Null values are skipped, so the key is absent rather than holding JSON null.
        if (anObject == null) {
            //don't add null values
            return;
        }
        if (_currentNode instanceof ObjectNode) {
            ObjectNode objNode = (ObjectNode) _currentNode;
            // Booleans stay JSON booleans; anything else, including numbers, is stored as text via
            // toString, so an Integer 5 becomes "5".
            if (anObject instanceof Boolean) {
                objNode.put(aProperty, (Boolean)anObject);
            } else {
                objNode.put(aProperty, anObject.toString());
            }
        } else if (_currentNode instanceof ArrayNode) {
            // Inside an array the property name is unused and the value is simply appended.
            ArrayNode arrayNode = (ArrayNode) _currentNode;
            if (anObject instanceof Boolean) {
                arrayNode.add((Boolean)anObject);
            } else {
                arrayNode.add(anObject.toString());
            }
        }

    }

    public void startArray(String aProperty) throws WorkflowWriterException {
        //push the current node on the stack
        _nodeStack.push(_currentNode);

        // Works like startElement but creates an array, named in an object or anonymous inside an
        // array.
        if (_currentNode instanceof ObjectNode) {
            _currentNode = ((ObjectNode) _currentNode).putArray(aProperty);
        } else if (_currentNode instanceof ArrayNode) {
            _currentNode = ((ArrayNode) _currentNode).addArray();
        }

    }

    public void endArray(String aProperty) throws WorkflowWriterException {
        //basically same as ending the element
        endElement(aProperty);
    }

    public String formatVariable(Variable aVariable) {
        Task task = aVariable.getTask();
        TaskNode taskNode = task.getTaskNode();
        //prefer the wrapper task node's id when there is one
        String nodeId = (taskNode.getWrapperTaskNode() != null) ? taskNode.getWrapperTaskNode().getTaskNodeId() : taskNode.getTaskNodeId();
        return "#{" + nodeId + "." + aVariable.getTaskId() + "." + aVariable.getId() + "}";
    }

    public void writeCharacters(String aChars) throws WorkflowWriterException {
        try {
            // Writes straight to the byte stream and bypasses the tree, so this text comes before
            // the JSON that toByteArray appends.
            IOUtils.write(aChars, _outputStream);
        } catch (IOException e) {
            throw new WorkflowWriterException(e);
        }
    }

    public byte[] toByteArray() throws WorkflowWriterException {
        try {
            // Serializes the tree after whatever the stream already holds, then returns all of its
            // bytes.
            _mapper.writerWithDefaultPrettyPrinter().writeValue(_outputStream, _rootNode);
        } catch (IOException e) {
            throw new WorkflowWriterException(e);
        }
        return _outputStream.toByteArray();
    }

    private final ByteArrayOutputStream _outputStream = new ByteArrayOutputStream();
    private ObjectNode _rootNode;
    /**
     * Always the container that attributes and new children go to; it starts as the root.
     */
    private ContainerNode _currentNode;
    private ObjectMapper _mapper = new ObjectMapper();
    /**
     * Holds the parents of the current node, one entry per open element or array.
     */
    private Stack<ContainerNode> _nodeStack = new Stack<ContainerNode>();
}
