/*
 * Checks that an integer prompt task has consistent bounds and default value. The minimum and
 * maximum come from the minVal and maxVal properties when those are set and parse as integers;
 * otherwise each falls back to its property's own getMin or getMax. The check reports a minimum
 * above the maximum. When a default value is set, it also reports a default below the minimum or
 * above the maximum. Errors are gathered in a Vector, and null stands for a valid task.
 */
package com.dranotia.es.wfb.model.tasks.mediators;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.TaskMediator;

import java.util.List;
import java.util.Vector;

public class IntegerPromptMediator implements TaskMediator {
   
   @Override
   public List <PropertyValueError> check (Task task){
      
      Vector <PropertyValueError> valueErrors = new Vector <PropertyValueError>();
      
      Property minValProperty = task.getProperty ("minVal");
      // Start from the property's own lower limit so that an unset or non-numeric minVal still
      // gives a usable bound; a parse failure below silently keeps this value.
      int minVal = minValProperty.getMin();

      if (!minValProperty.getValue().isBoxDefault()) {
         try { 
            minVal = Integer.parseInt (minValProperty.getValueAsString()); 
         } catch (NumberFormatException e){ }
      }
      
      Property maxValProperty = task.getProperty ("maxVal");
      int maxVal = maxValProperty.getMax();
      if (!maxValProperty.getValue().isBoxDefault()) {
         try {
            maxVal = Integer.parseInt (maxValProperty.getValueAsString()); 
         } catch (NumberFormatException e){ }
      }
      
      if (minVal > maxVal){
         valueErrors.add (new PropertyValueError (minValProperty, 2,
               "validation.intPrompt.minValGreaterThanMaxVal"));
      }
      
      Property dfltValProperty = task.getProperty ("value");
      if (!dfltValProperty.getValue().isBoxDefault()){
         // If the default does not parse, dfltVal stays at minVal, so the lower-bound check cannot
         // fire; for example, minVal 1, maxVal 10 and value "abc" produce no error.
         int dfltVal = minVal;
         
         try { 
            dfltVal = Integer.parseInt (dfltValProperty.getValueAsString()); 
         } catch (NumberFormatException e) {}
         
         if (minVal > dfltVal){
            valueErrors.add (new PropertyValueError (minValProperty, 2,
                  "validation.intPrompt.minValGreaterThanDefaultVal"));
         }
         if (maxVal < dfltVal){
            valueErrors.add (new PropertyValueError (maxValProperty, 2,
                  "validation.intPrompt.maxValLessThanDefaultVal"));
         }
      }
      
      // Callers receive null rather than an empty list when the task passes.
      return (valueErrors.size() == 0) ? null : valueErrors;
      
   }

}
