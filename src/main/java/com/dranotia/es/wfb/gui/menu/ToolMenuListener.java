/*
 * Routes selections from the Tools menu and toolbar to validation, simulation, deployment,
 * support-info, license and barcode-template actions. widgetSelected reads each item's data string
 * and compares it with the localized labels held in two enums, so an item only triggers an action
 * if its data equals one of those labels. Deploy actions build a DeployMethod from the workflow's
 * platform and hand it to MenuUtils.doDeploy, which opens the platform's deploy dialog.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.deploy.DeployMethod.DeployType;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.dialogs.SupportInfoEditDialog;
import com.dranotia.es.wfb.gui.dialogs.barcode.BarcodeTemplateManagementDialog;
import com.dranotia.es.wfb.gui.dialogs.license.LicenseManagementDialog;
import com.dranotia.es.wfb.gui.simulator.MobileSimulator;
import com.dranotia.es.wfb.gui.simulator.SimulatorWindow;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.saveFile.DeployFileFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * SelectionListener for the Tool Menu.
 * 
 */

public class ToolMenuListener extends SelectionAdapter
{
    public void displaySupportDialog()
    {
        SupportInfoEditDialog supportEditDialog =
        		new SupportInfoEditDialog(getShell(),
           		Messages.getString("support.info.dialog.title"));
        supportEditDialog.open();
        // close is called once open has returned.
        supportEditDialog.close();
    }

    protected void doToolSimulate()
    {
        Workflow workflow = ModelFacade.getInstance().getWorkflow();
        // Any exception thrown by validate propagates out before a simulator window is created.
        ModelFacade.getInstance().validate();
        // MFP gets a SimulatorWindow built from the display alone; every other platform gets a
        // MobileSimulator that is also given the workflow.
        if (workflow.getPlatform() == Platform.MFP)
        {
            new SimulatorWindow(Display.getCurrent());
        }
        else
        {
          new MobileSimulator(Display.getCurrent(), workflow);
        }
    }

    private void doToolValidate()
    {
      Workflow workflow = ModelFacade.getInstance().getWorkflow();
      workflow.validate();
  
      // The validation dialog appears only when validate found errors; otherwise a message box
      // reports that there are no problems.
      if ( workflow.hasValidationErrors() )
      {
        String string = Messages.getString("validation.summary.label");
        MenuUtils.showValidationDialog( string, workflow );
      }
      else
      {
        Shell shell = Display.getCurrent().getActiveShell();
        
        MessageBox messageBox = new MessageBox( shell, SWT.PRIMARY_MODAL | SWT.ICON_WARNING);
        messageBox.setText(Messages.getString("validation.summary.label"));
        messageBox.setMessage(Messages.getString("validation.noProblems"));
        messageBox.open();
      }

    }

    protected Shell getShell() {
        // Need a Shell for dialogs, so if a current Shell cannot be found,
        // create a new one:
        Shell shell = Display.getCurrent().getActiveShell();
        // The fallback Shell is created on the current display with border, maximize, minimize and
        // close styles.
        if (null == shell) shell = new Shell(Display.getCurrent(), SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE);
        return shell;
    }

    /**
     * Labels are looked up through Messages when the enum is first initialized, and widgetSelected
     * matches item data against them, so a menu item's data must be the same localized string.
     */
    private enum MenuItems
    {

        TOOL_DEPLOY(Messages.getString("menu.tools.deployToBox")),

        TOOL_EDIT_SUPPORT_INFO(Messages.getString("menu.tools.editSupportInfo")),

        TOOL_SIMULATE(Messages.getString("menu.tools.simulate")),

        TOOL_VALIDATE(Messages.getString("menu.tools.validate")),

        TOOL_DEPLOY_TO_FILE(Messages.getString("menu.tools.deployToFile")),

        TOOL_LICENSE(Messages.getString("menu.tools.license")),
        
        TOOL_BARCODE(Messages.getString("menu.tools.barcode"));


        private final String _label;


        private MenuItems(String label)
        {
            _label = label;
        }


        public String label()
        {
            return _label;
        }

    }

    /**
     * Toolbar items are matched by their tooltip text; only validate, simulate and deploy are
     * checked against these labels, and license is checked only against the menu label.
     */
    private enum ToolBarItems
    {

        TOOL_DEPLOY(Messages.getString("toolbar.tooltip.deploy")),

        TOOL_SIMULATE(Messages.getString("toolbar.tooltip.simulate")),

        TOOL_VALIDATE(Messages.getString("toolbar.tooltip.validate")),

        TOOL_LICENSE(Messages.getString("toolbar.tooltip.license"));


        private final String _label;


        private ToolBarItems(String label)
        {
            _label = label;
        }


        public String label()
        {
            return _label;
        }

    }

    public void widgetSelected(SelectionEvent e)
    {
        String menuItem = (String)((Item)e.widget).getData();

        // Branches are tested in order and the first match wins, so a string equal to both the
        // validate and simulate labels would only validate.
        if (menuItem.equals(MenuItems.TOOL_VALIDATE.label())
                || menuItem.equals(ToolBarItems.TOOL_VALIDATE.label()))
            doToolValidate();

        else if (menuItem.equals(MenuItems.TOOL_SIMULATE.label())
                || menuItem.equals(ToolBarItems.TOOL_SIMULATE.label()))
            doToolSimulate();

        else if (menuItem.equals(MenuItems.TOOL_DEPLOY.label())
                || menuItem.equals(ToolBarItems.TOOL_DEPLOY.label()))
        {
          Workflow workflow = ModelFacade.getInstance().getWorkflow();
          DeployMethod.DeployType type = null;
          DeployFileFormat format = null;
          // For example, an MFP workflow yields a Hermes deploy of a WDL2 workflow, while a MOBILE
          // workflow yields a file deploy in the webkit format; any other platform leaves type and
          // format null.
          switch( workflow.getPlatform() )
          {
             case MFP :
                type   = DeployType.DEPLOY_VIA_HERMES;
                format = DeployFileFormat.DEPLOY_FORMAT_WDL2_WORKFLOW;
                break;
                
             case MOBILE :
                type   = DeployType.DEPLOY_TO_FILE;
                format = DeployFileFormat.DEPLOY_FORMAT_WEBKIT;
                break;
                
             default :
                break;
          }
          
          DeployMethod mode = new DeployMethod( type );
          mode.setFormat(   format );
          // Encryption is switched off for both platforms here, unlike the MFP deploy-to-file
          // branch below.
          mode.setIsEncrypted( false );
 
          MenuUtils.doDeploy( mode );
        }
        else if (menuItem.equals(MenuItems.TOOL_DEPLOY_TO_FILE.label()))
        {
          Workflow workflow = ModelFacade.getInstance().getWorkflow();
          DeployMethod mode = new DeployMethod( DeployType.DEPLOY_TO_FILE );
          // Unlike the deploy branch above, an unrecognized platform here throws
          // IllegalArgumentException before any dialog opens.
          switch( workflow.getPlatform() )
          {
             case MFP :
                mode.setFormat( DeployFileFormat.DEPLOY_FORMAT_WDL2_LOCAL );
                // Only an MFP deploy to file is encrypted; the mobile webkit output is not.
                mode.setIsEncrypted( true );
                break;
                
             case MOBILE :
                mode.setFormat( DeployFileFormat.DEPLOY_FORMAT_WEBKIT );
                mode.setIsEncrypted( false );
                break;
                
             default :
                throw new IllegalArgumentException( "Unrecognized platform " +
                   "returned by Workflow.getPlatform( )" );
          }
          
          // doDeploy picks the dialog class from the platform and its title from whether the mode
          // is a direct deploy.
          MenuUtils.doDeploy( mode );
        }
        else if (menuItem.equals(MenuItems.TOOL_EDIT_SUPPORT_INFO.label())) {
            displaySupportDialog();
        }else if (menuItem.equals(MenuItems.TOOL_LICENSE.label())){
            // The license and barcode dialogs are parented to the active shell directly, without
            // the getShell fallback.
            LicenseManagementDialog dialog = new LicenseManagementDialog( Display.getCurrent().getActiveShell());
            dialog.open();
        }
        else if (menuItem.equals(MenuItems.TOOL_BARCODE.label()))
        {
          BarcodeTemplateManagementDialog dialog = new BarcodeTemplateManagementDialog( Display.getCurrent().getActiveShell());
          dialog.open();
        }
    }
}
