package com.dranotia.es.wfb.export.task;

import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.saveFile.SaveFileEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Abstract implementation of the TaskFormatter that can handle basic objects as XML Attributes and XML Elements.
 * <p>
 * This class also defines the template pattern calls available to the implementations to determine how the attributes
 * are placed and encoded into the XML file.
 * 
 *
 */
public abstract class XMLTaskFormatter implements TaskFormatter {
    
    /**
     * Used to determine if the property should be written as an XML attribute or an XML element.
     *
     */
    private enum PropertyWriteType {
        WRITE_ATTRIBUTE,
        WRITE_ELEMENT
    }

    /**
     * Write this property as an XML attribute unless it has vector properties or is marked as a composite property.
     * 
     * @param writer
     * @param property
     * @param context
     * @throws WorkflowWriterException
     */
    protected void formatPropertyAsXMLAttribute(WorkflowSyntaxWriter writer, Property property, WorkflowExportContext context)
            throws WorkflowWriterException {
        // Vectored and composite properties are skipped here and written through their own element
        // paths.
        if (property.isVectoredProperty())
            return;

        if (property.hasAttribute(Property.Attrs.IS_COMPOSITE_PROPERTY))
            return;

        // Avoid Export of task id and userLabel properties.
        if (property.getId().equals("id"))
            return;
        // The task id and userLabel are never written as attributes through this method; the task
        // id is written separately.
        if (property.getId().equals("userLabel"))
            return;
        
        formatProperty(writer, property, context, PropertyWriteType.WRITE_ATTRIBUTE);
    }
    
    /**
     * Format a property as an XML element. The property is considered to have already been placed under a wrapping
     * export node for organizing the XML.
     * <p>
     * The forcedEmptyWrites flag and the subProperties are not used by this implementation.
     * 
     * @param writer
     * @param property
     * @param context
     * @param forcedEmptyWrites
     *        forces same-value writes
     * @param subProperties
     *        nested properties underneath the element
     * @throws WorkflowWriterException
     */
    protected void formatPropertyAsXMLElement(WorkflowSyntaxWriter writer, Property property, WorkflowExportContext context,
            boolean forcedEmptyWrites, Collection<Property> subProperties) throws WorkflowWriterException {

        formatProperty(writer, property, context, PropertyWriteType.WRITE_ELEMENT);

    }

    /**
     * Format the property as an attribute or an element, skipping blank and box default values.
     * 
     * @param writer
     * @param property
     * @param context
     * @param writeType
     * @throws WorkflowWriterException
     */
    protected void formatProperty(WorkflowSyntaxWriter writer, Property property, WorkflowExportContext context, PropertyWriteType writeType)
            throws WorkflowWriterException {
        // Blank values are never written, even when locked, so an empty value cannot be told apart
        // from an absent one.
        if (StringUtils.isBlank(property.getValueAsString()))
            return;
        
        // A value equal to the device default is left out, so the device keeps its own setting.
        if (property.getValue().isBoxDefault())
            return;
        
        if (property instanceof ImageProperty) {

            // For images, we add a new file entry to the zip file that we'll be creating
            ImageProperty imgProp = (ImageProperty) property;
            SaveFileEntry imageEntry = imgProp.getSaveFileEntry();

            if (null != imageEntry) {
                // Images are written into the save file archive instead of the XML; a null entry
                // writes nothing.
                context.getSaveFileWriterInfo().addZipFileEntry(imageEntry);
            }

        } else {

            // The format is SOMEPROPPEREXPORTNAME="value" 
            String attrId = getPropertyAttributeId(property);
            // Encoding happens once and the result is used for both the attribute and the element
            // form.
            String attrEncoded = encodePropertyValue(property, property.getValue());

            if (writeType == PropertyWriteType.WRITE_ATTRIBUTE) {

                writer.addAttribute(attrId, attrEncoded);

            } else {

                /**
                 * Otherwise, the format is 
                  * <SOMEPROPPEREXPORTNAME value="foo"  lock="true|false" />"
                 */
                writer.emptyElement(attrId);
                // Attributes follow emptyElement, so the writer must still allow attributes on the
                // element just opened.
                writer.addAttribute("value", attrEncoded);
                String lockValue = (property.getValue().hasAttribute(PropertyValue.Attributes.IS_LOCKED)) ? "true" : "false";
                
                writer.addAttribute("lock", lockValue);
            }
        }

    }

    /**
     * Abstract method that allows subclasses to provide the needed encoded/format of the property value to the
     * serialization method.
     * 
     * @param property
     *        property object being processed
     * @param propValue
     *        raw property value
     * @return string value of encoded property to write out to serialization
     */
    protected abstract String encodePropertyValue(Property property, PropertyValue propValue);

    /**
     * Encode the contents of the propValue in UTF-8.
     * 
     * @param property
     *        unused
     * @param propValue
     *        property
     * @return string value that is UTF-8 URL format of the original property.
     */
    protected String encodeUTF8(Property property, PropertyValue propValue) {
        try {
            // This is form-URL encoding, so a space becomes "+" and "a&b" becomes "a%26b".
            return URLEncoder.encode(propValue.getValueAsString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An empty string is returned if the charset is unavailable, which formatProperty
            // would then write as an empty value.
            return "";
        }
    }
 
    /**
     * Subclasses return the String attribute name for the property.
     * 
     * @param property
     *        property we are getting the name of the attribute for
     * @return name to export to the file
     */
    protected abstract String getPropertyAttributeId(Property property);

 
    
}
