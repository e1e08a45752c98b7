/*
 * Collects each image the model and the config files name that can't be found or decoded, and
 * expects that list to be empty, so a failure shows every bad name at once. Three fixed names are
 * resolved from the class path root. The rest come from the filename attribute of each "image"
 * element in the XML spec files of the config folder, resolved against ImageStore's package.
 */
package com.dranotia.es.wfb.gui.images;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranotia.es.wfb.model.SpecFileFinder;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class ImageFilesTest
{
    @Test
    void everyImageFileTheConfigAndTheModelNameLoads() throws Exception
    {
        final List<String> unreadable = new ArrayList<String>();
        // The model reads these three from the class path root for every new workflow.
        for (String image : new String[] {
                "images/sol_composer_default.png", "images/home_blank_up.gif", "images/home_blank_dn.gif" })
        {
            addIfUnreadable(ImageStore.class.getClassLoader().getResource(image), image, unreadable);
        }

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which the handler compares; without
        // it localName can be empty.
        factory.setNamespaceAware(true);
        for (String config : new SpecFileFinder(".xml").getSpecFiles(ImageStore.class, "config"))
        {
            factory.newSAXParser().parse(ImageStore.class.getClassLoader().getResourceAsStream(config),
                    new DefaultHandler()
                    {
                        @Override
                        public void startElement(String uri, String localName, String name, Attributes attributes)
                        {
                            // ImageStore resolves the file name against its own package.
                            if (localName.equalsIgnoreCase("image"))
                            {
                                String filename = attributes.getValue("filename");
                                addIfUnreadable(ImageStore.class.getResource(filename), filename, unreadable);
                            }
                        }
                    });
        }

        // Comparing with an empty list puts every unreadable name into the failure message.
        assertEquals(new ArrayList<String>(), unreadable);
    }

    private static void addIfUnreadable(URL url, String name, List<String> unreadable)
    {
        try
        {
            // A missing resource gives a null URL, checked first because ImageIO.read rejects
            // null. ImageIO.read returns null when no reader knows the format, so a file that is
            // present but can't be decoded counts too.
            if (url == null || ImageIO.read(url) == null)
            {
                unreadable.add(name);
            }
        }
        catch (IOException e)
        {
            unreadable.add(name);
        }
    }
}
