package com.dranotia.es.wfb.model.tasks.exportFunctions;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;
import com.dranotia.es.wfb.model.properties.TaskProperty;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.List;

/**
 * Utility class for functions used in the export code.
 */
public class ExportUtilities {
    private ExportUtilities() {
        throw new NullPointerException("This class should not be instantiated.");
    }
    
    /**
     * Convenience function to facilitate creation of string TaskProperty objects for use
     * during export of various types.
     * @param id The identifier (and export ID) of the string property to be created.
     * @param value The string value to store in the default value of the property. 
     * @return A TaskProperty containing the value passed in.
     */
    public static TaskProperty createProperty(String id, String value) {
        StringPropertyValue propValue = new StringPropertyValue(value);
        final TaskProperty rc = 
            new TaskProperty.Builder(id, "string")
            .defaultValue(propValue).build();
        return rc;
    }
    
    /**
     * Locate any Prompt tasks prior to the Export Task in this workflow.
     * 
     * Nesting of user prompts is not taken into account.
     * @param task The Export Task
     * @return Collection<Task> of prompt tasks
     */
    public static Collection<Task> getPromptList(Task task) {
        List<Task> promptList = Lists.newArrayList();
        
        TaskNode currentTaskNode = task.getTaskNode().getParent();
        
        while (null != currentTaskNode) {
            Task currentTask = currentTaskNode.getTask();
            
            // Only tasks in the "prompts" category count; the walk climbs through parents, so
            // ancestors nearer the export task are listed first.
            if ("prompts".equals(currentTask.getCategoryId())) {
                for (Variable variable : currentTask.getVariablesProvided()) {
                    if (variable.hasAttribute(Variable.Attrs.IS_USER_RESPONSE)) {
                        // A task is added once for each user-response variable it provides, so a
                        // prompt with two such variables appears twice in the result.
                        promptList.add(currentTask);
                    }
                }
            }
            
            // Ends when a node has no parent; the export task's own node is never examined.
            currentTaskNode = currentTaskNode.getParent();
        }
        
        return promptList;
    }

    /**
     * Format the specified String so that it is valid within an XML document.
     * @param elementName The name to format.
     * @return An XML-valid name that should work for an element or attribute
     */
    private static String conformNameForXml(String elementName) {
        // Estimate the maximum length of the returned string and keep chugging to completion.
        StringBuffer out = new StringBuffer(elementName.length() + 2);
        
        // Throws StringIndexOutOfBoundsException on an empty name, since there is no first
        // character to check.
        char ch = elementName.charAt(0);
        int preambleLen = elementName.length();
        if (preambleLen > 3) {
            preambleLen = 3;
        }
        // Up to the first three characters; for "xmlData" the preamble is "xml", so the result
        // becomes "pxmlData".
        String preamble = elementName.substring(0, preambleLen);
        
        // Only ASCII letters count here; a name starting with an accented letter, digit or
        // underscore also gets the "p" prefix, e.g. "1st" becomes "p1st".
        if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z') {
            // Names may not start with "xml" in any case, so prefix those with a "p".
            if (preamble.equalsIgnoreCase("xml")) {
                out.append("p");
            }
        } else {            
            // The first character is not a letter; prefix the name with a "p".
            out.append("p");
        }
        
        for (int i = 0; i < elementName.length(); i++) {
            ch = elementName.charAt(i);
            // Space characters, the punctuation below and any other character that is no letter,
            // digit or underscore are replaced one for one, so "Job (A).Name" becomes "Job__A__Name" and
            // "A/B&C" becomes "A_B_C".
            if (Character.isSpaceChar(ch)) {
                out.append('_');
            } else {
                switch (ch) {
                    case '(':
                    case ')':
                    case '.':
                    case ':':
                    case '-':
                        out.append('_');
                        break;
                    default:
                        out.append(Character.isLetterOrDigit(ch) || ch == '_' ? ch : '_');
                }
            }
        }
        
        return out.toString();
    }

    /**
     * Add a the specified variable reference into the XML contents, optionally supplying
     * an element name.  This particular form doesn't add the attributes that are used
     * for user prompts.
     * @param contents StringBuffer to add to
     * @param elementName The element name (or null if use the variable name)
     * @param v The variable to add.
     */
    private static void appendVariableXml(StringBuffer contents, String elementName, Variable v) {
        // A missing variable is skipped silently, so a system variable that is absent simply
        // leaves no element.
        if (null == v) {
            return;
        }

        String elem;
        if (null == elementName) {
            // With no element name given, the variable's own id becomes the element name.
            elem = v.getId();
        }
        else {
            elem = elementName;
        }
        
        // Ensure that the element is a legal element name for an XML document
        elem = conformNameForXml(elem);
        
        contents.append("<" + elem + ">");
        // The element body is the variable's formatted id, not its value; it is written without
        // XML escaping.
        contents.append(v.getFormattedId());
        contents.append("</" + elem + ">\n");
    }
    
    /**
     * Construct the XML data corresponding to an export task, presuming that the export data
     * shows user response and a selected subset of properties.
     * 
     * @param task The Export Task object.
     * @param propId The identifier of the property pair to set
     * @param propVariables Array listing the variable Export IDs of the properties to flag.
     * @param otherVars Array of fully qualified variable names containing values not displayed in any
     * property pair corresponding to the above properties.
     */
    public static TaskProperty createXmlContents(
        Task task, String propId, String[] propVariables, String[] otherVars) 
    {
        // "xml" is the default value that names the format, while the generated document is stored
        // separately as the property value.
        final StringPropertyValue xmlPropertyValue = new StringPropertyValue("xml");
        final TaskProperty rc = 
                new TaskProperty.Builder(propId, "text")
                .defaultValue(xmlPropertyValue).build();
    
        StringBuffer contents = new StringBuffer();
        
        contents.append("<xml>");
        
        // First list the prompts that provide information
        for (Task promptTask: getPromptList(task)) {
            for (Variable variable : promptTask.getVariablesProvided()) {
                if (variable.hasAttribute(Variable.Attrs.IS_USER_RESPONSE)) {
                    // Every user-response variable of a prompt uses the prompt's user label as its
                    // element name, so one prompt can emit several elements with the same name.
                    appendVariableXml(contents, promptTask.getUserLabel(), variable);
                }
            }
        }
        
        // Next add basics, fetching the system task by its literal id.
        final Task systemTask = task.getWorkflow().getTask("system");
        
        appendVariableXml(contents, null, systemTask.getVariable("ipAddr"));
        appendVariableXml(contents, null, systemTask.getVariable("hostname"));
        appendVariableXml(contents, null, systemTask.getVariable("time"));
        appendVariableXml(contents, null, systemTask.getVariable("time_yyyy_MM_DD"));
        appendVariableXml(contents, null, systemTask.getVariable("time_MM_DD_yyyy"));
        appendVariableXml(contents, null, systemTask.getVariable("time_DD_MM_yyyy"));
        appendVariableXml(contents, null, systemTask.getVariable("time_HH_mm_ss"));
        appendVariableXml(contents, null, systemTask.getVariable("model"));
        appendVariableXml(contents, null, systemTask.getVariable("monopages"));
        appendVariableXml(contents, null, systemTask.getVariable("colorpages"));
        appendVariableXml(contents, null, systemTask.getVariable("totalpages"));
        appendVariableXml(contents, null, systemTask.getVariable("serialnumber"));
        appendVariableXml(contents, null, systemTask.getVariable("assettag"));
        appendVariableXml(contents, null, systemTask.getVariable("basefirmware"));
        appendVariableXml(contents, null, systemTask.getVariable("contactname"));
        appendVariableXml(contents, null, systemTask.getVariable("location"));
        appendVariableXml(contents, null, systemTask.getVariable("installdate"));
        
        // Now add the export ID variables
        for (String id : propVariables) {            
            // Export ids with no matching property are skipped; the export id, not the variable
            // id, becomes the element name.
            Property prop = task.getPropertyByExportId(id);

            if (null != prop) {
                appendVariableXml(contents, id, prop.getPairedVariable());
            }
        }
        
        // And finally list any other variables requested.
        for (String id : otherVars) {
            String exportId = id;
            // Only the part after the last period is used as the element name, so "task1.result"
            // becomes the element "result".
            int periodIdx = id.lastIndexOf(".");
            if (-1 != periodIdx) {
                exportId = id.substring(periodIdx + 1);
            }
            
            // The lookup uses the full qualified name, while the element name is the shortened
            // one.
            appendVariableXml(contents, exportId,  task.getVariable(id));
        }
        
        // Finally, complete the XML document        
        contents.append("</xml>");
        
        final StringPropertyValue propertyValue = new StringPropertyValue(contents.toString());
        rc.setValue(propertyValue);
        
        return rc;
    }

    /**
     * Add a the specified variable reference into the CSV contents, optionally adding a comma
     * before the variable is written.  If the variable is null nothing is added.
     * @param contents StringBuffer to add to
     * @param v The variable to add.
     * @param prependComma Set to true if a comma should be added before the variable.
     * @return True if the variable was written
     */
    private static boolean appendVariableCsv(StringBuffer contents, Variable v, boolean prependComma) {
        if (null == v) {
            return false;
        }

        if (prependComma) {
            contents.append(",");
        }

        contents.append(v.getFormattedId());

        return true;
    }
  
    /**
     * Construct the CSV data corresponding to an export task, presuming that the export data
     * shows user response and a selected subset of properties.
     * 
     * @param task The Export Task object.
     * @param propId The identifier of the property pair to set
     * @param propVariables Array listing the variable Export IDs of the properties to flag.
     * @param otherVars Array of fully qualified variable names containing values not displayed in any
     * property pair corresponding to the above properties.
     */
    public static TaskProperty createCsvContents(
        Task task, String propId, String[] propVariables, String[] otherVars) 
    {
        final StringPropertyValue csvPropertyValue = new StringPropertyValue("csv");
        final TaskProperty rc = 
                new TaskProperty.Builder(propId, "text")
                .defaultValue(csvPropertyValue).build();
        
        StringBuffer contents = new StringBuffer();
        
        // First list the prompts that provide information
        for (Task promptTask: getPromptList(task)) {
            for (Variable variable : promptTask.getVariablesProvided()) {
                if (variable.hasAttribute(Variable.Attrs.IS_USER_RESPONSE)) {
                    // Commas in the label would split the field, so they become underscores; each
                    // prompt line has the form "Label,%%$[taskId.value]".
                    String taskName = promptTask.getUserLabel().replace(',', '_');
                    contents.append(taskName + ",");
                    
                    // This refers to the prompt task's "value" variable, not to the variable found
                    // in the loop, so a prompt with several user-response variables repeats the
                    // same line.
                    contents.append("%%$[" + promptTask.getTaskId() + "." +
                            "value" + "]\n");
                }
            }
        }
        
     // Initialize this to false so that the common use case is handled when adding variables
        // without regard to whether any will actually be added.
        boolean prependComma = false;

        // Next add basics, fetching the system task by its literal id.
        final Task systemTask = task.getWorkflow().getTask("system");
        
        // prependComma becomes true only when ipAddr exists; the next seven calls discard their
        // result, so they never change it.
        prependComma = 
            appendVariableCsv(contents, systemTask.getVariable("ipAddr"), prependComma);
        // If ipAddr is missing, prependComma stays false and the remaining system values run
        // together with no separators.
        appendVariableCsv(contents, systemTask.getVariable("hostname"), prependComma);
        appendVariableCsv(contents, systemTask.getVariable("time"), prependComma);
        appendVariableCsv(contents, systemTask.getVariable("time_yyyy_MM_DD"), prependComma);
        appendVariableCsv(contents, systemTask.getVariable("time_MM_DD_yyyy"), prependComma);
        appendVariableCsv(contents, systemTask.getVariable("time_DD_MM_yyyy"), prependComma);
        appendVariableCsv(contents, systemTask.getVariable("time_HH_mm_ss"), prependComma);
        appendVariableCsv(contents, systemTask.getVariable("model"), prependComma);
        
        // Now add the export ID variables
        for (String id : propVariables) {            
            Property prop = task.getPropertyByExportId(id);

            if (null != prop) {
                boolean outputWritten = 
                    appendVariableCsv(contents, prop.getPairedVariable(), prependComma);
                
                // From the first value written, every following export-id value is preceded by a
                // comma.
                if (outputWritten) {
                    prependComma = true;
                }
            }
        }
        
        // This ends the header row, even when nothing was written on it.
        contents.append("\n");

        // And finally list any other variables requested.
        for (String id : otherVars) {            
            // Each remaining variable goes on its own line; a missing one leaves an empty line.
            appendVariableCsv(contents, task.getVariable(id), false);
            contents.append("\n");
        }
        
        final StringPropertyValue propertyValue = new StringPropertyValue(contents.toString());
        rc.setValue(propertyValue);
        
        return rc;
    }
}
