/*
 * Does nothing: formatTask has an empty body, so a task formatted here writes nothing to the
 * writer and adds no entry to the context.
 */
package com.dranotia.es.wfb.export.task;

import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

public class DoNothingTaskFormatter implements TaskFormatter
{
	@Override
	public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext context, Task task) throws WorkflowException
	{
	}
}
