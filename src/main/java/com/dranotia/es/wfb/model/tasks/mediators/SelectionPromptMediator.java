/*
 * Checks a selection prompt task for single-choice consistency. Properties are looked up by export
 * id. When allowMulti is not true, the check counts the true flags in the optionSelected vector
 * and reports more than one as an error on the opt property. It always returns a list, which is
 * empty when the task is valid.
 */
package com.dranotia.es.wfb.model.tasks.mediators;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.tasks.TaskMediator;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SelectionPromptMediator implements TaskMediator {
   
   @Override
   public List< PropertyValueError> check(Task task) {
      
      Vector <PropertyValueError> valueErrors = new Vector <PropertyValueError>();
      
      Property allowMultipleProperty = task.getPropertyByExportId ("allowMulti");
      // parseBoolean yields true only for "true", ignoring case; any other string, including null,
      // means single selection.
      boolean allowMultiple = Boolean.parseBoolean (allowMultipleProperty.getValueAsString());
      
      Property optionProperty = task.getPropertyByExportId ("opt");
      
      if (!allowMultiple) {
         Property selectedProperty = task.getPropertyByExportId ("optionSelected");  
         
         // The cast requires optionSelected to hold a VectoredPropertyValue, whose elements are
         // the per-option selected flags.
         Vector<PropertyValue> selected = ((VectoredPropertyValue)selectedProperty.getValue()).getValueAsVector();
         
         int selectedCount = 0;
         
         Iterator<PropertyValue> it = selected.iterator();
         while (it.hasNext()) {
            PropertyValue  pval = it.next();
            boolean isSelected = Boolean.parseBoolean (pval.getValueAsString());
            if (isSelected) ++selectedCount;
         }
         
         // For example, flags true, false, true give selectedCount 2 and one error; zero or one
         // selection passes.
         if (selectedCount > 1) {
            valueErrors.add (new PropertyValueError (optionProperty, 2,
                  "validation.selectionPrompt.invalidMultipleSelection"));
         }
      }
      
      // An empty Vector, not null, is returned when the task is valid.
      return valueErrors;
   }
   
}
