package com.dranotia.es.wfb.export.workflow;

import com.dranotia.es.wfb.export.task.TaskFormatter;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalService;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import org.apache.commons.lang3.StringUtils;

/**
 * Formatter for workflows.  Serializes workflow text into a byte array.
 */
public abstract class WorkflowFormatter {
    protected final WorkflowSyntaxWriter _writer;
    protected final WorkflowExportContext _context;

    /**
     * Constructs a workflow formatter to write to the buffer
     * @param aWriter the writer to write to
     * @param aContext the export context
     */
    public WorkflowFormatter(WorkflowSyntaxWriter aWriter, WorkflowExportContext aContext) {
        _writer = aWriter;
        _context = aContext;
    }

    /**
     * Formats the workflow to a byte array
     * @return the workflow text as a byte array
     * @throws WorkflowException if an error occurs
     */
    public byte[] format() throws WorkflowException {
        //write the header
        startWorkflow();

        //write the body
        processTaskGraph();

        //write the footer
        endWorkflow();

        //return the byte array
        return getBytes();
    }

    /**
     * Each node the traversal visits is passed to the adapter from getTaskNodeFormatAdapter, which
     * is where the body output is produced.
     */
    protected void processTaskGraph() throws WorkflowException {
        //traverse the tree
        TaskGraphTraversalService taskGraphTraversalService = TaskGraphTraversalService.getServiceForAdapter(getTaskNodeFormatAdapter());
        taskGraphTraversalService.traverseGraphFromFlow(_context.getWorkflow().getRootTaskFlow());
    }

    protected byte[] getBytes() throws WorkflowWriterException {
        return _writer.toByteArray();
    }

    protected final WorkflowSyntaxWriter getWorkflowSyntaxWriter() {
        return _writer;
    }

    protected final WorkflowExportContext getWorkflowExportContext() {
        return _context;
    }

    /**
     * Gets a new Task Node adapter
     * @return the task node adapter
     */
    protected abstract TaskGraphTraversalAdapter getTaskNodeFormatAdapter();

    /**
     * Starts the workflow - initializes the top element
     */
    protected abstract void startWorkflow() throws WorkflowException;

    /**
     * Ends the workflow - closes out top element
     */
    protected abstract void endWorkflow() throws WorkflowException;

    /**
     * Formats a task and writes out the output through the WorkflowSyntaxWriter
     * @param aTask the task to format
     */
    protected void formatTask(Task aTask) throws WorkflowException {
        //convert the task
        TaskFormatter formatter = getTaskFormatter(aTask);
        // A null formatter means the task is silently left out of the output.
        if (formatter != null) {
            formatter.formatTask(_writer, _context, aTask);
        }
    }

    /**
     * Gets the formatter to use for a Task
     * @param aTask the task to get the formatter for
     * @return the task formatter
     */
    protected TaskFormatter getTaskFormatter(Task aTask) {
        // The default formatter is only used when the export function class name is blank, meaning
        // null, empty or whitespace.
        TaskFormatter formatter = getDefaultTaskFormatter();
        if (!StringUtils.isBlank(aTask.getExportFunctionClassName())) {
            try {
                // The named class must have an accessible no-argument constructor and implement
                // TaskFormatter. If it does not implement TaskFormatter, the ClassCastException is
                // not caught here.
                formatter = (TaskFormatter)Class.forName(aTask.getExportFunctionClassName()).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // Any load or instantiation failure makes the task get skipped, not switched to
                // the default formatter.
                return null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return formatter;
    }

    /**
     * Returns the task formatter to use when a task names no export function class
     * @return the default formatter
     */
    protected abstract TaskFormatter getDefaultTaskFormatter();
}
