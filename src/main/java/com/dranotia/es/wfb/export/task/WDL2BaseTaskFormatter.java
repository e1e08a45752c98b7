/*
 * Writes task properties as WDL-style XML through a WorkflowSyntaxWriter. formatTaskProperties
 * makes two passes over one collection. Properties that qualify as attributes go first to the
 * superclass attribute writer, while the enclosing element is still the current one. Then
 * formatPropertyAsXMLElement sends each property to a vectored, list, multiline or single
 * empty-element writer. All exported text passes through encodeStringValue, which maps booleans to
 * export tokens and removes line breaks. isWDLElement decides both which properties the attribute
 * pass skips and which ones the element pass treats as elements.
 */
package com.dranotia.es.wfb.export.task;

import com.google.common.base.Splitter;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplate;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.TaskProperty;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.properties.validators.BarcodeTemplateValidator;
import com.dranotia.es.wfb.model.properties.validators.EmailAddressValidator;
import com.dranotia.es.wfb.model.properties.validators.FaxNumberValidator;
import com.dranotia.es.wfb.model.properties.validators.IpAddressesValidator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;

public abstract class WDL2BaseTaskFormatter extends XMLTaskFormatter
{
    @Override
    protected String encodePropertyValue(Property property, PropertyValue value)
    {
        // Looks up the preserve flag on the property itself, so a caller only supplies the value;
        // the same property object is passed on so a boolean can use its own exported true value.
        return encodeStringValue(property.getType(), value.getValueAsString(), property.hasAttribute(Property.Attrs.PRESERVE_SPECIAL_CHARACTERS), property);
    }

    /**
     * Booleans become export tokens: Boolean.valueOf is case-insensitive, so "TRUE" maps to the
     * true token and any other text, such as "yes" or null, maps to "f". Other types copy the text
     * with carriage returns and line feeds removed and each tab handled by the preserve flag, so
     * "a\tb\r\n" becomes "a" plus five spaces plus "b". A non-boolean value must not be null,
     * since its length is read.
     */
    protected String encodeStringValue(String propertyType, String value, boolean preserveSpecialChars, Property property)
    {
        if ("boolean".equals(propertyType))
        {
            boolean valueAsBool = Boolean.valueOf(value);
            if (valueAsBool)
            {
                // A non-empty exported true value on the property overrides the default "t"; false
                // always exports "f".
                String predefinedPropertyValue = property.getExportedTrueValue();
                if (isSet(predefinedPropertyValue))
                    return predefinedPropertyValue;
                else
                    return DEFAULT_EXPORTED_TRUE_VALUE;
            }
            else
                return DEFAULT_EXPORTED_FALSE_VALUE;
        }
        StringBuilder attrBuf = new StringBuilder(value.length());
        for (char ch : value.toCharArray())
        {
            switch (ch)
            {
            // Line breaks are dropped, not replaced, so multiline text must be split before it
            // gets here; formatMultiLineProperty splits on "\n", and a leftover "\r" from "\r\n"
            // endings is removed here.
            case '\r':
            case '\n':
                break;
            case '\t':
                if (preserveSpecialChars)
                    attrBuf.append('\t');
                else
                    attrBuf.append("     "); // five spaces in place of tab
                break;
            default:
                attrBuf.append(ch);
            }
        }
        return attrBuf.toString();
    }

    /**
     * Only null and "" count as unset, so a whitespace-only exported true value is still used,
     * unlike the StringUtils.isBlank checks elsewhere.
     */
    private boolean isSet(String value)
    {
        return value != null && !value.equals("");
    }

    @Override
    protected String getPropertyAttributeId(Property property)
    {
        // Uses the export name when it has non-whitespace text; otherwise it falls back to the
        // export id, so every element and attribute name comes from one of the two.
        String exportName = property.getExportName();
        if (StringUtils.isBlank(exportName))
        {
            exportName = property.getExportId();
        }
        return exportName;
    }

	/**
	 * The attribute pass must finish first because the element pass opens child elements, and any
	 * attribute written after that would attach to a child instead of the enclosing element.
	 */
	protected void formatTaskProperties(WorkflowSyntaxWriter writer, Collection<Property> properties, WorkflowExportContext context)
        throws WorkflowWriterException
		{
        // Format all the AVPs first
        for (Property property : properties) 
        {
            formatPropertyAsXMLAttribute(writer, property, context);
        }
        // Now format the multiline properties and others that look like
        // elements
        for (Property property : properties) 
        {
            formatPropertyAsXMLElement(writer, property, context, false, null); 
        }
	 }
	
    @Override
    /**
     * Output property as a AVP if required. (WDL does not support multiline properties as attributes)
     */
    protected void formatPropertyAsXMLAttribute(WorkflowSyntaxWriter writer, Property property, WorkflowExportContext context)
            throws WorkflowWriterException
    {
        // DO_NOT_EXPORT properties and element-type properties are left to the element pass or
        // dropped, so the two passes do not both write the same element-type property.
        if (!isValidWDLAttribute(property))
            return;
        super.formatPropertyAsXMLAttribute(writer, property, context);
    }

	/**
	 * Sends one property to the writer for its kind: vectored first, then the element-type
	 * attributes in a fixed priority order where the first match wins, then "text" as multiline,
	 * and otherwise a single empty element. forceEmptyWrites and subProperties matter only for the
	 * generic and multiline paths.
	 */
	@Override
    protected void formatPropertyAsXMLElement(WorkflowSyntaxWriter writer, Property property, WorkflowExportContext context, boolean forceEmptyWrites, Collection<Property> subProperties)
        throws WorkflowWriterException
		{		
        // A false boolean flagged to export only when true is dropped before any other check; the
        // null guard here is needed because the general null check comes after it.
        if (property != null && "boolean".equals(property.getType())) {
            String valueAsString = property.getValueAsString();
            if (!Boolean.parseBoolean(valueAsString) && property.getOnlyExportIfTrue()) {
                return;
            }
        }

		// Certain properties should not be exported to the WDL file, we therefore filter them away here.
		if ((property == null) ||
            property.hasAttribute(Property.Attrs.DO_NOT_EXPORT) ||
            property.hasAttribute(Property.Attrs.IS_COMPOSITE_PROPERTY))
        {
	         	return;
        }
			
        // Vectored properties are handled before the isWDLElement test, so they are written even
        // when no element attribute marks them.
        if (property.hasAttribute(Property.Attrs.IS_VECTORED_PROPERTY))
        {
        	formatVectoredProperty(property, writer);
			}
        else if (isWDLElement(property))
				{
            // All the properties that need specific formatting follow.
            if (property.hasAttribute(Property.Attrs.IS_EMAIL_ADDRESS_LIST))
            {
                formatEmailAddressees(writer, property);
            }
            else if (property.hasAttribute(Property.Attrs.IS_BARCODE_TEMPLATE_LIST))
        	{
                formatBarcodeTemplateList(writer, property);
        	}
            else if (property.hasAttribute(Property.Attrs.IS_IP_ADDRESS_LIST))
			{
                formatIpAddressList(writer, property);
            }
            else if (property.hasAttribute(Property.Attrs.IS_FAX_NUMBER_LIST))
            {
                formatFaxNumberList(writer, property);
            }
            else if (property.hasAttribute(Property.Attrs.IS_OPT_LIST))
			{
                formatOptList(writer, property);
            }
            else
            {
                String propType = property.getType();

                // Text is checked only after the list attributes, so a text property that also
                // carries a list attribute goes to the list writer.
                if (propType.equals("text"))
                {
                    // Handle a group of WDL "line" elements
                    formatMultiLineProperty(writer, property, context, subProperties);
					}
                else
					{
						// The property is represented by an empty WDL element
                    PropertyValue propVal = property.getValue();
                    // Without forcing, a box-default or blank value writes nothing; with forcing,
                    // the element is still written but gets no value attribute below, producing a
                    // bare element.
                    if (forceEmptyWrites == false && (propVal.isBoxDefault() || StringUtils.isBlank(propVal.getValueAsString())))
                        {
                            return;
                        }
                        
                    String exportLine = encodePropertyValue(property, propVal);
                    String exportId = getPropertyAttributeId(property);


                    // support for export of custom values from task editors
                    String customValue = null;
                    String customId = null;
                    // A combo value that matches none of the possible values is a user-typed
                    // custom entry; the value attribute then carries the first possible value
                    // flagged IS_CUSTOM_VALUE, and the typed text goes under the custom export id.
                    // For example, typed "Ledger" with a flagged entry "custom" gives
                    // value="custom" plus customId="Ledger".
                    if (propType.equals("stringEnumCombo")
                            && !property.getValue().isPossibleValue()
                            && property instanceof TaskProperty)
                    {
                        // this is a custom value in a combo box
                        customId = ((TaskProperty) property).getCustomValueExportId();     
                        // Without a custom export id, or with no flagged possible value,
                        // customValue stays null and the typed text is exported as the plain
                        // value.
                        if (null != customId)
                        {
                            // iterate through the collection of possible values
                            for (PossibleValue pval : property.getPossibleValues())
                            {
                                // check if this is the custom value
                                if (pval.hasAttribute(PropertyValue.Attributes.IS_CUSTOM_VALUE))
                                {
                                    // this is the custom value
                                    customValue = exportLine;
                                    exportLine = pval.getValueAsString();
                                    break;
                                }
                            }
                        }
                        
                    }	                

                    // create new element in doc 
                    writer.emptyElement(exportId);
                    // add the value attribute
                    if (!propVal.isBoxDefault() && StringUtils.isBlank(exportLine) == false)
                    {
                        writer.addAttribute("value", exportLine); 
					}
                    // handle custom 
                    if (null != customId && null != customValue)
                    {
                        writer.addAttribute(customId, customValue); 
                    }
                    // Sub-properties are dependent on the current property, and should only be written if the current property is written
                    if (subProperties != null)
					{
                        // Sub-properties go through the attribute filter, so DO_NOT_EXPORT or
                        // element-type sub-properties are skipped; they are reached only when this
                        // element was actually written.
                        for (Property subProperty : subProperties)
						{
                            formatPropertyAsXMLAttribute(writer, subProperty, context);
						}
					}
				}
			}
        }
    }

    /**
     * Writes one element per vector entry, named by the property id rather than the export name,
     * each with a value attribute produced by encodeUTF8. An empty vector writes nothing, and the
     * value object must be a Vector for the cast to hold.
     */
    protected void formatVectoredProperty(Property property, WorkflowSyntaxWriter writer) throws WorkflowWriterException
    {
        if (property.isVectoredProperty() == false)
        {
            return;
        }
        String elementName = property.getId();

        PropertyValue propVal = property.getValue();
        @SuppressWarnings("unchecked")
        Vector<PropertyValue> values = (Vector) propVal.getValue();

        for (PropertyValue value : values)
        {
            writer.emptyElement(elementName);
            writer.addAttribute("value", encodeUTF8(property, value));
        }
    }

    protected void formatEmailAddressees(WorkflowSyntaxWriter writer, Property prop) throws WorkflowWriterException
	{
        if (prop == null || StringUtils.isBlank(prop.getValueAsString()))
        {
            return;
        }

	    // Look for email addresses like name1@host1;name2@host2, ..
	    
        EmailAddressValidator validator = new EmailAddressValidator();
        // A non-null validate result is taken as a rejection, and the whole list is then skipped
        // rather than partly exported; getAddresses is read only after a passing validation.
        if (validator.validate(prop) != null)
	    {
	        // address list formatted incorrectly. Do not export list.
	        return;
	    }

        Vector<String> addresses = validator.getAddresses();
        if (addresses.size() == 0)
        {
	        return;
	    }

        // Output is a wrapper named by the export name holding one "addr" empty element per
        // address, so two addresses give two addr children.
        writer.startElement(getPropertyAttributeId(prop));
        for (String address : addresses)
        {
            writer.emptyElement("addr");
            // Encoding with type "string" means the boolean mapping never applies; only line-break
            // removal and tab replacement take effect.
            writer.addAttribute("value", encodeStringValue("string", new StringPropertyValue(address).getValueAsString(), false, prop));
        }

        writer.endElement(getPropertyAttributeId(prop));

	}

    /**
     * Same validate-then-write pattern as the address list; each template becomes one "template"
     * element whose id is the template name and whose value is its barcode info.
     */
    protected void formatBarcodeTemplateList(WorkflowSyntaxWriter writer, Property prop) throws WorkflowWriterException
	{
        if (prop == null || StringUtils.isBlank(prop.getValueAsString()))
        {
            return;
        }

	    BarcodeTemplateValidator validator = new BarcodeTemplateValidator();

        if (validator.validate(prop) != null)
        {
			// template list formatted incorrectly. Do not export list.
			return;
		}

        Collection<BarcodeTemplate> templates = validator.getBarcodes();
        if (templates.size() == 0)
        {
            return;
        }

        writer.startElement(getPropertyAttributeId(prop));
        for (BarcodeTemplate template : templates)
        {
            writer.emptyElement("template");
            writer.addAttribute("id", encodeStringValue("string", new StringPropertyValue(template.getName()).getValueAsString(), false, prop));
            writer.addAttribute("value", encodeStringValue("string", new StringPropertyValue(template.getBarcodeInfo()).getValueAsString(), false, prop));
        }

        writer.endElement(getPropertyAttributeId(prop));
		
	}

    /**
     * Unlike the other lists, the wrapper name is fixed as "ipAddresses" whatever the export name,
     * and an empty address collection is not checked, so it still writes an empty wrapper.
     */
    protected void formatIpAddressList(WorkflowSyntaxWriter writer, Property prop) throws WorkflowWriterException
	{
        if (prop == null || StringUtils.isBlank(prop.getValueAsString()))
        {
            return;
        }

        IpAddressesValidator validator = new IpAddressesValidator();
        if (validator.validate(prop) != null)
        {
			// address list formatted incorrectly. Do not export list.
			return;
    }

        Collection<String> addrs = validator.getIpAddresses();

        String topLevelName = "ipAddresses";
        writer.startElement(topLevelName);
        for (String address : addrs)
        {
            writer.emptyElement("ipAddress");
            writer.addAttribute("value", encodeStringValue("string", address, false, prop));
        }

        writer.endElement(topLevelName);
	}

    protected void formatFaxNumberList(WorkflowSyntaxWriter writer, Property prop) throws WorkflowWriterException
	{
        if (prop == null || StringUtils.isBlank(prop.getValueAsString())) {
            return;
        }

        FaxNumberValidator validator = new FaxNumberValidator();

        // A non-null result rejects the whole list; each accepted number becomes a "number" child
        // of a wrapper named by the export name.
        if (validator.validate(prop) != null) {
			// number list formatted incorrectly. Do not export list.
			return;
		}

        Vector<String> numbers = validator.getNumbers();

        if (numbers.size() == 0) {
            return;
        }

        writer.startElement(getPropertyAttributeId(prop));
        for (String number : numbers)
        {
            writer.emptyElement("number");
            writer.addAttribute("value", encodeStringValue("string", new StringPropertyValue(number).getValueAsString(), false, prop));
        }

        writer.endElement(getPropertyAttributeId(prop));
	}

    /**
     * Splits on commas, trims each piece and drops empty ones, so " a, ,b" yields "a" and "b".
     * Each option becomes its own element named by the export name with an "opt" attribute, and
     * there is no wrapper element.
     */
    protected void formatOptList(WorkflowSyntaxWriter writer, Property prop) throws WorkflowWriterException
	{
        if (prop == null || StringUtils.isBlank(prop.getValueAsString())) {
            return;
        }

        // Look for opt like opt1,opt2

        Iterable<String> optNames = Splitter.on(",").omitEmptyStrings().trimResults().split(prop.getValueAsString());

        for (String optName : optNames)
        {
            writer.emptyElement(getPropertyAttributeId(prop));
            writer.addAttribute("opt", encodeStringValue("string", optName, false, prop));
        }
	}

    /**
     * Skips box-default or blank text. Otherwise it opens a wrapper, adds sub-property attributes
     * while the wrapper is still the current element, and writes one "line" per piece.
     * String.split drops trailing empty pieces, so "one\n\ntwo\n" gives three lines, the middle
     * one empty.
     */
    protected void formatMultiLineProperty(WorkflowSyntaxWriter writer, Property prop, WorkflowExportContext context, Collection<Property> subProperties) throws WorkflowWriterException
    {
        if (prop.getValue().isBoxDefault() || StringUtils.isBlank(prop.getValueAsString())) return;
        
        writer.startElement(getPropertyAttributeId(prop));
        // Sub-properties are dependent on the current property, and should only be written if the current property is written
        if (subProperties != null)
		{
            for (Property subProperty : subProperties)
			{
                formatPropertyAsXMLAttribute(writer, subProperty, context);
			}
		}

        for (String line : prop.getValueAsString().split("\n"))
		{
            boolean preserveSpecial = prop.hasAttribute(Property.Attrs.PRESERVE_SPECIAL_CHARACTERS);
            String exportLine = encodeStringValue(prop.getType(), line, preserveSpecial, prop);
            String elementName = "line";
           // With preservation, the line is element text so its tabs survive; without it, the line
           // is a "text" attribute with tabs turned into spaces.
           if (preserveSpecial)
            {
                writer.startElement(elementName);
                writer.writeCharacters(exportLine);
                writer.endElement(elementName);
            }
            else
            {
                writer.emptyElement(elementName);
                writer.addAttribute("text", exportLine);
            }
		}
        writer.endElement(getPropertyAttributeId(prop));
	}

    protected boolean isValidWDLAttribute(Property property)
    {
        return (!property.hasAttribute(Property.Attrs.DO_NOT_EXPORT)) && (!isWDLElement(property));
    }

	/**
	 * Any one of these marks makes a property an element. IS_LOCKABLE and EXPORT_AS_WDL_ELEMENT
	 * have no dedicated writer, so unless the type is "text" they take the generic empty-element
	 * path.
	 */
	protected boolean isWDLElement(Property property)
	{
            return "text".equals(property.getType()) ||
                property.hasAttribute(Property.Attrs.IS_LOCKABLE) ||
                property.hasAttribute(Property.Attrs.EXPORT_AS_WDL_ELEMENT) ||
                property.hasAttribute(Property.Attrs.IS_EMAIL_ADDRESS_LIST) ||
                property.hasAttribute(Property.Attrs.IS_BARCODE_TEMPLATE_LIST) ||
			   property.hasAttribute(Property.Attrs.IS_IP_ADDRESS_LIST) ||
			   property.hasAttribute(Property.Attrs.IS_FAX_NUMBER_LIST) ||
			   property.hasAttribute(Property.Attrs.IS_OPT_LIST);
		}

    /**
     * Create a simple vector format element list for export. All elements must be the same length.
     *
     * @param writer to write with
     * @param task to get data from
    * @param attributes enumerated list of attribute names
    * @param elementName the outer element name
    * @param attributeToExportNameMap enumerated attribute to string exportName map
     * @throws WorkflowWriterException
     */
    protected void formatVectoredElementList(WorkflowSyntaxWriter writer, Task task,
                                             VectoredAttributeEnum[] attributes,
                                             String elementName, Map<VectoredAttributeEnum, String> attributeToExportNameMap)
            throws WorkflowWriterException
    {
        // check this a valid call
        Validate.notNull(task);
        // Each failed Validate check throws IllegalArgumentException before anything is written.
        Validate.notNull(writer);
        Validate.notEmpty(elementName);
        Validate.notEmpty(attributeToExportNameMap, "each attribute must have an export name.");
        Validate.notEmpty(attributes, "There must be attributes to export in this format.");
        // Requires one export name per listed attribute; the check compares only counts, so
        // outputVectors finds a null name if the map holds different keys.
        Validate.isTrue(attributeToExportNameMap.size() == attributes.length, "The map must contain a name for every attribute.");

        // extract the attributes from the task.
        Map<VectoredAttributeEnum, List<PropertyValue>> tempMap = new HashMap<VectoredAttributeEnum, List<PropertyValue>>();
        for (VectoredAttributeEnum attributeEnum : attributes)
        {
            // Each property named here must hold a VectoredPropertyValue, or
            // getPropertyValuesForProperty throws ClassCastException.
            tempMap.put(attributeEnum, getPropertyValuesForProperty(task, attributeEnum.getPropertyId()));
        }

        // test they are the same length. The use the top one to test them all
        int numElements = tempMap.get(attributes[0]).size();
        // Each list must match the first one's length; sizes 3, 3 and 2 fail with "expected: 3
        // found: 2", so rows never read past a shorter list.
        checkLengthOfVectors(numElements, tempMap);

        // now we output them
        outputVectors(writer, task, elementName, numElements, attributes, attributeToExportNameMap, tempMap);

    }

    /**
     * Output the vector lists, one element per row.
     * @param writer
     * @param scanTask
     * @param elementName
     * @param numRows
     * @param attributes
     * @param attributeToExportNameMap
     * @param attributeValueMap
     * @throws WorkflowWriterException
     */
    private void outputVectors(final WorkflowSyntaxWriter writer, final Task scanTask, final String elementName, final int numRows, final VectoredAttributeEnum[] attributes, final Map<VectoredAttributeEnum, String> attributeToExportNameMap, final Map<VectoredAttributeEnum, List<PropertyValue>> attributeValueMap) throws WorkflowWriterException
    {
        // write all lines
        for (int i = 0 ; i < numRows  ; i++) {
            // empty line element
            writer.emptyElement(elementName);

            // Row i takes entry i from each attribute's list, in array order; lists [a,b] and
            // [x,y] give two row elements, the first holding a and x.
            for (VectoredAttributeEnum attributeEnum : attributes)
            {
                // Each value is encoded with its own attribute's property type, so boolean vector
                // entries come out as "t" or the property's exported true value, or as "f".
                writer.addAttribute(attributeToExportNameMap.get(attributeEnum),
                        encodeStringValue(attributeEnum.getPropertyType(),
                                          attributeValueMap.get(attributeEnum).get(i).getValueAsString(),
                                          false,
                                          scanTask.getProperty(attributeEnum.getPropertyId())));
            }
            // Ends each row after its attributes, so the next row's element begins on a new line.
            writer.newline();
        }
    }

    private void checkLengthOfVectors(final int max, final Map<VectoredAttributeEnum, List<PropertyValue>> tempMap)
    {
        for (VectoredAttributeEnum key : tempMap.keySet())
        {
            Validate.isTrue(tempMap.get(key).size() == max,
                            "the vector for attribute "+key+" is not the same size as the others. expected: " + max + " found: "+tempMap.get(key).size());
        }
    }

    private List<PropertyValue> getPropertyValuesForProperty(final Task task, String id)
    {
        return ((VectoredPropertyValue)task.getProperty(id).getValue()).getValueAsVector();
    }

    /**
     * Used when a boolean is true and its property defines no non-empty exported true value, and
     * for every false boolean.
     */
    public static final String DEFAULT_EXPORTED_TRUE_VALUE = "t";
    public static final String DEFAULT_EXPORTED_FALSE_VALUE = "f";

}
