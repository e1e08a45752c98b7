/*
 * Formats a selection prompt task for JavaScript export. Properties holding option attributes,
 * plus opt, are reported as needing special formatting. After the other properties are written,
 * the option attributes are gathered as parallel value lists and written together as an options
 * array, one element per option.
 */
package com.dranotia.es.wfb.export.task;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JavascriptSelectionPromptTaskFormatter extends JavascriptTaskFormatter
{
	private static final Set<String> _specialProperties;
	private static final Map<OPTION_ATTRIBUTES, String> _optionAttributeToExportNameMap;
	
	static{
		// The set holds each attribute's property id, so requiresSpecialFormatting matches by
		// property id.
		Set<String> set = Sets.newHashSet();		
		for(OPTION_ATTRIBUTES attributes : OPTION_ATTRIBUTES.values()){
			set.add(attributes.getPropertyId());
		}		
		//opt is formatted specially as well
		set.add("opt");
		_specialProperties = Collections.unmodifiableSet(set);
		
		Map<OPTION_ATTRIBUTES, String> map = Maps.newEnumMap(OPTION_ATTRIBUTES.class);
		map.put(OPTION_ATTRIBUTES.ID, "id");
		map.put(OPTION_ATTRIBUTES.LABEL, "label");
		map.put(OPTION_ATTRIBUTES.SELECTED, "selected");
		
		_optionAttributeToExportNameMap = Collections.unmodifiableMap(map);
	}

	/**
	 * @see com.dranotia.es.wfb.export.task.JavascriptTaskFormatter#postFormatTaskProperties()
	 */
	@Override
	protected void postFormatTaskProperties(WorkflowSyntaxWriter writer, Task task, VariableParser vp) throws WorkflowWriterException{		
		
		// One vector of values per attribute, all indexed by option position.
		Map<OPTION_ATTRIBUTES, List<PropertyValue>> tempMap = new EnumMap<OPTION_ATTRIBUTES, List<PropertyValue>>(OPTION_ATTRIBUTES.class);
		
		for(OPTION_ATTRIBUTES attributeEnum : OPTION_ATTRIBUTES.values()){
			tempMap.put(attributeEnum, getPropertyValuesForProperty(task, attributeEnum.getPropertyId()));
		}
	
		writer.startArray("options");
	
		// The label count sets the number of options. Every other attribute list must have at
		// least that many entries, or get(i) fails. For example, three labels give three elements.
		int max = tempMap.get(OPTION_ATTRIBUTES.LABEL).size();
		
		for(int i=0; i< max; i++){			
			writer.startElement("");
			
			for(OPTION_ATTRIBUTES attributeEnum : OPTION_ATTRIBUTES.values()){			
				PropertyValue value = tempMap.get(attributeEnum).get(i);
				// Each value must parse to exactly one string; Guava's getOnlyElement throws if
				// the result is empty or has more than one element.
				writer.addAttribute(_optionAttributeToExportNameMap.get(attributeEnum), Iterables.getOnlyElement(parseValues(value, vp, writer)));				
			}			
			writer.endElement("");
		}
		writer.endArray("options");
	}

	private List<PropertyValue> getPropertyValuesForProperty(Task task, String id) {	
		// The property is found by export id and its value is cast to a vectored value, so a
		// missing property or a non-vector value fails here.
		return ((VectoredPropertyValue) task.getPropertyByExportId(id).getValue()).getValueAsVector();
	}

	/**
	 * @see com.dranotia.es.wfb.export.task.JavascriptTaskFormatter#requiresSpecialFormatting()
	 */
	@Override
	protected boolean requiresSpecialFormatting(Property property)
	{
		return _specialProperties.contains(property.getId());
	}

}
