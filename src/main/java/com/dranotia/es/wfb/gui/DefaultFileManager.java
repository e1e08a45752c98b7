package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.menu.DeployInfo;
import com.dranotia.es.wfb.gui.menu.MenuUtils;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Workflow;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * DefaultFileManager provides a default implementation for New, Open, Save,
 * Save As and Exit actions for the Workflow Builder.
 */
public class DefaultFileManager implements WBFileManager
{
    /** DefaultFileManager singleton */
    private static DefaultFileManager _fileManager;

    /**
     * The SWT shell associated with the current workbench window.
     */
    private Shell _shell;

    /**
     * The status line manager to be used to report progress.
     */
    private StatusLineManager _statusLineManager;

    /**
     * Gets the instance of the DefaultFileManager class.  This class is a singleton.
     *
     * @param shell The current SWT shell.
     * @param statusLineManager The status line manager used to report progress.
     * @return The instance of the DefaultFileManager class.
     */
    public static DefaultFileManager getInstance(Shell shell, final StatusLineManager statusLineManager)
    {
        // Only the first call creates the instance, so the shell and status line manager passed on
        // later calls are ignored. The check is not synchronized and relies on being called from a
        // single thread.
        if (_fileManager == null)
        {
            _fileManager = new DefaultFileManager(shell, statusLineManager);
        }
        return _fileManager;
    }

    /**
     * Creates a new DefaultFileManager object.
     *
     * @param shell The SWT shell associated with the current Workbench window.
     * @param statusLineManager The status line manager used to report progress.
     */
    private DefaultFileManager(final Shell shell, final StatusLineManager statusLineManager)
    {
        // Both references are checked here because every dialog and status message in this class
        // uses them without a further null check.
        if (shell == null) {
            throw new NullPointerException("The 'shell' parameter cannot be null");
        }
        if (statusLineManager == null) {
            throw new NullPointerException("The 'statusLineManager' parameter cannot be null");
        }
        _shell = shell;
        _statusLineManager = statusLineManager;
    }

    /**
     * Asks the user to confirm an action.
     *
     * @param title   The title to be displayed on the confirmation window.
     * @param message The message to be displayed on the confirmation window.
     *
     * @return The index of the button the user selected: yes, no or cancel.
     */
    private int confirmAction(final String title, final String message)
    {
    	// The result is compared with GuiConstants.BUTTONS_YES_BUTTON (0), BUTTONS_NO_BUTTON (1)
    	// and BUTTONS_CANCEL_BUTTON (2).
    	return MenuUtils.confirmAction(title, message, null, _shell);
    }


    /**
     * Creates and returns a new workflow with the given platform
     * @param platform The platform of the new workflow.
     * @return The newly created workflow.
     */
    protected Workflow createWorkflow(Platform platform) {
    	// The facade keeps the new workflow as its current one, so it is read back from the facade
    	// rather than returned by this call.
    	ModelFacade.getInstance().createWorkflow(platform);

    	return ModelFacade.getInstance().getWorkflow();
    }

    /**
     * Performs any cleanup tasks that need to be completed prior to ending the current
     * Workflow Builder session.
     */
    @Override
    public boolean doFileExit()
    {
        // Starts at 0 (YES) so an unmodified workflow is treated as a go-ahead without prompting.
        int userResponse = 0;
        boolean exit = true;

        // Only a modified workflow prompts. promptToSaveUnsavedWorkflow turns a failed or
        // cancelled save into CANCEL, which keeps the application open.
        if (ModelFacade.getInstance().getWorkflow().isWorkflowModified())
        {
            userResponse = promptToSaveUnsavedWorkflow();
        }

        // we save when asked during save; in the case of cancel we return
        if (userResponse == GuiConstants.BUTTONS_CANCEL_BUTTON)
        {
            exit = false;
        }

        return exit;
    }

    /**
     * Creates a new Workflow for the given platform, first offering to save
     * the current Workflow if it has been modified.
     *
     * @param platform The platform of the new workflow.
     */
    @Override
    public void doFileNew(Platform platform)
    {
        // The default of 0 (YES) means an unmodified workflow is replaced without asking.
        int userResponse = 0;

        // check to see if the current Workflow has been modified
        if (ModelFacade.getInstance().getWorkflow().isWorkflowModified())
        {
            userResponse = promptToSaveUnsavedWorkflow();
        }

        // creating a new workflow
        if (userResponse != GuiConstants.BUTTONS_CANCEL_BUTTON) {
            // Runs on YES (saved) and on NO (changes discarded); only CANCEL keeps the current
            // workflow.
            createWorkflow(platform);
        }
    }

    /**
     * Called when the user selects Open from the File menu.
     */
    @Override
    public void doFileOpen()
    {
        // The default of 0 (YES) lets an unmodified workflow be replaced without a prompt.
        int userResponse = 0;

        // check to see if the current Workflow has been modified
        if (ModelFacade.getInstance().getWorkflow().isWorkflowModified())
        {
            userResponse = promptToSaveUnsavedWorkflow();
        }

        // open an existing workflow
        if (userResponse != GuiConstants.BUTTONS_CANCEL_BUTTON) {
        	openWorkflow();
        }
    }

    /**
     * Saves the current Workflow.  If this is a new Workflow, this method
     * invokes the Save As action.
     *
     * @return True if the workflow was saved false if it was not saved.
     */
    @Override
    public boolean doFileSave()
    {
    	boolean fileSaved = true;
        Workflow workFlow = ModelFacade.getInstance().getWorkflow();
        // Validation runs before every save, including the Save As path taken when no file name
        // has been set yet.
        ModelFacade.getInstance().validate();

        if (workFlow.getFilename() != null)
        {
            MenuUtils.saveWorkflow(workFlow.getFilename(), true);
        }
        else
        {
        	// A workflow with no file name must go through Save As; a null result means the user
        	// closed the file dialog.
        	String filename = saveWorkflowAs();
        	if (filename == null) {
        		fileSaved = false;
        	}
        }
        // A failed write leaves the workflow marked as modified.
        return fileSaved && !workFlow.isWorkflowModified();
    }

    @Override
    public void doFileSaveAs(boolean askPassphrase) {
    	// The flag is set before the dialog so the save that follows knows whether to ask for a
    	// passphrase.
    	MenuUtils.setAskPassphrase(askPassphrase);
        saveWorkflowAs();
    }

    /**
	 * @return the statusLineManager
	 */
	public StatusLineManager getStatusLineManager() {
		return _statusLineManager;
	}

    /**
     * Called when the user selects Open from the File menu or presses the Open button
     * from the toolbar.
     *
     * @return The selected file name, or null if the user cancelled.
     */
    protected String openWorkflow()
    {
    	FileDialog fileDialog = new FileDialog(_shell, SWT.OPEN);
    	fileDialog.setText("Open Workflow");

    	// The filter names below must stay in the same order as these extensions, because SWT
    	// pairs them by index.
    	String[] extensions = new String[2];
    	extensions[0] = "*.lwfs";
    	extensions[1] = "*.*";

    	fileDialog.setFilterExtensions(extensions);

    	String [] filterNames = new String[2];
    	filterNames[0] = Messages.getString("file.saveFiles");
    	filterNames[1] = Messages.getString("file.allFiles");
    	fileDialog.setFilterNames(filterNames);

        String filename = fileDialog.open();
        if( null != filename)
        {
        	// The second argument matches the one passed to saveWorkflow; its meaning is defined
        	// in MenuUtils.
        	MenuUtils.doOpen(filename, true);
        }
        // Deploy information is reset even when the user cancels the dialog.
        DeployInfo.newInstance();

        return filename;
    }

    /**
     * Asks the user for a file name and saves the current Workflow to it.
     *
     * @return The full path of the file to which the workflow was saved, or null if the user cancelled.
     */
    protected String saveWorkflowAs()
    {
    	String filename = MenuUtils.saveAsFile(".lwfs", "file.saveFiles", _shell);
    	if (filename != null) {
    		Workflow wf = ModelFacade.getInstance().getWorkflow();
    		// The file name is set before saving so a later plain Save reuses this path.
    		wf.setFilename(filename);
    		String saveMsg = Messages.getString("status.save.workflow") + " " + filename;
    		getStatusLineManager().setMessage(saveMsg);
    		MenuUtils.saveWorkflow(filename, true);
    	}
    	return filename;
    }

    /**
     * Asks the user if the unsaved changes to the Workflow should be saved and
     * saves them if requested.  The return value should be processed as follows:
     * If YES is returned, the file was saved
     * If NO is returned, the file was not saved
     * If CANCEL is returned, the current action should be aborted.  This is also
     * returned when the save itself did not complete.
     *
     * @return The user response:  YES, NO or CANCEL
     */
    protected int promptToSaveUnsavedWorkflow()
    {
        // Any result other than YES or NO, such as closing the dialog, is mapped to CANCEL below.
        int userResponse = confirmAction("confirmAction.saveChanges", "confirmAction.saveChanges.question");

        if (userResponse == GuiConstants.BUTTONS_YES_BUTTON)
        {
            // A failed or cancelled Save As becomes CANCEL, so the caller does not discard unsaved
            // changes.
            if (!doFileSave())
            {
                userResponse = GuiConstants.BUTTONS_CANCEL_BUTTON;
            }
        }
        else if (userResponse != GuiConstants.BUTTONS_NO_BUTTON)
        {
            userResponse = GuiConstants.BUTTONS_CANCEL_BUTTON;
        }

        return userResponse;
    }

}
