package com.dranotia.es.wfb.model.properties.validators;

/**
 * Makes the inherited required check conditional: a blank or box-default value fails with
 * validation.scanToEmail.emailToNotSet when the task's showUi and ScanToEmail.enableShortcut flags
 * are not set.
 */
public class ConditionalEmailAddressValidator extends EmailAddressValidator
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
      return "ScanToEmail.enableShortcut";
   }

   protected String getMsgIdForFailedConditionalCheck()
   {
      return "validation.scanToEmail.emailToNotSet";
   }
}
