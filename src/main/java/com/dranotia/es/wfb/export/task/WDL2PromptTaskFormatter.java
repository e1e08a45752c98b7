/*
 * Writes a prompt task as one element named by the task's export name. The element gets an id
 * attribute first, then all of the task's properties through the inherited two-pass formatter.
 */
package com.dranotia.es.wfb.export.task;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

/**
 * Formatting System Prompt Tasks only.
 */
public class WDL2PromptTaskFormatter extends WDL2BaseTaskFormatter
{
    @Override
    public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext context, Task task)
            throws WorkflowException
    {
        writer.startElement(task.getExportName());
        // The id is added before the properties, so it lands on the task element along with the
        // property attributes of the first pass.
        writer.addAttribute("id", task.getTaskId());
        formatTaskProperties(writer, task.getProperties(), context);
        writer.endElement(task.getExportName());
    }

    private final WBLogger _logger = WBLogger.getInstance(WDL2PromptTaskFormatter.class);
}
