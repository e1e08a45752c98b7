package com.dranotia.es.wfb.generated;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.dranotia.es.wfb.generated.types.SupportedPlatformsType;
import com.dranotia.es.wfb.generated.types.SupportedVariableIntent;

class TasksTest
{
    private static final String SPEC = "<tasks><task is-scan-task='true' can-be-subtasked='true'>"
            + "<type>ScanToEmail</type><platform>MFP</platform><category-id>scan</category-id>"
            + "<task-class>a.CoreTask</task-class><export-name>scanToEmail</export-name><runner>r</runner>"
            + "<export-function>a.Formatter</export-function><mediator>a.Mediator</mediator>"
            + "<branch-source-mediator>a.Source</branch-source-mediator>"
            + "<supported-wrapper-tasks>FormTask</supported-wrapper-tasks>"
            + "<propertylist><property-group open-at-start='true'><label>general</label>"
            + "<property is-branchable='true'><id>ScanToEmail.to</id><export-node>email</export-node>"
            + "<export-name>to</export-name><custom-value-export-id>custom</custom-value-export-id></property>"
            + "</property-group></propertylist>"
            + "<variablelist><variable-group><variable is-branchable='true' is-user-response='true' can-use-as-password='true'>"
            + "<id>fname</id><export-node>email</export-node><variable-intent>STANDARD</variable-intent></variable>"
            + "</variable-group></variablelist>"
            + "<validsubtasklist><validsubtask><id>emailSubtask</id></validsubtask></validsubtasklist>"
            + "<subtasknodelist><subtasknode><node>email</node></subtasknode></subtasknodelist>"
            + "<prerequisitelist><prerequisite><id>server</id></prerequisite></prerequisitelist>"
            + "<export-structure><export-element export-sub-task='true'><name>email</name><element-id-key>key</element-id-key>"
            + "<export-element><name>inner</name></export-element></export-element></export-structure>"
            + "</task></tasks>";

    @Test
    void unmarshalsEveryFieldTheTaskModelReads() throws Exception
    {
        Task task = Tasks.unmarshal(new StringReader(SPEC)).getTask()[0];

        assertEquals("ScanToEmail", task.getType());
        assertEquals(SupportedPlatformsType.MFP, task.getPlatform());
        assertEquals("scan|a.CoreTask|scanToEmail|r|a.Formatter|a.Mediator|a.Source",
                String.join("|", task.getCategoryId(), task.getTaskClass(), task.getExportName(), task.getRunner(),
                        task.getExportFunction(), task.getMediator(), task.getBranchSourceMediator()));
        assertTrue(task.getIsScanTask() && task.getCanBeSubtasked());
        assertFalse(task.getIsFileTask() || task.getIsPromptTask() || task.getIsSubTask());
        assertArrayEquals(new String[] { "FormTask" }, task.getSupportedWrapperTasks());

        PropertyGroup group = task.getPropertylist().getPropertyGroup()[0];
        Property property = group.getProperty()[0];
        assertTrue(group.getOpenAtStart());
        assertEquals("general", group.getLabel());
        assertEquals("ScanToEmail.to|email|to|custom", String.join("|", property.getId(), property.getExportNode(),
                property.getExportName(), property.getCustomValueExportId()));
        assertTrue(property.getIsBranchable());

        Variable variable = task.getVariablelist().getVariableGroup()[0].getVariable()[0];
        assertEquals("fname", variable.getId());
        assertEquals("email", variable.getExportNode());
        assertEquals(SupportedVariableIntent.STANDARD, variable.getVariableIntent());
        assertTrue(variable.getIsBranchable() && variable.getIsUserResponse() && variable.getCanUseAsPassword());

        assertEquals("emailSubtask", task.getValidsubtasklist().getValidsubtask()[0].getId());
        assertEquals("email", task.getSubtasknodelist().getSubtasknode()[0].getNode());
        assertEquals("server", task.getPrerequisitelist().getPrerequisite()[0].getId());

        ExportElement element = task.getExportStructure().getExportElement()[0];
        assertEquals("email", element.getName());
        assertEquals("key", element.getElementIdKey());
        assertTrue(element.isExportSubTask());
        assertEquals("inner", element.getExportElement()[0].getName());
        assertFalse(element.getExportElement()[0].isExportSubTask());
    }

    @Test
    void leavesOmittedListsNullButWrapperTasksEmpty() throws Exception
    {
        Task task = Tasks.unmarshal(new StringReader(
                "<tasks><task><type>Plain</type><platform>MOBILE</platform></task></tasks>")).getTask()[0];

        assertEquals(0, task.getSupportedWrapperTasks().length);
        assertNull(task.getPropertylist());
        assertNull(task.getVariablelist());
        assertNull(task.getExportStructure());
    }
}
