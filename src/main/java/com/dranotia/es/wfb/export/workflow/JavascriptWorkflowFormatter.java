/*
 * Writes the workflow as a JavaScript page definition through the WorkflowSyntaxWriter.
 * startWorkflow opens a pages array after a solutionDefinition assignment prefix. The graph
 * traversal then calls processTaskNode once per task node, and each call writes one page element
 * holding a components array and a page_navigator. endWorkflow closes the array and writes
 * firstPage, which formatTaskNode records in the export context, so it has to run after the nodes
 * are processed. Task output itself goes through the formatter that getTaskFormatter chooses for
 * each task.
 */
package com.dranotia.es.wfb.export.workflow;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.task.DoNothingTaskFormatter;
import com.dranotia.es.wfb.export.task.ImageSystemTaskFormatter;
import com.dranotia.es.wfb.export.task.JavascriptTaskFormatter;
import com.dranotia.es.wfb.export.task.TaskFormatter;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.tasks.FormTask;
import com.dranotia.es.wfb.model.tasks.SystemTask;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class JavascriptWorkflowFormatter extends WorkflowFormatter implements TaskGraphTraversalAdapter {

	public JavascriptWorkflowFormatter(WorkflowSyntaxWriter writer, WorkflowExportContext workflowExportContext) {
		super(writer, workflowExportContext);
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#startWorkflow()
	 */
	@Override
	protected void startWorkflow() throws WorkflowException {
		 // The prefix is written before the pages array is opened, so every page element written
		 // per task node lands inside that array.
		 getWorkflowSyntaxWriter().writeCharacters("var solutionDefinition =");
		 getWorkflowSyntaxWriter().startArray("pages");
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#endWorkflow()
	 */
	@Override
	protected void endWorkflow() throws WorkflowException {
		getWorkflowSyntaxWriter().endArray("pages");
		// The first task id is set in formatTaskNode by the first non-system node, so if no such
		// node was processed, the value written here is null.
		getWorkflowSyntaxWriter().addAttribute("firstPage", getWorkflowExportContext().getFirstTaskId()); 
	}

	/**
	 * Builds one page per non-system node: it picks a title, records the first page id, writes the
	 * page's components, and then writes its navigator.
	 */
	protected void formatTaskNode(TaskNode taskNode) throws WorkflowWriterException {

		WorkflowExportContext workflowExportContext = getWorkflowExportContext();
		WorkflowSyntaxWriter workflowSyntaxWriter = getWorkflowSyntaxWriter();

		// Default the title of the page to the application name
		String pageTitle = workflowExportContext.getWorkflow().getSystemProperty("appName").getValueAsString();

		// System tasks produce no page; their formatter only queues Resources.properties and the icons
		if (taskNode.getTask() instanceof SystemTask) {
			try {
				// Returning right after formatting also keeps a system task from becoming the
				// firstPage id.
				formatTask(taskNode.getTask());
			}
			catch (WorkflowException e) {
				// The cause is wrapped because this method declares only WorkflowWriterException,
				// and processTaskNode unwraps it back into a WorkflowException.
				throw new WorkflowWriterException(e);
			}
			return;
		}
		else if (taskNode.getTask() instanceof FormTask) {
			Task task = taskNode.getTask();
			Property property = task.getProperty("pageTitle");
			if (property != null) {
				String value = property.getValueAsString();
				// A blank pageTitle value such as "  " keeps the appName default.
				if (!StringUtils.isBlank(value)) {
					pageTitle = value;
				}
			}
		}

		// Only the first non-system node reaching this line sets the id, because later nodes find
		// it already set.
		if (workflowExportContext.getFirstTaskId() == null) {
			workflowExportContext.setFirstTaskId(taskNode.getTaskNodeId());
		}

		// The page element has no name, since it is an entry of the pages array.
		workflowSyntaxWriter.startElement(null);
		workflowSyntaxWriter.addAttribute("pageId", taskNode.getTaskNodeId());
		workflowSyntaxWriter.addAttribute("title", pageTitle);
		workflowSyntaxWriter.startArray("components");

		try {
			//recursively traverse the task tree
			formatTask(taskNode.getTask());
			// Embedded tasks are written only when the embedded path leads somewhere.
			if (taskNode.getEmbeddedPath().getNextNode() != null) {
				for (TaskNode embeddedTaskNode : taskNode.getEmbeddedTaskFlow().getNodes()) {
						// Each embedded node's task goes into this page's components array, so
						// embedded tasks appear on the same page as the host task.
						formatTask(embeddedTaskNode.getTask());
				}
			}
		}
		catch (WorkflowException e) {
			throw new WorkflowWriterException(e);
		}


		workflowSyntaxWriter.endArray("components");
		// The navigator is written after components is closed and before the page element ends, so
		// it is a sibling of components inside the page.
		formatNavigator(taskNode);
		workflowSyntaxWriter.endElement(null);

	}

	/**
	 * A default child gives default_next_page_id its id. A single-exit node with no default child
	 * gets "exitSolution". A multi-exit node with no default child gets no default at all and
	 * instead writes a path_set of conditional paths.
	 */
	protected void formatNavigator(TaskNode taskNode) throws WorkflowWriterException {

		WorkflowSyntaxWriter workflowSyntaxWriter = getWorkflowSyntaxWriter();

		workflowSyntaxWriter.startElement("page_navigator");

		// Write the default next page id
		if (taskNode.getDefaultChildNode() != null) {
			// always write the default_next_page_id as long as it's not null
			workflowSyntaxWriter.addAttribute("default_next_page_id", taskNode.getDefaultChildNode().getTaskNodeId());
		}
		else if (!taskNode.getNavigationType().isMultiExit()) {
			// if the default_next_page_id is null and we're not a multi-exit
			// page then write out the default next page as the exitSolution
			// page
			workflowSyntaxWriter.addAttribute("default_next_page_id", "exitSolution");

		}

		// If this is a multiExit page then write out the path_set otherwise
		// leave it out
		if (taskNode.getNavigationType().isMultiExit()) {
			workflowSyntaxWriter.startElement("path_set");
			workflowSyntaxWriter.addAttribute("source_variable", workflowSyntaxWriter.formatVariable(taskNode.getNavigatorSourceVariable()));
			workflowSyntaxWriter.startArray("paths");

			Iterator<Path> itr = taskNode.getConditionalPaths().iterator();
			while (itr.hasNext()) {
				Path path = itr.next();
				Iterator<Conditional> condItr = path.getConditionals().iterator();

				// One path entry is written per conditional, not per path. A path with two
				// conditionals yields two entries that share its next_page_id, and a path with no
				// conditionals yields none.
				while (condItr.hasNext()) {
					Conditional conditional = condItr.next();
					workflowSyntaxWriter.startElement(null);
					workflowSyntaxWriter.addAttribute("next_page_id", getNextPageId(path.getNextNode()));
					workflowSyntaxWriter.startElement("condition");
					// The expression is written as the enum constant's name().
					workflowSyntaxWriter.addAttribute("expression", conditional.getExpression().name());
					workflowSyntaxWriter.addAttribute("right_hand_value", conditional.getRightHandValue());
					workflowSyntaxWriter.endElement("condition");
					workflowSyntaxWriter.endElement(null);
				}
			}

			workflowSyntaxWriter.endArray("paths");
			workflowSyntaxWriter.endElement("path_set");

		}

		workflowSyntaxWriter.endElement("page_navigator");
	}

	/**
	 * A path with no next node maps to the "exitSolution" page id.
	 */
	private String getNextPageId(TaskNode nextNode) {
		if (nextNode == null) {
			return "exitSolution";
		}
		else {
			return nextNode.getTaskNodeId();
		}
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getTaskFormatter(com.dranotia.es.wfb.model.Task)
	 */
	@Override
	protected TaskFormatter getTaskFormatter(Task task) {
		// System tasks get an image formatter, branch and form tasks get a formatter that does
		// nothing, and all other tasks fall through to the superclass choice. The first two
		// formatters are created anew on each call.
		if (task instanceof SystemTask) {
			return new ImageSystemTaskFormatter();
		}
		else if (task.getTaskClassification() == Task.TaskClassification.BRANCH || task.getTaskClassification() == Task.TaskClassification.FORM) {
			return new DoNothingTaskFormatter();
		}
		return super.getTaskFormatter(task);
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getDefaultTaskFormatter()
	 */
	@Override
	protected TaskFormatter getDefaultTaskFormatter() {
		// Returns the single JavascriptTaskFormatter instance held by this formatter, so every
		// call shares it.
		return _defaultTaskFormatter;
	}

	/**
	 * @see com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter#processTaskNode(com.dranotia.es.wfb.model.navigation.TaskNode)
	 */
	public void processTaskNode(TaskNode taskNode) throws WorkflowException {
		try {
			formatTaskNode(taskNode);
		}
		catch (WorkflowWriterException e) {
			// Converts the writer exception back into WorkflowException, the type that
			// processTaskNode declares.
			throw new WorkflowException(e);
		}
	}

	/**
	 * @see com.dranotia.es.wfb.export.workflow.WorkflowFormatter#getTaskNodeFormatAdapter()
	 */
	@Override
	protected TaskGraphTraversalAdapter getTaskNodeFormatAdapter() {
		// The formatter acts as its own traversal adapter, so the traversal drives processTaskNode
		// on this object.
		return this;
	}
	
	
	private final WBLogger _logger = WBLogger.getInstance(JavascriptWorkflowFormatter.class);
	private final TaskFormatter _defaultTaskFormatter = new JavascriptTaskFormatter();

}
