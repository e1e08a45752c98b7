/*
 * Ensures a scan-to-FTP task has either a target in ScanToFtp.url or a true showUi flag. When both
 * are missing, it returns one error on the URL property; otherwise it returns null.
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

public class ScanToFtpMediator implements TaskMediator {
    
    @Override
    public List <PropertyValueError> check (Task task){

      Vector <PropertyValueError> valueErrors = new Vector <PropertyValueError>();
      
      Property ftpUrlProperty = task.getProperty ("ScanToFtp.url");
      PropertyValue ftpUrlVal = ftpUrlProperty.getValue();
      // Non-empty text alone is not enough; a box-default URL is still treated as unset.
      boolean ftpUrlIsSet = (ftpUrlVal.toString().length() > 0);
      if (ftpUrlVal.isBoxDefault()) ftpUrlIsSet = false;
      
      boolean showUiIsSet = false;
      Property showUiProperty = task.getProperty ("showUi");
      // Only a BooleanPropertyValue can turn showUi on; any other value type, or no property at
      // all, keeps it off.
      if (showUiProperty != null){
         PropertyValue showUiVal = showUiProperty.getValue();
         if (showUiVal instanceof BooleanPropertyValue){
            BooleanPropertyValue boolVal = (BooleanPropertyValue) showUiVal;
            showUiIsSet = boolVal.getValueAsBoolean();
         }
      }
      
      // For example, an empty URL with showUi false fails, while the same URL with showUi true
      // passes.
      if (!ftpUrlIsSet && !showUiIsSet){
         valueErrors.add (new PropertyValueError (ftpUrlProperty, 2,
               "validation.scanToFtp.urlNotSet"));
      }

      // Null means the task passed.
      return (valueErrors.size() == 0) ? null : valueErrors;
      
   }

}
