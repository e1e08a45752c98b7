package com.dranotia.es.wfb.export.workflow;

import com.google.common.collect.Maps;
import com.dranotia.es.wfb.export.task.DoNothingTaskFormatter;
import com.dranotia.es.wfb.export.task.ImageSystemTaskFormatter;
import com.dranotia.es.wfb.export.task.TaskFormatter;
import com.dranotia.es.wfb.export.task.WDL2ScanTaskFormatter;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.NodeNavigator;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.conditionals.ConditionalExpression;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.SystemTask;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.HashMap;
import java.util.Map;

/**
 * Workflow formatter that uses the WDL2 syntax
 */
public class WDL2WorkflowFormatter extends XMLWorkflowFormatter implements TaskGraphTraversalAdapter {

    /**
     * Formats to WDL2 XML, with "Script" as the top element and "schema" 2.0, and it acts as its
     * own traversal adapter. Control ids for branch tasks are kept per formatter instance, while
     * the counter behind them belongs to the shared export context.
     */
    public WDL2WorkflowFormatter(WorkflowSyntaxWriter writer, WorkflowExportContext context) {
        super(writer, context);
    }

    @Override
    protected String getTopElement() {
        return "Script";
    }

    @Override
    protected Map<String, String> getTopElementAttributes() {
        Map<String,String> map = new HashMap<String,String>(1);
        map.put("schema", "2.0");
        return map;
    }

    /**
     * If the task is a system task, the WDL2 system task formatter is returned; branch tasks get a
     * formatter that writes nothing. Other tasks use the formatter named by the task's export function
     * class name, or the WDL2ScanTaskFormatter if there is none.
     *
     * @param aTask the task to format
     * @return the appropriate formatter for the task
     */
    @Override
    protected TaskFormatter getTaskFormatter(Task aTask) {
        // System tasks are checked before the branch test, so a system task is never given the
        // do-nothing formatter. Branch tasks write no task element because their Switch comes from
        // formatNavigator.
        if (aTask instanceof SystemTask) {
            return new ImageSystemTaskFormatter();
        } else if (aTask.getTaskClassification() == Task.TaskClassification.BRANCH) {
            return new DoNothingTaskFormatter();
        }
        // This can return null when the export function class fails to load, and formatTask then
        // skips the task without writing anything.
        return super.getTaskFormatter(aTask);
    }

    @Override
    protected TaskFormatter getDefaultTaskFormatter() {
        return _defaultTaskFormatter;
    }

    @Override
    protected TaskGraphTraversalAdapter getTaskNodeFormatAdapter() {
        return this;
    }

    @Override
    public void processTaskNode(TaskNode aTaskNode) throws WorkflowException {
        // The task element must be written before its navigation, so that a Switch or Exit follows
        // the task it belongs to.
        formatTask(aTaskNode.getTask());
        formatNavigator(aTaskNode);
    }

    /**
     * Formats the navigation away from the given node.
     * @param aTaskNode the task to get the navigation from
     */
    protected void formatNavigator(TaskNode aTaskNode) throws WorkflowException {
        // Single-exit nodes that are not END write nothing here.
        if (aTaskNode.getNavigationType().isMultiExit()) {
            writeBranchNode(aTaskNode);
        } else if (aTaskNode.getNavigationType() == NodeNavigator.NAVIGATION_TYPE.END) {
            writeExitNode();
        }
    }

    /**
     * Writes out a branch node for the given Task Node. This should be a switch style node,
     * something of the form:
     * <pre>
     * <code>
     *     &lt;Switch id=&quot;control3&quot; var=&quot;the switch variable&quot;&gt;
     *          &lt;caseEquals rightHandValue=&quot;the right hand value&quot; nextTaskId=&quot;1&quot;/&gt;
     *     &lt;/Switch&gt;
     * </code>
     * </pre>
     * @param aTaskNode the task node that contains the paths to write
     */
    protected void writeBranchNode(TaskNode aTaskNode) throws WorkflowException {
        //construct the node
        WorkflowSyntaxWriter writer = getWorkflowSyntaxWriter();
        writer.startElement("Switch");
        // This reuses the id already handed out if a path on an earlier node pointed at this
        // branch, so both sides carry the same "controlN" value.
        String nodeId = getControlTaskIdForBranchTask(aTaskNode.getTask());
        writer.addAttribute("id", nodeId);
        writer.addAttribute("var", writer.formatVariable(aTaskNode.getNavigatorSourceVariable()));
        // Without a default child no defaultNextTaskId attribute is written.
        if (aTaskNode.getDefaultChildNode() != null) {
            //we need a default path
            Task defaultTask = aTaskNode.getDefaultChildNode().getTask();
            writer.addAttribute("defaultNextTaskId",
                    defaultTask.getTaskClassification() == Task.TaskClassification.BRANCH
                            ? getControlTaskIdForBranchTask(defaultTask) : defaultTask.getTaskId());
        }
        writer.newline();
        // Each conditional on a path gets its own case element, and they all point at the same
        // next task. A path with no conditionals writes nothing.
        for (Path aPath : aTaskNode.getConditionalPaths()) {
            for (Conditional aConditional : aPath.getConditionals()) {
                //write the conditional
                writer.emptyElement(getCaseElementName(aConditional.getExpression()));
                writer.addAttribute("rightHandValue", aConditional.getRightHandValue());
                writer.addAttribute("nextTaskId", getNextTaskIdForBranchPath(aPath));
                writer.newline();
            }
        }
        //close it out
        writer.endElement("Switch");
    }

    /**
     * This method gets the task ID that a given path should go to. If the next task is a branch
     * task, the id of its control node is used instead.
     *
     * @param aPath the path to get the task id for
     * @return the task id for the path
     */
    private String getNextTaskIdForBranchPath(Path aPath) {
        // A branch target is replaced by its control id, because branch tasks write no element of
        // their own that could be jumped to.
        Task pathTask = aPath.getNextNode().getTask();
        if (pathTask.getTaskClassification() == Task.TaskClassification.BRANCH) {
            return getControlTaskIdForBranchTask(pathTask);
        }
        return pathTask.getTaskId();
    }

    /**
     * This returns one stable id per branch task id. The first request takes the next context
     * counter, so if counter 3 is taken first the id is "control3".
     */
    private String getControlTaskIdForBranchTask(Task aBranchTask) {
        String controlTaskId = _branchTaskIdToControlTaskIdMap.get(aBranchTask.getTaskId());
        if (controlTaskId == null) {
            // The counter is shared with exit nodes, so branch and exit ids never collide within
            // one context.
            controlTaskId = "control" + getWorkflowExportContext().getNewControlNodeCounter();
            _branchTaskIdToControlTaskIdMap.put(aBranchTask.getTaskId(), controlTaskId);
        }
        return controlTaskId;
    }

    /**
     * Writes an exit node
     * @return the node label
     * @throws WorkflowWriterException if an error occurs writing
     */
    protected String writeExitNode() throws WorkflowWriterException {
        getWorkflowSyntaxWriter().emptyElement("Exit");
        // Every exit takes a fresh id, and unlike branch ids, exit ids are never reused.
        String nodeLabel = "control" + getWorkflowExportContext().getNewControlNodeCounter();
        getWorkflowSyntaxWriter().addAttribute("id", nodeLabel);
        getWorkflowSyntaxWriter().addAttribute("return", "0");
        getWorkflowSyntaxWriter().newline();
        return nodeLabel;
    }

    /**
     * Returns the appropriate element name for the condition
     * @param anExpression condition
     * @return element name
     */
    protected String getCaseElementName(ConditionalExpression anExpression) {
        switch (anExpression) {
            case EQUALS:
                return "caseEquals";
            default:
                // The case element names only cover EQUALS.
                throw new IllegalArgumentException("Expression " + anExpression.name() + " is not supported.");
        }
    }

    private final TaskFormatter _defaultTaskFormatter = new WDL2ScanTaskFormatter();
    private final Map<String, String> _branchTaskIdToControlTaskIdMap = Maps.newHashMap();
}
