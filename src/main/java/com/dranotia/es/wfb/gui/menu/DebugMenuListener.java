/*
 * Handles clicks on debug menu items by matching each item's text against localized labels and
 * running the matching action: showing generated save, deploy, manifest or prerequisite text in
 * dialogs, saving or opening a workflow file, writing unencrypted deploy files, clearing WDL
 * deploys, or opening icon dialogs. Workflow data comes from the ModelFacade singleton, and
 * dialogs are parented to the active shell.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.dialogs.ChangeIconDialog;
import com.dranotia.es.wfb.gui.dialogs.DebugDialog;
import com.dranotia.es.wfb.gui.dialogs.MultiPreviewChangeIconDialog;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.saveFile.DeployCreator;
import com.dranotia.es.wfb.saveFile.DeployCreatorFactory;
import com.dranotia.es.wfb.saveFile.DeployFileFormat;
import com.dranotia.es.wfb.saveFile.SaveFileCreator;
import com.dranotia.es.wfb.saveFile.SaveFileMode;
import com.dranotia.es.wfb.saveFile.SaveFileWriterInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class DebugMenuListener extends SelectionAdapter
{
	/**
	 * Each label is read from Messages once, when the enum is initialized; a menu item is handled
	 * only if its text equals a label exactly, case included.
	 */
	private static enum MenuItems {
		DEBUG_VALIDATE(Messages.getString("menu.debug.validate")),
		DEBUG_PREREQUISITES(Messages.getString("menu.debug.prerequisites")),
		DEBUG_DEPLOY_SCRIPT(Messages.getString("menu.debug.viewDeployScript")),
		DEBUG_WDL_SCRIPT(Messages.getString("menu.debug.viewWdlScript")),
		DEBUG_JAVASCRIPT(Messages.getString("menu.debug.viewJavascript")),
		DEBUG_SAVE_SCRIPT(Messages.getString("menu.debug.viewSaveScript")),
		DEBUG_MANIFEST(Messages.getString("menu.debug.viewManifest")),
		DEBUG_SAVE_AS(Messages.getString("menu.debug.saveAs")),
		DEBUG_OPEN(Messages.getString("menu.debug.open")),
		DEBUG_WK_DEPLOY_FILE(Messages.getString("menu.debug.wkDeployToFile")),
		DEBUG_WDL_DEPLOY_FILE(Messages.getString("menu.debug.wdlDeployToFile")),
		DEBUG_WDL_DEPLOY_LOCAL_FILE(Messages.getString("menu.debug.wdlDeployToLocalFile")),
		DEBUG_DEPLOY_FILE(Messages.getString("menu.debug.deployToFile")),
		DEBUG_DEPLOY_DIRECT(Messages.getString("menu.debug.deployToBox")),
		DEBUG_DEPLOY_HERMES(Messages.getString("menu.debug.deployViaHermes")),
		DEBUG_CHANGE_ICON(Messages.getString("menu.debug.changeIcon")),
		DEBUG_CHANGE_ICON2(Messages.getString("menu.debug.changeIcon2")),
		DEBUG_REMOVE_ALL_WDL_DEPLOYS(Messages.getString("menu.debug.dukeNukem"));

		private final String _label;

		MenuItems(String label) {
			_label = label;
		}

		public String label() {
			return _label;
		}
	}

	

    /**
     * event.widget is cast to MenuItem; text that matches no handled label falls through with no
     * action.
     */
    public void widgetSelected( SelectionEvent event ) {
        MenuItem menuItem = (MenuItem)event.widget;
    	String text = menuItem.getText();
    	
		if (text.equals(MenuItems.DEBUG_WDL_SCRIPT.label())) {
			// The WDL script entry uses WDL2DEPLOY mode and the Javascript entry uses WKDEPLOY;
			// both open a refreshable dialog over the current workflow.
			doViewDeployScript(SaveFileMode.WDL2DEPLOY);
		}
		else if (text.equals(MenuItems.DEBUG_JAVASCRIPT.label())) {
			doViewDeployScript(SaveFileMode.WKDEPLOY);
		}
		else if (text.equals(MenuItems.DEBUG_PREREQUISITES.label())) {
			doViewPrerequisites();
		}
		else if (text.equals(MenuItems.DEBUG_SAVE_SCRIPT.label())) {
			doViewSaveScript();
		}
		else if (text.equals(MenuItems.DEBUG_MANIFEST.label())) {
			doViewManifest();
		}
		else if (text.equals(MenuItems.DEBUG_SAVE_AS.label())) {
			doSaveAs();
		}
		else if (text.equals(MenuItems.DEBUG_OPEN.label())) {
			doOpen();
		}
		else if (text.equals(MenuItems.DEBUG_WK_DEPLOY_FILE.label())) {
            // The three file deploys differ only in format: WEBKIT here, WDL2_WORKFLOW and
            // WDL2_LOCAL below; each writes to a file without encryption through
            // MenuUtils.doDeploy.
            DeployMethod mode = new DeployMethod( DeployMethod.DeployType.DEPLOY_TO_FILE );
            mode.setFormat( DeployFileFormat.DEPLOY_FORMAT_WEBKIT );
            mode.setIsEncrypted( false );
            MenuUtils.doDeploy( mode );
        }
		else if (text.equals(MenuItems.DEBUG_WDL_DEPLOY_FILE.label())) {
            DeployMethod mode = new DeployMethod( DeployMethod.DeployType.DEPLOY_TO_FILE );
            mode.setFormat( DeployFileFormat.DEPLOY_FORMAT_WDL2_WORKFLOW );
            mode.setIsEncrypted( false );
            MenuUtils.doDeploy( mode );
        }
		else if (text.equals(MenuItems.DEBUG_WDL_DEPLOY_LOCAL_FILE.label())) {
            DeployMethod mode = new DeployMethod( DeployMethod.DeployType.DEPLOY_TO_FILE );
            mode.setFormat( DeployFileFormat.DEPLOY_FORMAT_WDL2_LOCAL );
            mode.setIsEncrypted( false );
            MenuUtils.doDeploy( mode );
        }
        else if (text.equals(MenuItems.DEBUG_REMOVE_ALL_WDL_DEPLOYS.label())) {
            MenuUtils.removeAllWdlDeploys();
        }
        else if (text.equals(MenuItems.DEBUG_CHANGE_ICON.label())) {
        	// The first change-icon entry passes false and so opens the multi-preview dialog; the
        	// second passes true and opens the single-preview dialog.
        	doChangeIcon(false);
        }
        else if (text.equals(MenuItems.DEBUG_CHANGE_ICON2.label())) {
        	doChangeIcon(true);
        }
    }
    
    private void doOpen() {  
    	
    	FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
    	fileDialog.setText("Open Workflow");
    	
    	// Filters and filter names pair by index: "*.lwfs" is shown with the save-file label and
    	// "*.*" with the all-files label.
    	String[] extensions =  new String[] {"*.lwfs", "*.*"};
    	fileDialog.setFilterExtensions(extensions);
    	fileDialog.setFilterNames(new String[] {Messages.getString("file.saveFiles"), Messages.getString("file.allFiles")});      
    	
    	// FileDialog.open returns null when the user cancels; the result goes to MenuUtils.doOpen
    	// as is.
    	String filename =  fileDialog.open();                                            
    	
    	MenuUtils.doOpen(filename, false);
    }
    
    private void doChangeIcon(boolean singlePreview) {
    	if (singlePreview) {
    		ChangeIconDialog dialog = new ChangeIconDialog(getShell());
			dialog.open();
    	} else {
    		MultiPreviewChangeIconDialog dialog = new MultiPreviewChangeIconDialog(getShell());
    		dialog.open();
    	}
    }

    private void doSaveAs() {
        String filename = MenuUtils.saveAsFile( ".lwfs", "file.saveFiles", getShell() );
        MenuUtils.saveWorkflow( filename, false );
    }

    private void doViewSaveScript() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Workflow workflow = ModelFacade.getInstance().getWorkflow();
        SaveFileCreator savefile = new SaveFileCreator();
        
        // The same stream is both the output argument and the target inside the writer info, so
        // everything written lands in bout.
        savefile.formatWorkflowScript(workflow, bout, new SaveFileWriterInfo(SaveFileMode.SAVEFILE, bout));
        String msg;
        try {
            // UTF-8 is a standard Java charset, so the fallback to the platform default charset is
            // not expected to run.
            msg = bout.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // shouldn't happen
            msg = bout.toString();
        }
        
        DebugDialog dialog = 
            new DebugDialog( Display.getCurrent().getActiveShell(), "Save Script", msg );
        // The save button gets the raw bytes, so a saved file holds exactly what the creator
        // wrote, independent of the decoding shown.
        dialog.addSaveButton(".xml", bout.toByteArray());
        dialog.open();
    }
    
    private void doViewManifest() {
        Workflow workflow = ModelFacade.getInstance().getWorkflow();
        // The factory picks a deploy creator for this workflow; its manifest bytes are shown
        // decoded with the platform default charset and saved unchanged.
        DeployCreator creator = DeployCreatorFactory.getInstance().getDeployCreator(workflow);
        byte[] bout = creator.getManifestBytes(workflow);
        
        DebugDialog dialog = 
            new DebugDialog( Display.getCurrent().getActiveShell(), "Manifest", new String (bout) );
        dialog.addSaveButton(".xml", bout);
        dialog.open();
    }
    
    private void doViewPrerequisites() {
    	StringBuffer buf = new StringBuffer();
    	
        Workflow workflow = ModelFacade.getInstance().getWorkflow();
        for ( Prerequisite p : workflow.getPrerequisites()) {
        	buf.append( p.toString() + "\n" );
        }
        // An empty buffer means the workflow has no prerequisites, so a placeholder line is shown
        // and saved instead of a blank text.
        if ( buf.length() == 0 ) {
        	buf.append( "No prerequisites\n" );
        }
        
        DebugDialog dialog = 
            new DebugDialog( Display.getCurrent().getActiveShell(), "Prerequisites", buf.toString() );
        dialog.addSaveButton(".txt", buf.toString().getBytes());
        dialog.open();
    }

    private void doViewDeployScript(SaveFileMode mode) {
    	DebugRefreshableDialog dialog = 
    		new DebugRefreshableDialog( Display.getCurrent().getActiveShell(), "Deploy Script", ModelFacade.getInstance().getWorkflow(), mode, ".xml" );
    	dialog.open();
    }

	protected Shell getShell() {
		// Display.getCurrent is non-null only on the UI thread, so this must run there; with no
		// active shell, a new bordered shell with maximize, minimize and close is made as parent.
		Shell shell = Display.getCurrent().getActiveShell();
		if ( null == shell ) {
			shell = new Shell( Display.getCurrent(), SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE );
		}
		return shell;
	}

}
