/*
 * Formats a multi-destination scan task that holds two subtasks, parses the written bytes as JSON,
 * and checks that the subtasks come out as an array in the task's arguments, in the order they
 * were added.
 */
package com.dranotia.es.wfb.export.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranotia.es.wfb.export.writer.JavascriptWorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.tasks.TaskFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

class JavascriptTaskFormatterTest
{
    @Test
    void subtasksAreAnArrayInsideTheTaskArguments() throws Exception
    {
        TaskFactory tasks = TaskFactory.getInstance();
        Task task = tasks.createTask(Platform.MFP, "ScanToMultiSoCo");
        // The subtasks go in at positions 0 and 1, so the array read below is expected in the same
        // order.
        task.addSubtask(tasks.createTask(Platform.MFP, "ftpSubtask"), 0);
        task.addSubtask(tasks.createTask(Platform.MFP, "smbSubtask"), 1);
        JavascriptWorkflowSyntaxWriter writer = new JavascriptWorkflowSyntaxWriter();

        new JavascriptTaskFormatter().formatTask(writer, null, task);

        // The writer's bytes are decoded as UTF-8 before they are parsed.
        JsonNode subtasks = new ObjectMapper().readTree(new String(writer.toByteArray(), "UTF-8"))
                .get("").get("args").get("subtasks");
        assertEquals(2, subtasks.size());
        assertEquals("ftpSubtask", subtasks.get(0).get("operation").getTextValue());
        assertEquals("smbSubtask", subtasks.get(1).get("operation").getTextValue());
    }
}
