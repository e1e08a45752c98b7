package com.dranotia.es.wfb.export.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Formatter for WDL2SelectionPromptTask
 * 
 * Exports the explicit attributes on the task element, followed by one "opt" child element per option and the
 * help text.
 */
public class WDL2SelectionPromptTaskFormatter extends WDL2BaseTaskFormatter {

    private static final Set<String> _explicitAttributes;

    static {
        // A linked set keeps this order, which becomes the attribute order on the task element.
        Set<String> explicit = Sets.newLinkedHashSet();
        explicit.add("prompt");
        explicit.add("showBack");
        explicit.add("allowMulti");
        explicit.add("forceSelect");
        explicit.add("separator");
        _explicitAttributes = Collections.unmodifiableSet(explicit);
    }

    /**
     * Maps option attributes to the export name.
     */
    private static final Map<VectoredAttributeEnum, String> _optionAttributeToExportNameMap;

    static {
        Map<VectoredAttributeEnum, String> map = new HashMap<VectoredAttributeEnum, String>();
        // Option ids are exported as "value", labels as "text" and the selected flag as "select".
        map.put(OPTION_ATTRIBUTES.ID, "value");
        map.put(OPTION_ATTRIBUTES.LABEL, "text");
        map.put(OPTION_ATTRIBUTES.SELECTED, "select");
        _optionAttributeToExportNameMap = Collections.unmodifiableMap(map);
    }

    @Override
    public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext context, Task task)
            throws WorkflowException {
        // The element name here is the task type, not the export name the scan formatter uses.
        String taskExportName = task.getTaskType();
        writer.startElement(taskExportName);
        writer.addAttribute("id", task.getTaskId());

        // The list can hold nulls for names the task lacks; those are skipped.
        List<Property> attributes = getAttributeProperties(task, _explicitAttributes);

        for (Property property : attributes) {
            if (property != null) {
                formatPropertyAsXMLAttribute(writer, property, context);
            }
        }

        // The newline comes after every attribute, so no attribute is added once the child lines
        // start.
        writer.newline();

        formatVectoredElementList(writer, task, OPTION_ATTRIBUTES.values(), "opt",
                _optionAttributeToExportNameMap);

        // Now emit the nested help text as an element.
        // Note: we use the property export ID to determine which multi line text
        // properties should
        // be output as element values.
        Property helpProperty = task.getPropertyByExportId("help");
        // Help is written as element text after the options; the null means no sub properties.
        formatMultiLineProperty(writer, helpProperty, context, null);

        writer.endElement(taskExportName);
    }

    /**
     * We've explicitly identified which attributes are exported for this task. Find and return property objects that
     * match the input list.
     * 
     * @param task
     *        task object to explore
     * @param propertyNames
     *        identified export attribute names
     * @return List of properties found that match the property names. null where not found.
     */
    private List<Property> getAttributeProperties(Task task, Collection<String> propertyNames) {
        List<Property> list = Lists.newArrayListWithExpectedSize(propertyNames.size());

        for (String name : propertyNames) {
            // Null is added when no property matches, so the result always has one entry per name,
            // in input order.
            list.add(task.getPropertyByExportId(name));
        }

        return list;
    }
}
