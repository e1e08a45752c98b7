/*
 * Checks two spec readers. TaskFactory gives a ScanToFax task a prerequisite with its message and
 * help ids. PropertyFactory's inner PropertyHandler, fed an XML string through a SAX reader,
 * registers a textEnumCombo property, which getProperty then returns.
 */
package com.dranotia.es.wfb.model.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.tasks.TaskFactory;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** How the property and prerequisite factories read their spec files. */
class SpecFactoryTest
{
    @Test
    void aPrerequisiteWarnsWithItsMessageAndHelpsWithItsHelpText() throws Exception
    {
        // Only the first prerequisite in iteration order is checked.
        Prerequisite fax = TaskFactory.getInstance().createTask(Platform.MFP, "ScanToFax").getPrerequisites()
                .iterator().next();

        assertEquals("prerequisite.fax.msg", fax.getMsgId());
        assertEquals("prerequisite.fax.help", fax.getHelpMsgId());
    }

    @Test
    void aTextEnumComboKeepsItsLineLimitHasNoFilterAndANullValueResetsItToItsDefault() throws Exception
    {
        PropertyFactory factory = PropertyFactory.getInstance();
        XMLReader reader = XMLReaderFactory.createXMLReader();
        // PropertyHandler is an inner class, so it is made from the factory instance and registers
        // into that factory.
        reader.setContentHandler(factory.new PropertyHandler());
        reader.parse(new InputSource(new StringReader("<properties><property id=\"SpecFactoryTest.combo\""
                + " required=\"false\"><textEnumCombo maxLines=\"3\"><option label=\"a\" value=\"a\"/>"
                + "</textEnumCombo><default>a</default></property></properties>")));

        TaskProperty property = (TaskProperty) factory.getProperty("SpecFactoryTest.combo");
        assertEquals(3, property.getMaxLines());
        assertNull(property.getFilter());
        property.setValue(new StringPropertyValue("b"));
        // After "b" is set, a null value puts the property back to its default "a".
        property.setValue(null);
        assertEquals("a", property.getValueAsString());
    }
}
