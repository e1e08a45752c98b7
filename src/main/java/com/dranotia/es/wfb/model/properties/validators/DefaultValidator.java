/*
 * Validates task properties against the constraints they declare. validate sends vectored
 * properties to a per-element loop and others straight to validatePropertyValue. That method first
 * runs validateRequired, then picks checks by the property's type name, compared
 * case-insensitively. Errors carry code 1 for a missing required value and code 2 for a bad value,
 * and the first error found is returned. Subclasses turn the required check into a conditional one
 * by overriding the four protected hooks at the end.
 */
package com.dranotia.es.wfb.model.properties.validators;

import com.dranotia.es.wfb.model.properties.BooleanPropertyValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValidator;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.PropertyValueError;
import com.dranotia.es.wfb.model.properties.TaskProperty;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.Vector;
import java.util.regex.Pattern;

public class DefaultValidator implements PropertyValidator
{
   /**
    * Compares the trimmed length, so whitespace does not count: with a minimum of 5, "  ab " has
    * length 2 and fails with validation.stringTooShort; a minimum of 1 uses
    * validation.stringCannotBeEmpty instead.
    */
   private PropertyValueError checkMinLength(TaskProperty p, String val)
   {
      int minLen = p.getMinLength();

      if ((minLen > 0) && (val.trim().length() < minLen))
      {
         String msg = "validation.stringTooShort";

         if (minLen == 1)
            msg = "validation.stringCannotBeEmpty";

         return (new PropertyValueError(p, 2, msg));
      }
      return null;
   }

   private PropertyValueError validateString(TaskProperty p, PropertyValue value)
   {
      PropertyValueError error;

      // An empty string gets only the minimum-length check; the line, length and filter checks
      // below are skipped.
      if ("".equals(value.getValueAsString()))
      {
         error = checkMinLength(p, value.getValueAsString());
         return error;
      }

      String val = value.getValueAsString();

      error = checkMinLength(p, val);

      if (error == null)
      {

         if (p.getType().equalsIgnoreCase("text"))
         {
            error = validateMaxLines(p, val);
         }

         // Values in which the parser finds variable references skip the maximum-length, repeated
         // minimum-length and filter checks; the line limit above still applies.
         VariableParser parser = new VariableParser("V0R1OBL3", null);

         if ((error == null) && (!parser.containsVariables(val)))
         {

            int maxLen = p.getMaxLength();

            // Unlike the minimum, the maximum is measured on the untrimmed string; the limit is
            // appended to the message key, such as validation.valueOutOfRange.40.
            if ((maxLen > 0) && (val.length() > maxLen))
            {
               error = new PropertyValueError(p, 2, "validation.valueOutOfRange." + maxLen);
            }

            if (error == null)
            {
               error = checkMinLength(p, val);
            }

            if (error == null)
            {
               error = validateFilter(p, val);
            }
         }
      }

      return error;
   }

   private PropertyValueError validateFilter(TaskProperty property, String val)
   {
      PropertyValueError error = null;

      String filter = property.getFilter();

      if ((filter != null) && (!"".equals(filter)))
      {
         // Pattern.matches requires the whole value to match the filter, not just part of it; the
         // message comes from the property's own validation message.
         if (!Pattern.matches(filter, val))
         {

            error = new PropertyValueError(property, 2, property.getValidationMessage());
         }
      }
      return error;
   }

   private PropertyValueError validateMaxLines(TaskProperty property, String val)
   {
      PropertyValueError error = null;

      if ("text".equalsIgnoreCase(property.getType()) && (property.getMaxLines() > 0))
      {
         // Lines are counted as newlines plus one, so a trailing newline adds an empty line: a,
         // newline, b, newline counts 3 and fails a limit of 2 with validation.valueOutOfRange.2.
         int lineCnt = 1;
         int fromIndex = 0;

         while (true)
         {
            fromIndex = val.indexOf('\n', fromIndex);

            if (0 > fromIndex)
               break;

            lineCnt++;
            fromIndex++;
         }

         if (lineCnt > property.getMaxLines())
         {
            error = new PropertyValueError(property, 2, "validation.valueOutOfRange."
                  + property.getMaxLines());
         }
      }

      return error;
   }

   private PropertyValueError validateIntegerRange(TaskProperty p, PropertyValue valueObj)
   {
      PropertyValueError error = null;
      String valueStr = valueObj.getValueAsString();
      // Blank values pass here; whether a value must be present is decided by validateRequired.
      if (!"".equals(valueStr.trim()))
      {
         int value = -1;

         try
         {
            // The untrimmed string is parsed, so " 5" is reported as validation.invalidNumber even
            // though it passed the blank test.
            value = Integer.parseInt(valueStr);
         }
         catch (NumberFormatException e)
         {
            error = new PropertyValueError(p, 2, "validation.invalidNumber");
         }

         if (error == null)
         {
            // Both bounds are inclusive: with min 1 and max 10, the value 10 passes and 11 fails
            // with validation.valueOutOfRange.
            if ((value < p.getMin()) || (value > p.getMax()))
            {
               error = new PropertyValueError(p, 2, "validation.valueOutOfRange");
            }
         }
      }
      return error;
   }

   private PropertyValueError validateInteger(TaskProperty p, PropertyValue value)
   {
      PropertyValueError error = null;

      if (!"".equals(value.getValueAsString().trim()))
      {
         try
         {
            // Only checks that the text parses as an int; values beyond the int range also fail as
            // invalid numbers.
            Integer.parseInt(value.getValueAsString());
         }
         catch (NumberFormatException e)
         {
            error = new PropertyValueError(p, 2, "validation.invalidNumber");
         }
      }

      return error;
   }

   private PropertyValueError validatePropertyValue(TaskProperty p, PropertyValue value)
   {
      PropertyValueError error = validateRequired(p);

      if (error != null)
         return error;

      if ((value != null) && (!value.isBoxDefault()))
      {
         if (p.getType().equalsIgnoreCase("string")
               || p.getType().equalsIgnoreCase("text"))
         {
            error = validateString(p, value);
            return error;
         }
         else if (p.getType().equalsIgnoreCase("integerRange"))
         {
            error = validateIntegerRange(p, value);
            return error;
         }
         else if (p.getType().equalsIgnoreCase("integer"))
         {
            error = validateInteger(p, value);
            return error;
         }
         else if (p.getType().equalsIgnoreCase("integerRangeEnumCombo"))
         {
            // Values for which isPossibleValue is true skip the range check; only other entries
            // are parsed and range-checked.
            if (!value.isBoxDefault() && !value.isPossibleValue())
            {
               error = validateIntegerRange(p, value);
               return error;
            }
            else
            {
               return null;
            }
         }
         else
         {
            // Other property types are not validated.
            return null;
         }
      }
      return null;
   }

   private PropertyValueError validateVectoredProperty(TaskProperty p)
   {
      PropertyValueError rc = null;
      final Vector<PropertyValue> values = ((VectoredPropertyValue)p.getValue()).getValueAsVector();

      // An empty vector fails only for required properties; an empty optional vector passes
      // because the loop has nothing to check.
      if (p.isRequired() && values.isEmpty())
         return new PropertyValueError(p,
                  1, "validation.requiredNotSet");

      for (PropertyValue value : values)
      {
         // Each element is checked against the whole property's constraints, and
         // validatePropertyValue reruns validateRequired on the property itself each time; the
         // first failing element ends the loop.
         rc = validatePropertyValue(p, value);
         if (null != rc)
            break;
      }

      return rc;
   }

   public PropertyValueError validate(Property p)
   {
      PropertyValueError rc = null;

      // Properties that are not TaskProperty instances are not validated here and yield null.
      if (p instanceof TaskProperty)
      {
         TaskProperty tp = (TaskProperty) p;

         if (tp.isVectoredProperty())
         {
            rc = validateVectoredProperty(tp);
         }
         else
         {
            rc = validatePropertyValue(tp, tp.getValue());
         }
      }

      return rc;
   }

   protected PropertyValueError validateRequired(Property property)
   {
      PropertyValueError error = null;
      boolean ShortcutIsSet;
      boolean showUiIsSet;
      Property showUiProperty;
      Property enableShortcutProperty;

      showUiProperty = property.getTask().getProperty(getIdForConditionalRequirement());
      enableShortcutProperty = property.getTask().getProperty(getIdForConditionalRequirement_Shortcut());

      // With both flags present, a missing value is an error only when neither flag is true; a
      // flag whose value is not a BooleanPropertyValue counts as false.
      if (isConditionallyRequired() && showUiProperty != null && enableShortcutProperty != null)
      {
         assert (getIdForConditionalRequirement() != null);
         assert (getIdForConditionalRequirement_Shortcut() != null);
         assert (getMsgIdForFailedConditionalCheck() != null);

         showUiIsSet = showUiProperty.getValue() instanceof BooleanPropertyValue
            && ((BooleanPropertyValue)showUiProperty.getValue()).getValueAsBoolean();
         ShortcutIsSet = enableShortcutProperty.getValue() instanceof BooleanPropertyValue
            && ((BooleanPropertyValue)enableShortcutProperty.getValue()).getValueAsBoolean();

         if (!ShortcutIsSet && !showUiIsSet)
         {
            // Missing means box default or blank after trimming; these conditional failures use
            // code 2, not the code 1 of the plain required check.
            if ((property.getValue().isBoxDefault()) || ("".equals(property.getValueAsString().trim())))
               error = new PropertyValueError(property, 2, getMsgIdForFailedConditionalCheck());
         }
      }
      else if (isConditionallyRequired() && enableShortcutProperty != null)
      {
         // When only the shortcut flag exists, the value is needed whenever that flag is false.
         assert (getIdForConditionalRequirement() != null);
         assert (getIdForConditionalRequirement_Shortcut() != null);
         assert (getMsgIdForFailedConditionalCheck() != null);

         ShortcutIsSet = enableShortcutProperty.getValue() instanceof BooleanPropertyValue
            && ((BooleanPropertyValue)enableShortcutProperty.getValue()).getValueAsBoolean();

         if (!ShortcutIsSet)
         {
            if ((property.getValue().isBoxDefault()) || ("".equals(property.getValueAsString().trim())))
               error = new PropertyValueError(property, 2, getMsgIdForFailedConditionalCheck());
         }
      }
      else if (property.isRequired())
      {
         // && binds tighter than ||, so this fails when the value is null, or when it is not the
         // box default and its text is blank; a box-default value satisfies the requirement.
         if ((property.getValue() == null) || (!property.getValue().isBoxDefault())
            && ("".equals(property.getValueAsString().trim())))
            error = new PropertyValueError(property, 1, "validation.requiredNotSet");
      }

      return error;
   }

   /**
    * These four hooks switch validateRequired into its conditional mode; a subclass returning true
    * must also supply both property ids and the message id, as the asserts expect.
    */
   protected boolean isConditionallyRequired()
   {
      return false;
   }

   protected String getIdForConditionalRequirement()
   {
      return null;
   }

   protected String getIdForConditionalRequirement_Shortcut()
   {
      return null;
   }

   protected String getMsgIdForFailedConditionalCheck()
   {
      return null;
   }
}
