/*
 * Validates a composite choice list built from three vectored sub-properties, optionLabel,
 * optionId and optionSelected, each holding one entry per option. Mismatched entry counts throw
 * IllegalStateException instead of returning an error. Otherwise the labels and ids are checked
 * with a DefaultValidator, then the selected flags, and the first error is returned. Properties
 * that are not composites pass with null.
 */
package com.dranotia.es.wfb.model.properties.validators;

import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValidator;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;

public class ChoicesValidator implements PropertyValidator
{
   public PropertyValueError validate(Property p)
   {
      PropertyValueError rc = null;

      if (p instanceof CompositeProperty)
      {
         final CompositeProperty choices = (CompositeProperty)p;
         final Property labels = choices.getPropertyByName("optionLabel");
         final Property ids = choices.getPropertyByName("optionId");
         final Property selected = choices.getPropertyByName("optionSelected");
         final DefaultValidator subValidator = new DefaultValidator();
         // The casts assume each sub-property holds a VectoredPropertyValue; any other value type
         // raises ClassCastException.
         final VectoredPropertyValue labelValues = (VectoredPropertyValue)labels.getValue();
         final int valueCnt = labelValues.getValueAsVector().size();
         final VectoredPropertyValue idValues = (VectoredPropertyValue)ids.getValue();
         int idCnt = idValues.getValueAsVector().size();
         final VectoredPropertyValue selectedValues = (VectoredPropertyValue)selected.getValue();
         int selectedCnt = selectedValues.getValueAsVector().size();

         if (valueCnt != idCnt)
            throw new IllegalStateException("Option Label and ID counts must match");
         if (valueCnt != selectedCnt)
            throw new IllegalStateException("Option Label and Selected counts must match");

         // Checked on the composite itself: a required choice list with zero options gives code 1.
         if( p.isRequired() && 0 == valueCnt )
            return new PropertyValueError(p,
                     1, "validation.requiredNotSet");

         PropertyValueError labelRc = subValidator.validate(labels);
         PropertyValueError idRc = subValidator.validate(ids);
         // Code 1 is the required-not-set code that DefaultValidator produces, so only missing
         // labels or ids count here; other label or id errors are not reported by this validator.
         boolean labelMissing = (null != labelRc && labelRc.getErrorCode() == 1);
         boolean idMissing = (null != idRc && idRc.getErrorCode() == 1);

         // Each combination maps to its own message, all with code 3: both missing, label only, or
         // id only.
         if( labelMissing && idMissing )
         {
            rc = new PropertyValueError(p,
                     3, "validation.choices.labelIdNotSet");
         }
         else if( labelMissing && !idMissing )
         {
            rc = new PropertyValueError(p,
                     3, "validation.choices.labelNotSet");
         }
         else if( !labelMissing && idMissing )
         {
            rc = new PropertyValueError(p,
                     3, "validation.choices.idNotSet");
         }

         if( null != rc )
            return rc;

         // Reached only when labels and ids are present; an error on the selected flags is
         // returned as DefaultValidator built it.
         rc = subValidator.validate(selected);
         if( null != rc )
            return rc;
      }

      return rc;
   }
}
