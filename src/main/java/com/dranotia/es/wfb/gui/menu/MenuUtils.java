package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.InvalidValueException;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.deploy.HermesUtilities;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.dialogs.AbstractDeployDialog;
import com.dranotia.es.wfb.gui.dialogs.EnterValueDialog;
import com.dranotia.es.wfb.gui.dialogs.MobileDeployDialog;
import com.dranotia.es.wfb.gui.dialogs.PassphraseDialog;
import com.dranotia.es.wfb.gui.dialogs.PrinterDeployDialog;
import com.dranotia.es.wfb.gui.validation.ValidationDialog;
import com.dranotia.es.wfb.gui.validation.ValidationText;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.license.LicenseException;
import com.dranotia.es.wfb.saveFile.DeployFileFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Menu actions for File menu item.
 * 
 * Some methods use the currently active Shell to parent their dialogs; if no
 * Shell is active, a new one is created for that purpose.
 */
public class MenuUtils
{
   /** Default passphrase for encrypted workflow files. */
   private static final String REC_DOT_S1_DOT_PASS_PHRASE = "PLACEHOLDER_PASSPHRASE";

   /**
    * Returns false only when the model rejects the content with InvalidValueException, so callers
    * can tell a wrong passphrase or bad content from I/O and license failures, which propagate.
    */
   private static boolean loadFile( File saveFile, String passphrase ) throws FileNotFoundException, IOException, LicenseException
   {
      try
      {
         // The stream is closed only on the success path; when loadWorkflow throws, fin is left
         // open.
         FileInputStream fin = new FileInputStream( saveFile );
         ModelFacade.getInstance().loadWorkflow( fin, passphrase );
         fin.close();
      }
      catch ( InvalidValueException ive )
      {
         return false;
      }
      
      return true;
   }
   
   /**
    * A null filename does nothing. Encrypted files are tried first with the default passphrase and
    * then with passphrases the user enters until one loads or the user gives up.
    */
   public static void doOpen( String filename, boolean encrypted )
   {
      // Records whether the user typed a passphrase, so later saves know whether to ask again.
      boolean usedPassphrase = false;
      if( null != filename )
      {
         File saveFile = new File( filename );
         
         String passphrase = null;
         
         try
         {
            boolean openRc = false;
            if( encrypted )
            {
               // Use default passphrase to start and if the open
               // fails, ask the user for one:
               openRc = loadFile( saveFile, REC_DOT_S1_DOT_PASS_PHRASE );
               // Keeps prompting until a load succeeds; an empty or cancelled entry breaks out
               // with openRc still false, which shows the invalid-file message below.
               while( !openRc )
               {
                  String msg = Messages.getString( "dialog.open" );
                  passphrase = askPassphrase( msg, getShell() );
                  if( null == passphrase || passphrase.equals( "" ) ) break;
                  openRc = loadFile( saveFile, passphrase );
                  // Set even if this attempt fails; it only matters once the loop ends on a
                  // successful load.
                  usedPassphrase = true;
               }
            }
            else
            {
               openRc = loadFile( saveFile, null );
            }
   
            
            // Reached with false for a rejected unencrypted file, or for an encrypted one the user
            // abandoned.
            if( !openRc )
            {
               MessageBox messageBox = new MessageBox( getShell(), SWT.APPLICATION_MODAL | SWT.ICON_WARNING );
               messageBox.setText( Messages.getString( "menu.file.invalidSaveFileTitle" ) );
               messageBox.setMessage( Messages.getString( "menu.file.invalidSaveFile" ) );
               messageBox.open();
               return;
            }
         }
         catch ( FileNotFoundException fnfe )
         {
            _logger.debug( fnfe.toString(), Trail.MENUS );
            MessageBox messageBox = new MessageBox( getShell(), SWT.APPLICATION_MODAL | SWT.ICON_WARNING );
            messageBox.setText( "Error" );
            messageBox.setMessage( Messages.getString( "status.fileNotFound" ) );
            messageBox.open();
            return;
         }
         catch ( IOException ioe )
         {
            _logger.debug( ioe.toString(), Trail.MENUS );
            MessageBox messageBox = new MessageBox( getShell(), SWT.APPLICATION_MODAL | SWT.ICON_WARNING );
            messageBox.setText( "Error" );
            messageBox.setMessage( Messages.getString( "status.ioException" ) );
            messageBox.open();
            return;
         }
         catch ( LicenseException e )
         {
            e.printStackTrace();
            MessageBox messageBox = new MessageBox( getShell(), SWT.APPLICATION_MODAL | SWT.ICON_WARNING );
            messageBox.setText( "License Error" );
            messageBox.setMessage( e.getMessage() );
            messageBox.open();
            return;
         }
         
         // as far as we are concerned the openWorkflow( ) was successful
         if( null != _statusLine )
         {
            String openMsg = Messages.getString( "status.open.workflow" ) + " "  + filename;
            _statusLine.setMessage(openMsg);
         }
   
         // If we get here, assume the last passphrase, if any, should be
         // used again:
         setAskPassphrase( usedPassphrase );
         
         // The filename is recorded only after a successful load, so a failed open leaves the
         // previous workflow's filename untouched.
         ModelFacade.getInstance().getWorkflow().setFilename( filename );
         // The deploy information is read again from the workflow just opened.
         DeployInfo.newInstance();
      }
   }
   
   /**
    * Writes the workflow and clears its modified flag only when the write completes. I/O failures
    * are logged and shown to the user, but the caller gets no signal and the flag stays set.
    */
   public static void saveScript( String fileName, String passphrase )
   {
      try
      {
         _logger.debug( "Saving file: '" + fileName + "'" );
         File file = new File( fileName );
         FileOutputStream fout = new FileOutputStream( file );
         ModelFacade.getInstance().saveScript( fout, passphrase );
         fout.close();
         
         // Runs after close so that a failure while writing or closing leaves the workflow marked
         // as modified.
         ModelFacade.getInstance().getWorkflow().setWorkflowModified( false );
      }
      catch ( FileNotFoundException fnfe )
      {
         _logger.debug( fnfe.toString(), Trail.MENUS );
         MessageBox messageBox = new MessageBox( getShell(), SWT.APPLICATION_MODAL | SWT.ICON_WARNING );
         messageBox.setText( "Error" );
         messageBox.setMessage( Messages.getString( "status.ioException" ) );
         messageBox.open();
      }
      catch ( IOException ioe )
      {
         _logger.debug( ioe.toString(), Trail.MENUS );
         MessageBox messageBox = new MessageBox( getShell(), SWT.APPLICATION_MODAL | SWT.ICON_WARNING );
         messageBox.setText( "Error" );
         messageBox.setMessage( Messages.getString( "status.ioException" ) );
         messageBox.open();
      }
   }
    
  /*
   * Method to check if the specified file is existing already and if so, prompt the user about the same.
   * 
   * Return the filename if file is not existing or if the user says yes for overwriting the file
   * 
   * Return null, otherwise
   */  
  public static String saveAsFile( String extension, String filterLabel, Shell shell )
  {
     // The shell argument is not used; both dialogs are parented to the active shell.
     String filename = savedFileName( extension, filterLabel );
     if ( ( filename != null ) && ( new File( filename ).exists() ) )
     {
       int userResponse = confirmAction( "confirmAction.replaceExisting", 
                    "confirmAction.replaceExisting.question", new Object[] {filename}, getShell() );
       // Both NO and CANCEL count as a refusal, so any answer other than YES yields null.
       if ( userResponse != MessageDialog.OK )
         filename = null;
     }
     return filename;
  }
  
  /*
   * Method to prompt user for the filename
   */
  public static String savedFileName(String fileExtension, String filterLabel)
  {
    FileDialog fileDialog = new FileDialog( getShell(), SWT.SAVE );
    fileDialog.setText( Messages.getString( "saveAs" ) );
    // Filters assume the extension includes its leading dot, e.g. ".lwfd" gives "*.lwfd".
    String[] extensions = { "*" + fileExtension, "*.*" };
    fileDialog.setFilterExtensions( extensions );
    fileDialog.setFilterNames( new String[]{ Messages.getString( filterLabel ),
                                   Messages.getString( "file.allFiles" ) } );
    String fileName = fileDialog.open();
    // Appends the extension when the name lacks it, e.g. "flow" becomes "flow.lwfd"; "flow.lwfd"
    // is left unchanged.
    if ( ( fileName != null ) && ( !fileName.endsWith( fileExtension ) ) )
      fileName = fileName + fileExtension;
    return fileName;
  }
  
  /*
   * Method to prompt and return the user response
   * 
   * Return int - Indicates the user response ( YES or NO or CANCEL )
   */
  public static int confirmAction( String windowTitleKey, String messageKey,
                                   Object[] parameters, Shell shell )
  {
    String message = null;
    // With parameters, the message text is a MessageFormat pattern whose {0} etc. take the
    // parameters.
    if ( parameters != null )
      message = MessageFormat.format( Messages.getString( messageKey ), parameters );
    else
      message = Messages.getString( messageKey );
    MessageDialog messageDialog = new MessageDialog( shell, Messages.getString( windowTitleKey ),
                       null, message, SWT.NONE,
                       GuiConstants.BUTTONS_YES_NO_AND_CANCEL_LABELS, SWT.NONE );
    // Returns the index of the pressed button in BUTTONS_YES_NO_AND_CANCEL_LABELS, or -1 if the
    // dialog is closed without one.
    return messageDialog.open();
  }
  
  /**
   * Returns null when the user cancels; otherwise returns the entered text, possibly empty, and
   * stores it as the workflow's user passphrase.
   */
  protected static String askPassphrase( String title, Shell shell )
  {
     String rc = null;
     
     Workflow workflow = ModelFacade.getInstance().getWorkflow();
     
     // Set the default to the null string so the user can back off of
     // the encryption:
     String passphrase = "";
     // The field is pre-filled only when a passphrase is to be re-asked; otherwise it starts
     // empty.
     if (workflow.getAskPassphrase())
     {
        // Pre-fill with the passphrase the user entered, if any:
        passphrase = workflow.getUserPassphrase();
     }
     
     PassphraseDialog inputDialog = 
           new PassphraseDialog( getShell(), title,
                                 Messages.getString( "dialog.enterPassphrase" ),
                                 passphrase );
     int action = inputDialog.open();
     if ( IDialogConstants.OK_ID == action )
     {
        rc = inputDialog.getValue();
        
        // save the passphrase so we can use the latest one entered on save:
        workflow.setUserPassphrase(rc);
     }
     
     return rc;
  }
  
  /**
   * The passphrase prompt appears only if the workflow asks for one. A blank or cancelled answer
   * falls back to the default passphrase, so an encrypted save never runs without a passphrase.
   */
  public static void saveWorkflow( String filename, boolean encrypted )
  {
    if ( filename == null )
    {
      return;
    }
    
    Workflow workflow = ModelFacade.getInstance().getWorkflow();

    // Stays null for unencrypted saves, and saveScript receives it that way.
    String passphrase = null;
    
    if( encrypted )
    {
       if( workflow.getAskPassphrase() )
       {
          String msg = Messages.getString( "dialog.saveAs" );
          passphrase = askPassphrase( msg, getShell() );
       }
       
       if( null == passphrase || passphrase.equals( "" ) )
       {
          // Fall back to the default passphrase:
          passphrase = REC_DOT_S1_DOT_PASS_PHRASE;
       }
    }
    
    // The status line below reports the save even if saveScript failed; that failure is shown in a message box.
    saveScript( filename, passphrase );
    
    if ( null != _statusLine )
    {
      String saveMsg = Messages.getString( "status.save.workflow" ) + " " + filename;
      _statusLine.setMessage(saveMsg);
    }
  }
  
  /*
   * Method to launch the Deploy Dialog in MFP and Mobile mode.
   * 
   * It can be launched either from Deploy Workflow Menu item or
   * from Deploy Button on the toolbar..
   */
  public static void doDeploy( DeployMethod mode )
  {
    _logger.debug( "Attempting deploy" );
    AbstractDeployDialog deployDialog = null;

    String titleId = "deploy.dialog.title.file";

    if ( mode.isDirectDeploy() )
    {
      titleId = "deploy.dialog.title.direct";
    }

    Workflow workflow = ModelFacade.getInstance().getWorkflow();
    // Only MFP and MOBILE create a dialog; any other platform leaves deployDialog null, and open
    // then throws NullPointerException.
    switch ( workflow.getPlatform() )
    {
      case MFP:
        deployDialog = new PrinterDeployDialog( getShell(),
                                                Messages.getString( titleId ),
                                                mode );
        break;
          
      case MOBILE:
        deployDialog = new MobileDeployDialog( getShell(),
                                               Messages.getString( titleId ),
                                               mode );
        break;
        
      default:
        break;
    }
    deployDialog.open();
  }

  /*
   * Method to Deploy the solution to a file chosen by the user.
   */
  public static void doFileDeploy( DeployMethod mode, Shell parentShell )
      throws Exception
  {
    ModelFacade controller = ModelFacade.getInstance();
    // Validation runs before the file prompt, so a validation exception aborts the deploy before
    // any file is chosen or created.
    controller.validate();
    
    String fext   = ".lwfd";
    String flabel = "file.deployFiles";
    // Webkit output is a zip archive; every other format uses the .lwfd extension.
    if( mode.getFormat() == DeployFileFormat.DEPLOY_FORMAT_WEBKIT )
    {
       fext = ".zip";
       flabel = "file.wkDeployFiles";
    }
    
    String deployFile = saveAsFile( fext, flabel, parentShell );
    if ( deployFile != null )
    {
      if ( null != _statusLine )
      {
        final String statusMsg = Messages.getString( "status.deploy.workflow" );
        final String deployMsg = statusMsg + " " + deployFile;
        _statusLine.setMessage(deployMsg);
      }

      File file = new File( deployFile );
      // Opening the stream creates or truncates the chosen file before the deploy runs, so a
      // failed deploy can leave an empty or partial file. The stream is also not closed on that
      // path.
      FileOutputStream fout = new FileOutputStream( file );
      mode.setOutputStream( fout );

      controller.deployWorkflow( mode );
      
      // No exception if we get here which indicates successful deploy:

      fout.close();
      
      MessageBox messageBox = new MessageBox( parentShell, SWT.APPLICATION_MODAL | SWT.OK );
      messageBox.setMessage( "Solution successfully deployed to file." );
      messageBox.open();
    }
  }
  
  /*
   * Method to Deploy the solution directly to the device.
   */
  
  public static void doDirectDeploy( DeployMethod mode, Shell parentShell )
      throws Exception
  {
    _logger.debug( "Attempting direct deploy" );

    ModelFacade controller = ModelFacade.getInstance();
    // The printer deploy runs only after validation passes. The result message is shown to the
    // user before a failure is rethrown to the caller.
    controller.validate();
    DeployToPrinter deployToPrinter = new DeployToPrinter();
    deployToPrinter.run( mode, parentShell );

    MessageBox messageBox = new MessageBox( parentShell, SWT.APPLICATION_MODAL
        | SWT.OK );
    messageBox.setMessage( deployToPrinter.getMessage() );
    messageBox.open();

    DeployToPrinter.DeployOperation operation = deployToPrinter.getOperation();

    if ( !operation.isSuccessful() )
    {
      // Rethrows the exception recorded by the deploy operation, so callers see the same failure
      // the message box reported.
      throw operation.getException();
    }
  }
  
  public static void removeAllWdlDeploys() 
  { 
    EnterValueDialog dialog = new EnterValueDialog( Display.getCurrent().getActiveShell(),
                                                    "Nuke all Wdl workflows", "Device Address", "" );
    
    if(dialog.open() == Dialog.OK)
    {
      // The address is passed exactly as entered, with no format check.
      HermesUtilities.removeAllWorkflows(dialog.getValue());
    
      MessageBox messageBox = new MessageBox( getShell(), SWT.APPLICATION_MODAL | SWT.OK );
      messageBox.setMessage( dialog.getValue() + " nuked - check for radiation leaks.");
      messageBox.open();
    }
  }
  
  public static void showValidationDialog( String title, Workflow workflow )
  {
    ValidationText msg = new ValidationText( workflow );
    // Create the dialog
    ValidationDialog validationDialog =
        new ValidationDialog( Display.getCurrent().getActiveShell(), title, msg );
    validationDialog.open();
  }
  
  public static void setStatusLineManager(StatusLineManager statusLine)
  {
    _statusLine = statusLine;
  }
  
  public static void setAskPassphrase( boolean askPassphrase )
  {
     ModelFacade.getInstance().getWorkflow().setAskPassphrase( askPassphrase );
  }
  
  public static boolean getAskPassphrase()
  {
     return ModelFacade.getInstance().getWorkflow().getAskPassphrase();
  }
  
  
  /**
   * Creating a new shell here avoids null parents for dialogs when no window is active.
   * Display.getCurrent() is null off the UI thread, so this must be called on that thread.
   */
  private static Shell getShell() 
  {
     // Need a Shell for dialogs, so if a current Shell cannot be found,
     // create a new one:
     Shell shell = Display.getCurrent().getActiveShell();
     if( null == shell ) shell = new Shell( Display.getCurrent(), SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE );
     return shell;
  }
  
  private static WBLogger _logger = WBLogger.getInstance(MenuUtils.class);
  private static StatusLineManager _statusLine = null;
}
