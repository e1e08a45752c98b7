/*
 * Validates a property whose text lists barcode template names separated by commas or semicolons.
 * validate runs the inherited required check, then getBarcodeTemplates splits the text, looks up
 * each name in the BarcodeTemplateRegistry singleton and collects the templates. Finally the count
 * is checked against a limit. The collected templates stay in an instance field that getBarcodes
 * exposes.
 */
package com.dranotia.es.wfb.model.properties.validators;

import com.dranotia.es.wfb.model.barcode.BarcodeTemplate;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValueError;

import java.util.ArrayList;
import java.util.Collection;

public class BarcodeTemplateValidator extends DefaultValidator
{
   /**
    * Refilled by every non-default validation; getBarcodes returns this collection itself, not a
    * copy.
    */
   private final Collection<BarcodeTemplate> _barcodeTemplates = new ArrayList<BarcodeTemplate>();
   private final int _maxBarcodes;

   public BarcodeTemplateValidator(int maxTemplates)
   {
      _maxBarcodes = maxTemplates;
   }

   public BarcodeTemplateValidator()
   {
      _maxBarcodes = 100;
   }

   /**
    * Skips leading whitespace, commas and semicolons; -1 means only separators remain, which ends
    * parsing.
    */
   private int findTemplateStart(String value)
   {
      for (int i = 0; i < value.length(); i++)
      {
         char ch = value.charAt(i);
         if (!Character.isWhitespace(ch) && ',' != ch && ';' != ch)
            return i;
      }

      return -1;
   }

   /**
    * Stops at the first comma or semicolon, or at the end, then backs over trailing whitespace to
    * return an end index that excludes it.
    */
   private int findTemplateEnd(String value)
   {
      int i;
      for (i = 0; i < value.length(); i++)
      {
         char ch = value.charAt(i);
         if (',' == ch || ';' == ch)
            break;
      }

      for (int j = i - 1; j >= 0; j--)
      {
         char ch = value.charAt(j);
         if (!Character.isWhitespace(ch))
            return j + 1;
      }

      return i;
   }

   public Collection<BarcodeTemplate> getBarcodes()
   {
      return _barcodeTemplates;
   }

   private PropertyValueError getBarcodeTemplates(Property p, String origValue)
   {
      BarcodeTemplateRegistry registry = BarcodeTemplateRegistry.getInstance();
      String value = origValue;

      _barcodeTemplates.clear();

      while (true)
      {
         int templateStart = findTemplateStart(value);
         if (0 > templateStart)
            break;
         // Trace for "A, B;C ": the names A, B and C are taken in turn, and the leftover single
         // space has no start, which ends the loop.
         int templateEnd = findTemplateEnd(value.substring(templateStart)) + templateStart;
         String templateName = value.substring(templateStart, templateEnd);

         if (!registry.exists(templateName))
         {
            // The first unknown name stops parsing with code 2, leaving the templates found before
            // it in the list.
            return new PropertyValueError(p, 2, "validation.barcode.notFoundInRegistry");
         }

         _barcodeTemplates.add(registry.getTemplate(templateName));

         value = value.substring(templateEnd);
         if (0 >= value.length())
            break;
      }

      return null;
   }

   @Override
   public PropertyValueError validate(Property p)
   {
      PropertyValueError pve = validateRequired(p);
      // A box-default value skips parsing, so the list keeps whatever the previous validation left
      // in it.
      if (pve == null && !p.getValue().isBoxDefault())
      {
         pve =  getBarcodeTemplates(p, p.getValueAsString());
         if (pve == null && _barcodeTemplates.size() > _maxBarcodes)
         {
            String msgId = "validation.barcode.tooManyBarcodes";

            pve = new PropertyValueError(p, 2, msgId);
         }
      }
      return pve;
   }
}
