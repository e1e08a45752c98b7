/*
 * Tests the 1.0-to-2.0 save file converter by writing a 1.0 profile with XmlBufferWriter, passing
 * its bytes to the converter and checking the MetaProfile it returns. One test checks how fields
 * map and are percent-decoded; the other checks that an attribute that cannot be decoded makes
 * conversion throw.
 */
package com.dranotia.es.wfb.saveFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.es.wfb.generated.MetaProfile;
import com.dranotia.es.wfb.generated.MetaTask;
import com.dranotia.es.wfb.generated.MetaWorkflow;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class SaveFile1_0to2_0ConverterTest
{
    @Test
    void convertsA10ProfileWrittenWithTheBufferWriter() throws Exception
    {
        XmlBufferWriter writer = new XmlBufferWriter();
        writer.newline();
        writer.startElement("Profile");
        // The System element's appName becomes the workflow name, percent-decoded so that My%20App
        // is read back as My App.
        writer.emptyElement("System");
        writer.attribute("id", "system");
        writer.attribute("appName", "My%20App");
        writer.startElement("StringPrompt");
        writer.attribute("id", "2");
        writer.attribute("userLabel", "Your%20name");
        // The empty maxLen child becomes the task's first property, whose value is checked below
        // as the string 20.
        writer.emptyElement("maxLen");
        writer.attribute("value", "20");
        writer.endElement("StringPrompt");
        writer.emptyElement("Exit");
        writer.endElement("Profile");
        // finish must return true before getOutputBytes is used, or the test stops here.
        assertTrue(writer.finish());

        MetaProfile profile = new SaveFile1_0to2_0Converter(
                new ByteArrayInputStream(writer.getOutputBytes())).getMetaProfile();

        MetaWorkflow workflow = profile.getMetaWorkflow();
        assertEquals("My App", workflow.getName());
        assertEquals(1, workflow.getMetaNodeCount());
        // task 2 in node 3: the next id handed out is one not yet used
        assertEquals(4, workflow.getNextIdServiceId());
        MetaTask task = workflow.getMetaNode(0).getMetaTask(0);
        assertEquals("StringPrompt", task.getTaskType());
        assertEquals("2", task.getId());
        assertEquals("Your name", task.getUserLabel());
        assertEquals("20", task.getMetaProperty(0).getMetaPropertyValue().getValue());
    }

    @Test
    void aTaskThatCannotBeReadFailsTheConversionInsteadOfComingBackHalfFilled() throws Exception
    {
        XmlBufferWriter writer = new XmlBufferWriter();
        writer.startElement("Profile");
        writer.emptyElement("StringPrompt");
        writer.attribute("id", "2");
        // Unlike %20 above, this percent sign has no two hex digits after it.
        writer.attribute("userLabel", "100%");
        writer.endElement("Profile");
        assertTrue(writer.finish());

        // The constructor and getMetaProfile both run inside the lambda, so the exception may come
        // from either.
        assertThrows(WorkflowException.class,
                () -> new SaveFile1_0to2_0Converter(new ByteArrayInputStream(writer.getOutputBytes())).getMetaProfile());
    }
}
