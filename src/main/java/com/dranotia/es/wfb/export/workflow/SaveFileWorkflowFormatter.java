/*
 * Sets up an XML export whose top element is named Profile and which formats every task with one
 * shared SaveFileTaskFormatter. The formatter is also its own traversal adapter, so the traversal
 * calls processTaskNode on this object.
 */
package com.dranotia.es.wfb.export.workflow;

import com.dranotia.es.wfb.export.task.SaveFileTaskFormatter;
import com.dranotia.es.wfb.export.task.TaskFormatter;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

public class SaveFileWorkflowFormatter extends XMLWorkflowFormatter implements TaskGraphTraversalAdapter {

	public SaveFileWorkflowFormatter(WorkflowSyntaxWriter writer, WorkflowExportContext workflowExportContext) {
		super(writer, workflowExportContext);
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.XMLWorkflowFormatter#getTopElement()
	 */
	@Override
	protected String getTopElement() {
		// The name returned here becomes the top element of the XML output, since it overrides
		// getTopElement from XMLWorkflowFormatter.
		return "Profile";
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getTaskNodeFormatAdapter()
	 */
	@Override
	protected TaskGraphTraversalAdapter getTaskNodeFormatAdapter() {
		return this;
	}

	/**
	 * @see com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter#processTaskNode(com.dranotia.es.wfb.model.navigation.TaskNode)
	 */
	public void processTaskNode(TaskNode taskNode) throws WorkflowException {
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getTaskFormatter(com.dranotia.es.wfb.model.Task)
	 */
	@Override
	protected TaskFormatter getTaskFormatter(Task task) {
		// Every task, whatever its type or classification, gets the default formatter.
		return getDefaultTaskFormatter();
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getDefaultTaskFormatter()
	 */
	@Override
	protected TaskFormatter getDefaultTaskFormatter() {
		return _defaultTaskFormatter;
	}

	/**
	 * A single instance is created per workflow formatter and shared by all tasks.
	 */
	private final TaskFormatter _defaultTaskFormatter = new SaveFileTaskFormatter();
}
