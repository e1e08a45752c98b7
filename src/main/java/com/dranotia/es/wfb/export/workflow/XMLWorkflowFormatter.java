package com.dranotia.es.wfb.export.workflow;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.Collections;
import java.util.Map;

/**
 * Formatter for XML-based syntax workflows
 */
public abstract class XMLWorkflowFormatter extends WorkflowFormatter {
    private WBLogger _logger = WBLogger.getInstance(XMLWorkflowFormatter.class);

    /**
     * Writes the top element around the body. Subclasses choose its name and attributes.
     */
    protected XMLWorkflowFormatter(WorkflowSyntaxWriter aXWriter, WorkflowExportContext aContext) {
        super(aXWriter, aContext);
    }

    /**
     * Starts the workflow - initializes the top element
     */
    @Override
    protected void startWorkflow() throws WorkflowException {
        // A newline is written before the top element as well as after it.
        getWorkflowSyntaxWriter().newline();
        getWorkflowSyntaxWriter().startElement(getTopElement());
        // The attributes are written in the order the map iterates, and HashMap order is not
        // defined.
        for (Map.Entry<String,String> attr : getTopElementAttributes().entrySet()) {
            getWorkflowSyntaxWriter().addAttribute(attr.getKey(), attr.getValue());
        }
        getWorkflowSyntaxWriter().newline();
    }

    /**
     * Ends the workflow - closes out top element
     */
    @Override
    protected void endWorkflow() throws WorkflowException {
        // This uses the same getTopElement name as startWorkflow, so the open and close tags
        // match.
        getWorkflowSyntaxWriter().endElement(getTopElement());
        getWorkflowSyntaxWriter().newline();
    }

    /**
     * Gets the top XML element
     * @return the element name
     */
    protected abstract String getTopElement();

    /**
     * Gets the top level element attributes
     * @return the attributes
     */
    protected Map<String,String> getTopElementAttributes() {
        return Collections.emptyMap();
    }
}
