/*
 * Checks that a string prompt task's length bounds are consistent. minLen and maxLen come from
 * their properties when set and parseable, and otherwise from each property's own getMin or
 * getMax. An error is reported when the minimum exceeds the maximum, and null is returned when the
 * bounds are valid.
 */
package com.dranotia.es.wfb.model.tasks.mediators;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.TaskMediator;

import java.util.List;
import java.util.Vector;

public class StringPromptMediator implements TaskMediator {
    
   @Override
   public List <PropertyValueError> check (Task task){
      
      Vector <PropertyValueError> valueErrors = new Vector <PropertyValueError>();
      
      Property minLenProperty = task.getProperty ("minLen");
      int minVal = minLenProperty.getMin();

      // A box-default or non-numeric minLen keeps the property's own lower limit.
      if (!minLenProperty.getValue().isBoxDefault()) {
         try { 
            minVal = Integer.parseInt (minLenProperty.getValueAsString()); 
         } catch (NumberFormatException e){ }
      }
      
      Property maxLenProperty = task.getProperty ("maxLen");
      int maxVal = maxLenProperty.getMax();
      // For example, if maxLen is box default and getMax returned 5, a minLen of 8 would give 8 >
      // 5 and one error.
      if (!maxLenProperty.getValue().isBoxDefault()) {
         try {
            maxVal = Integer.parseInt (maxLenProperty.getValueAsString()); 
         } catch (NumberFormatException e){ }
      }
      
      if (minVal > maxVal){
         valueErrors.add (new PropertyValueError (minLenProperty, 2,
               "validation.StringPrompt.minLenGreaterThanMaxLen"));
      }

      // Null rather than an empty list marks valid bounds.
      return (valueErrors.size() == 0) ? null : valueErrors;
      
   }

}
