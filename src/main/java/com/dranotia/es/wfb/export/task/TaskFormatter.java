package com.dranotia.es.wfb.export.task;

import com.dranotia.es.wfb.export.workflow.WorkflowExportContext;
import com.dranotia.es.wfb.export.writer.WorkflowSyntaxWriter;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

/**
 * The formatter for one task type; the nested enums hold the property ids and types for the parts
 * of vectored properties.
 */
public interface TaskFormatter
{

   /**
    * Format the task into the command file in the specific format.
    * @param writer the writer that the task will be formatted into.
    * @param ctx workflow export context.
    * @param task the task that will be formatted.
    * @throws WorkflowException if the task cannot be formatted.
    */
   public void formatTask(WorkflowSyntaxWriter writer, WorkflowExportContext ctx, Task task) throws WorkflowException;
   
   /**
    * Encapsulation of the page group properties that make up a page number range.
    */
   public static enum PAGE_NUMBER_ATTRIBUTES implements VectoredAttributeEnum
   {
      /**
       * These ids must match the property ids of the page group entries; all three parts are typed
       * as strings.
       */
      START("pageGroup.pageNumber.startPage","string"),
      END("pageGroup.pageNumber.endPage","string"),
      FILENAME("pageGroup.pageNumber.groupFilename","string");
      
      private final String _propertyId;
      private final String _propertyType;
      
      private PAGE_NUMBER_ATTRIBUTES(String propertyId, String propertyType)
      {
         _propertyId = propertyId;
         _propertyType = propertyType;
      }
      
      @Override
      public String getPropertyId()
      {
         return _propertyId;
      }
      
      @Override 
      public String getPropertyType()
      {
         return _propertyType;
      }
   }
   
   /**
    * Encapsulation of the option properties.
    */
   public static enum OPTION_ATTRIBUTES implements VectoredAttributeEnum
   {
      /**
       * SELECTED is the only boolean part of an option entry.
       */
      ID("optionId","string"),
      LABEL("optionLabel","string"),
      SELECTED("optionSelected","boolean");
      
      private final String _propertyId;
      private final String _propertyType;
      
      private OPTION_ATTRIBUTES(String propertyId, String propertyType)
      {
         _propertyId = propertyId;
         _propertyType = propertyType;
      }
      
      @Override
      public String getPropertyId()
      {
         return _propertyId;
      }

      @Override
      public String getPropertyType()
      {
         return _propertyType;
      }
   }
}
