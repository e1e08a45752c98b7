package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.dialogs.license.LicenseManagementDialog;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.menu.MenuUtils;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.gui.panels.LibraryPanel;
import com.dranotia.es.wfb.gui.panels.PropertiesPanel;
import com.dranotia.es.wfb.model.LastPlatformUsed;
import com.dranotia.es.wfb.model.license.LicenseManager;
import com.dranotia.es.wfb.model.tasks.TaskFactory;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Main class for Workflow Builder application. Represents the "Main Window"
 * (actually a shell) for the Workflow Builder program.
 */
public class WorkflowBuilder extends ApplicationWindow {

	public static final int INITIAL_WINDOW_HEIGHT = 768;

	public static final int INITIAL_WINDOW_WIDTH = 1024;
	
	private LibraryPanel _palettePanel;
	
	private DesignPanel _designPanel;
	
	private PropertiesPanel _propertiesPanel;
	
	protected boolean _startNewGraph;
	protected TaskFactory _taskFactory;
	protected boolean _enableDebug;
	
	private StatusLineManager _statusLineManager;
	
	/**
	 * The FileManager class is responsible for all "file" operations: new, open, save, etc.
	 */
	private WBFileManager _fileManager;
	
	private String _initialFilename;

    /**
     * Menu bar, status line and cool bar must be added here, before the shell exists, because the
     * managers they create are read later in configureShell and createContents.
     */
    public WorkflowBuilder(boolean enableDebug, String initialWorkflowFile) throws Exception {
        super(null);
        this._enableDebug = enableDebug;
        addMenuBar(); // needed for getMenuBarManager to work
        addStatusLine(); // needed for getStatusLineManager to work
        addCoolBar(SWT.HORIZONTAL); // needed for getCoolBarManager to work

        // Stored rather than opened here; the file is opened only once the panels and menu are
        // built in createContents.
        _initialFilename = initialWorkflowFile;
    }

	/**
	 * Exit is vetoed unless the file manager agrees (for example over unsaved work); returning
	 * false keeps the window open.
	 */
	public boolean close() {
		boolean doExit = _fileManager.doFileExit();
		if (doExit) {
			return super.close();
		} else {
			return false;
		}
	}

	/**
	 * Disposes the whole current Display, not just this window, so every shell on that display
	 * goes with it.
	 */
	public void dispose() {
		Display.getCurrent().dispose();
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		
		// Called before any Messages.getString lookup below so the message resources are set up
		// first.
		Messages.getInstance();

		// Any failure here is only printed, so _fileManager may stay null and close() would then
		// throw.
		try {
			new Configuration();
			
			shell.setImage(ImageStore.getInstance().getImage("application.image"));
			shell.setFont(GuiConstants.APPLICATION_FONT);
			shell.setText(Messages.getString("application.windowTitle"));
			shell.setSize(INITIAL_WINDOW_WIDTH, INITIAL_WINDOW_HEIGHT);
			shell.setBackground(GuiConstants.COLOR_MAIN_WINDOW);
			// The status line control is created on the shell here because the file manager takes
			// the manager as an argument.
			_statusLineManager = getStatusLineManager();
			_statusLineManager.createControl(shell);
			
			_fileManager = DefaultFileManager.getInstance(shell, _statusLineManager);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method gets called automatically by the super class at an appropriate
	 * point in the initialization of this application.
	 */
	protected Control createContents(Composite parent) {

     	// The workflow model is created before any panel so the panels find a current workflow
     	// when they are built.
     	_startNewGraph = true;
    	
    	// Start with a blank canvas for the platform that was used last.
    	ModelFacade.getInstance().createWorkflow(LastPlatformUsed.getLastPlatformUsed());
    	
    	// The mainWindowComposite holds the design panel as well as all of the other supporting panels 
    	// (currently, it holds the palette and the properties panels)
    	SashForm mainWindowComposite = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);  
    	FillLayout layout = new FillLayout();
    	layout.spacing = 0;
    	layout.marginWidth = 0;
    	layout.marginHeight = 0;
    	mainWindowComposite.setLayout(layout);

		// Children of a SashForm appear left to right in creation order, which fixes the palette,
		// design, properties layout.
		_palettePanel = new LibraryPanel(mainWindowComposite, SWT.NONE);
    	_designPanel = new DesignPanel(mainWindowComposite, SWT.NONE);
    	_propertiesPanel = PropertiesPanel.newInstance(mainWindowComposite, SWT.NONE);
    	
    	_palettePanel.setLayout(layout);
    	_designPanel.setLayout(layout);
    	
    	// Default sizes for palette, design and properties panels.
    	mainWindowComposite.setWeights(new int[] {27, 40, 33});
    	
    	mainWindowComposite.update();
    	mainWindowComposite.layout(true);

		// The menu is built after the panels, and its actions may refer to them.
		MenuBar menuBar = MenuBar.getInstance();
    	menuBar.initialize(getShell(), getMenuBarManager() ,getCoolBarManager(), _statusLineManager, _enableDebug);
    	menuBar.createMenu();
    	
        // Set tab key order so the cool bar comes first
        getShell().setTabList(new Control[] { getCoolBarControl(), mainWindowComposite });

        // Opened after the menu and panels exist, so opening a file can update the full window.
        if (null != _initialFilename) {
        	MenuUtils.doOpen( _initialFilename, true);
        }
        
        // Check for features that expire soon
        LicenseManager licenseManager = LicenseManager.getInstance();
        // Non-blocking so the main window keeps starting while the license dialog is shown.
        if( licenseManager.hasFeaturesExpiringWithin( 30 ) )
        {
            LicenseManagementDialog dialog = new LicenseManagementDialog( getShell() );
            dialog.setBlockOnOpen( false );
            dialog.open();
        }

		return mainWindowComposite;
	}

	public DesignPanel getDesignPanel() {
		return _designPanel;
	}
	
	public LibraryPanel getLibraryPanel() {
		return _palettePanel;
	}
	
	public PropertiesPanel getPropertiesPanel() {
		return _propertiesPanel;
	}
	
	protected boolean showTopSeperator() {
		return false;
	}

}
