package com.dranotia.es.wfb.saveFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class XmlBufferReaderTest
{
    private static byte[] profile() throws Exception
    {
        XmlBufferWriter writer = new XmlBufferWriter();
        writer.newline();
        writer.startElement("Profile");
        writer.newline();
        writer.startElement("Task");
        writer.attribute("id", "a&b <1>");
        writer.startElement("group");
        writer.emptyElement("prop");
        writer.attribute("value", "x");
        writer.endElement("group");
        writer.endElement("Task");
        writer.emptyElement("Exit");
        writer.endElement("Profile");
        assertTrue(writer.finish());
        return writer.getOutputBytes();
    }

    @Test
    void readsBackStartAndEndTagsAndAttributesOfWhatTheWriterWrote() throws Exception
    {
        XmlBufferReader reader = new XmlBufferReader(profile());
        reader.requireStartElement("Profile");
        reader.nextElement();
        reader.requireStartElement("Task");
        assertEquals(1, reader.getAttributeCount());
        assertEquals("id", reader.getAttribute(0).name);
        assertEquals("a&b <1>", reader.getAttribute(0).value);

        String[] tags = { "group", "prop", "prop", "group", "Task", "Exit", "Exit", "Profile", null };
        for (String tag : tags)
        {
            reader.nextElement();
            assertEquals(tag, reader.getCurrentElement());
        }
    }

    @Test
    void finishElementSkipsNestedElementsAndCanBeRepeated() throws Exception
    {
        XmlBufferReader reader = new XmlBufferReader(profile());
        reader.requireStartElement("Profile");
        reader.nextElement();
        reader.finishElement("Task");
        assertEquals("Task", reader.getCurrentElement());
        reader.finishElement("Task");
        reader.nextElement();
        assertEquals("Exit", reader.getCurrentElement());
    }
}
