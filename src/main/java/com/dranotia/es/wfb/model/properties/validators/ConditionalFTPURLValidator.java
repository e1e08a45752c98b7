/*
 * Adds a conditional required check to DefaultValidator: a blank or box-default value fails with
 * validation.scanToFtp.urlNotSet when the task's showUi and ScanToFTP.enableShortcut flags are not
 * set.
 */
package com.dranotia.es.wfb.model.properties.validators;

public class ConditionalFTPURLValidator extends DefaultValidator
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
      return "ScanToFTP.enableShortcut";
   }

   protected String getMsgIdForFailedConditionalCheck()
   {
      return "validation.scanToFtp.urlNotSet";
   }
}
