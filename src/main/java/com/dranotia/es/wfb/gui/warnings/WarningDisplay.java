/*
 * Shows, as warning dialogs on a parent shell, each prerequisite warning that the shared
 * WarningManager says a supplier should see now. One dialog opens per warning, in the order the
 * manager returns them.
 */
package com.dranotia.es.wfb.gui.warnings;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Prerequisite;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class WarningDisplay 
{
   
   private Shell _parentShell;
   
   public WarningDisplay(final Shell parentShell_)
   {
      _parentShell = parentShell_;
   }

   public void showPrerequisiteWarnings(PrerequisiteSupplier prerequisiteSupplier) 
   {
            final Collection<PrerequisiteWarning> warnings = 
                            WarningManager.getInstance().getWarnings(prerequisiteSupplier);
            
            String dialogTitle;
            
            for (PrerequisiteWarning warning : warnings)
            {
               Prerequisite prereq = warning.getPrerequisite();
               
               // The msg id names a MessageFormat pattern whose {0} is filled with the component's
               // localized label. For example, scope id task1 looks up the key
               // component.task1.label.
               final String warningMessage = MessageFormat.format(Messages.getString(prereq.getMsgId()),
                               Messages.getString("component." + prerequisiteSupplier.getWarningScopeId() + ".label"));
               
               dialogTitle = Messages.getString("panel.design.info.dialog.title");
               showInfoDialog(dialogTitle, warningMessage);
            }
            
   }
   
   /**
    * 
    * Shows a warning message dialog.
    *
    * @param dialogTitle_ - the title of the dialog.
    * @param message_ - the message
    * @return the result of the dialog
    */
   private int showInfoDialog(String dialogTitle_,
                               String message_)
   {
      // No title image, a warning icon, and a single OK button at index 0 as the default. open()
      // blocks until the dialog closes and returns the index of the pressed button.
      MessageDialog messageDialog = new MessageDialog(_parentShell, 
                                       dialogTitle_, 
                                       null, 
                                       message_, 
                                       MessageDialog.WARNING, 
                                       GuiConstants.BUTTON_OK_LABEL, 
                                       0);

      return messageDialog.open();
   }
    
}
