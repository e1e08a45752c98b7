/*
 * Requires a scan-to-SMB task to have a target in its url property or to have showUi set to true.
 * When neither holds, it reports one error on the url property; otherwise it returns null.
 */
package com.dranotia.es.wfb.model.tasks.mediators;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.tasks.TaskMediator;

import java.util.List;
import java.util.Vector;

public class ScanToSmbMediator implements TaskMediator {
    
    @Override
    public List <PropertyValueError> check (Task task){

      Vector <PropertyValueError> valueErrors = new Vector <PropertyValueError>();
      
      Property smbUrlProperty = task.getProperty ("url");
      PropertyValue smbUrlVal = smbUrlProperty.getValue();
      // The url counts only when its text is non-empty and it is not the box default.
      boolean smbUrlIsSet = (smbUrlVal.toString().length() > 0);
      if (smbUrlVal.isBoxDefault()) smbUrlIsSet = false;
      
      boolean showUiIsSet = false;
      Property showUiProperty = task.getProperty ("showUi");
      // An absent showUi property, or a value that is not a BooleanPropertyValue, means no
      // interactive fallback, so the url is required.
      if (null != showUiProperty){
         PropertyValue showUiVal = showUiProperty.getValue();
         if (showUiVal instanceof BooleanPropertyValue){
            BooleanPropertyValue boolVal = (BooleanPropertyValue) showUiVal;
            showUiIsSet = boolVal.getValueAsBoolean();
         }
      }
      
      // The error is raised only when both the url and showUi are unset.
      if (!smbUrlIsSet && !showUiIsSet){
         valueErrors.add (new PropertyValueError (smbUrlProperty, 2,
               "validation.scanToSmb.urlNotSet"));
      }

      // No errors gives null, not an empty list.
      return (valueErrors.size() == 0) ? null : valueErrors;
      
   }

}
