package com.dranotia.es.wfb.export.task;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.export.writer.WorkflowWriterException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.VariablePropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.tasks.CoreTask;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Formats a task as a script-style element with its non-default properties under "args" and any
 * CoreTask sub tasks in a "subtasks" array; subclasses customise it through the protected hooks.
 */
public class JavascriptTaskFormatter implements TaskFormatter
{
   /* (non-Javadoc)
    * @see com.dranotia.es.wfb.export.task.TaskFormatter#formatTask(com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter, com.dranotia.es.wfb.export.workflow.WorkflowExportContext, com.dranotia.es.wfb.model.Task)
    */
   @Override
   public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext ctx, Task task) throws WorkflowException
   {
      // Hidden tasks are not exported.
      if (task.hasAttribute(Task.Attributes.IS_HIDDEN_TASK))
      {
         return;
      }

      // The parser swaps each variable in a property value for this placeholder and records where
      // it was put; parseStringValue advances past each placeholder by the same string's length,
      // so both must stay the same.
      VariableParser varParser = new VariableParser("\ufffc", task.getWorkflow());

      // <task id="" operation="">
      formatTaskStart(writer, task.getTaskId(), getTaskExportName(task)); 

      // format task properties
      formatTaskProperties(writer, task, varParser);

      // Sub tasks are written inside the parent's "args" element, before it is closed.
      formatSubTask(writer, task, varParser);

      // close the task
      writer.endElement("");
      // Two ends are needed: the first closes "args" opened in formatTaskProperties, the second
      // closes the task element opened in formatTaskStart.
      writer.endElement("");
   }

   /**
    * Leaves the task element open; the caller must close it after the args element is closed.
    */
   protected void formatTaskStart(WorkflowSyntaxWriter writer, String taskId, String operation) throws WorkflowWriterException
   {
      // <task id="" operation="">
      writer.startElement(""); 
      writer.addAttribute("id", taskId);
      writer.addAttribute("operation", operation);
   }

   /**
    * Get the task export name.
    * @param task to get export name from.
    * @return name used to classify task in exports.
    */
   protected String getTaskExportName(Task task)
   {
      return task.getExportName();
   }

   /**
    * Format the task properties
    * @param writer to write task to.
    * @param task to format.
    * @param varParser to parse tasks property values. 
    */
   protected void formatTaskProperties(WorkflowSyntaxWriter writer, Task task, VariableParser varParser) throws WorkflowWriterException
   {
      // Left open on return; the caller closes it, so postFormatTaskProperties output also lands
      // inside "args".
      writer.startElement("args");
      Collection<Property> properties = task.getProperties();
      for (Property property : properties)
      {
         // Some properties requires special processing.  Allow the sub
         // class to filter out properties it wants to handle in a special manner.
         if (!requiresSpecialFormatting(property))
         {
            PropertyValue propertyValue = property.getValue();
            // Null values and values still at their box default are skipped, so only values the
            // user changed are exported.
            if ((propertyValue != null) && (!propertyValue.isBoxDefault()))
            {
               formatProperty(writer, varParser, property);
            }
         }

      }

      // Allow sub classes to do any type of custom formatting after the task properties 
      // have been handled.
      postFormatTaskProperties(writer, task, varParser);
   }

   protected void postFormatTaskProperties(WorkflowSyntaxWriter writer, Task task, VariableParser varParser) throws WorkflowWriterException
   {
      // Nothing to do at this level
   }

   /**
    * Derived implementations should override this method when properties need special processing.
    * @param property to check if it requires special formatting.
    * @return true if property requires special processing.  false if property is formatted
    *         the same way as the super class.
    */
   protected boolean requiresSpecialFormatting(Property property)
   {
      return false;
   }

   /**
    * Format task sub tasks
    * @param writer to write task to.
    * @param task to format.
    * @param varParser to parse tasks property values.
    */
   protected void formatSubTask(WorkflowSyntaxWriter writer, Task task, VariableParser varParser) throws WorkflowWriterException
   {
      Task[] subtasks = task.getSubTasks();
      // A task with no sub tasks writes no "subtasks" key at all, not an empty array.
      if(subtasks.length > 0)
      {
         writer.startArray("subtasks");
         for (Task subtask : subtasks)
         {
            // Sub tasks that are not CoreTask are skipped silently.
            if(subtask instanceof CoreTask)
            {
               String taskId = subtask.getTaskId();
               // Only the part after the first dot is kept, so "parent.child.x" is written as
               // "child.x"; ids without a dot are used unchanged.
               if(StringUtils.contains(taskId, "."))
               {
                  taskId = StringUtils.substringAfter(taskId, ".");
               }
               formatTaskStart(writer, taskId, subtask.getExportName()); 

               // format task properties
               formatTaskProperties(writer, (CoreTask)subtask, varParser);

               // These close the "args" element from formatTaskProperties and the task element
               // from formatTaskStart, in that order.
               writer.endElement("");  // properties
               writer.endElement("");  // id
            }
         }
         writer.endArray("subtasks");
      }
   }

   /**
    * Format a property to the specified writer
    * @param writer the writer that the property will be formatted into.
    * @param varParser a variable parser used to parse variables from property values.
    * @param property property to parse.
    */
   protected void formatProperty(WorkflowSyntaxWriter writer, VariableParser varParser, Property property) throws WorkflowWriterException
   {
      // Some properties have multiple values such as Sharepoint URL.  Add each as an attribute.
      List<Object> values = parseValues(property.getValue(), varParser, writer);
         
         String pName = property.getExportName();
      // Falls back to the export id when the export name is null, empty or whitespace only.
      if (StringUtils.isBlank(pName))
      {
         pName = property.getExportId();
      } 

      if (!values.isEmpty())
      {
         // Multiple or vectored values are written as an array
         if (values.size() > 1 || (property.getValue() instanceof VectoredPropertyValue))
         {
            writer.startArray(pName);
            for (Object value : values)
            {
               writer.addAttribute("", value);
            }
            writer.endArray(pName);
         }
         else
         {
            writer.addAttribute(pName, values.get(0));
         }
      }
   }

   /**
    * Parse the various supported value types to a list of values.
    * @param pValue property value.
    * @param parser variable parser.
    * @param writer the writer that the property values will be formatted into.
    * @return list of property values.
    */
   protected List<Object> parseValues(PropertyValue pValue, VariableParser parser, WorkflowSyntaxWriter writer)
   {
      if (pValue instanceof BooleanPropertyValue)
      {
         return parseBooleanValue(pValue);
      }  
      else if (pValue.isVectoredValue())
      {
         return parseVectoredValue(pValue, parser, writer);
      }
      else if (pValue instanceof VariablePropertyValue)
      {
         return parseVariableProperty((VariablePropertyValue)pValue, writer);
      }
      else
      {
         return parseStringValue(pValue, parser, writer);
      }
   }

   /**
    * Parse boolean property values.
    * @param pValue property value to be parsed.
    * @return property value as a single element list.
    */
   protected List<Object> parseBooleanValue(PropertyValue pValue)
   {
      return Lists.newArrayList(pValue.getValue());
   }

   /**
    * Parse vectored properties.
    * @param pValue property value to be parsed.
    * @param varParser variable parser.
    * @param writer the writer that the property will be formatted into.
    * @return property value as a list of parsed values.
    */
   protected List<Object> parseVectoredValue(PropertyValue pValue, VariableParser varParser, WorkflowSyntaxWriter writer)
   {
      List<Object> values = Lists.newArrayList();
      VectoredPropertyValue vectoredValue = (VectoredPropertyValue)pValue;
      for (PropertyValue subValue : vectoredValue.getValueAsVector())
      {
         // Sub values go back through parseValues, so nested vectors are flattened into one list.
         values.addAll(parseValues(subValue, varParser, writer));
      }
      return values;
   }

   /**
    * Parse string properties.
    * @param pValue property value to be parsed.
    * @param varParser variable parser.
    * @param writer the writer that the property will be formatted into.
    * @return property value as a list of parsed strings.
    */
   private List<Object> parseStringValue(PropertyValue pValue, VariableParser varParser, WorkflowSyntaxWriter writer)
   {
      List<Object> values = Lists.newArrayList();

      String valStr = pValue.getValueAsString();
      String parsedStr = varParser.parse(valStr);

      List<Variable> vars = varParser.getVariables();
      Iterator<Integer> ioffsets = varParser.getOffsets().iterator();

      // With no variables found, the original string is used as it is, not the parser output.
      if (!ioffsets.hasNext())
      {
         values.add(valStr);
      }
      else
      {
         StringBuilder buf = new StringBuilder();

         int v = 0;
         int start = 0;

         while (ioffsets.hasNext())
         {
            // Get the variable and offset of the matched variable token
            final Variable variable = vars.get(v++);
            final int offset = ioffsets.next();

            // Get the string the exists until the offset and append it to the buffer
            String constStr = parsedStr.substring(start, offset);
            buf.append(constStr);  
            buf.append(writer.formatVariable(variable));

            // The next string is the rest of the string after the variable token
            start = offset + "\ufffc".length();
         }

         String constStr = parsedStr.substring(start);
         // Drop a blank trailing string unless nothing else was written.
         if (buf.length() == 0 || !StringUtils.isBlank(constStr))
         {
            buf.append(constStr);
         }

         values.add(buf.toString());
      }
      return values;
   }
   
   /**
    * Parse Variable properties
    * @param pValue property value to be parsed
    * @param writer the writer that the property will be formatted into
    * @return property value as a list holding the formatted variable
    */
   private List<Object> parseVariableProperty(VariablePropertyValue pValue, WorkflowSyntaxWriter writer)
   {
      List<Object> parsedList = Lists.newArrayList();
      Variable variable = (Variable) pValue.getValue();

      parsedList.add(writer.formatVariable(variable));

      return parsedList;
   }
   
   private final WBLogger _logger = WBLogger.getInstance(JavascriptTaskFormatter.class);
}
