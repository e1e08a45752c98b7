/*
 * Makes the inherited required check conditional: a blank or box-default value fails with
 * validation.scanToFax.faxNumberNotSet when the task's showUi and ScanToFax.enableShortcut flags
 * are not set.
 */
package com.dranotia.es.wfb.model.properties.validators;

public class ConditionalFaxNumberValidator extends FaxNumberValidator
{
   @Override
   protected boolean isConditionallyRequired()
   {
      return true;
   }

   @Override
   protected String getIdForConditionalRequirement()
   {
      return "showUi";
   }

   @Override
   protected String getIdForConditionalRequirement_Shortcut()
   {
      return "ScanToFax.enableShortcut";
   }

   protected String getMsgIdForFailedConditionalCheck()
   {
      return "validation.scanToFax.faxNumberNotSet";
   }
}
