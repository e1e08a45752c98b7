/*
 * Dispatches file menu and toolbar selections to a WBFileManager by comparing the selected item's
 * data string with localized labels. Each widget must carry its label text as data, as
 * FileDropDownSelectionListener sets it. Menu items are matched against MenuItems labels and
 * toolbar items against ToolBarItems tooltip texts, and a string matching none of them does
 * nothing. Exit closes the shell of the menu rather than calling the file manager.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.WBFileManager;
import com.dranotia.es.wfb.model.Platform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * FileMenuListener executes all File Menu operations
 *
 */
public class FileMenuListener extends SelectionAdapter {

	/**
	 * Constructor for the FileMenuListener
	 */
	public FileMenuListener(WBFileManager fileManager) {
		_fileManager = fileManager;
	}

	/**
	 * Gets a shell for opening dialogs.
	 * 
	 * @return the shell found
	 */
	protected Shell getShell() {
		Shell shell = Display.getCurrent().getActiveShell();

		// Without an active shell a new, unopened shell is created as the parent for dialogs.
		if (null == shell) {
			shell = new Shell(Display.getCurrent(), SWT.BORDER | SWT.MAX | SWT.MIN | SWT.CLOSE);
		}

		return shell;
	}
	
	/**
	 * Perform the action for the file menu selection
	 */
	public void widgetSelected(SelectionEvent event) {
		// Data must be a String, otherwise the cast throws.
		String menuItem = (String)((Item) event.widget).getData();

		// Branches are tested in order, so if two resources share one text the first branch wins;
		// e.g. a toolbar save tooltip equal to the new-menu label would start a new file.
		if( menuItem.equals(MenuItems.FILE_NEW_MFP_WORKFLOW.label()) || 
			menuItem.equals(MenuItems.FILE_NEW_MOBILE_WORKFLOW.label()) ||
			menuItem.equals(ToolBarItems.FILE_NEW.label())) {
			// The matched text itself is handed to Platform to choose the platform, so the toolbar
			// New tooltip is passed in too.
			_fileManager.doFileNew(Platform.getValueByDisplayString(menuItem));
		}
		else if( menuItem.equals(MenuItems.FILE_OPEN.label()) || 
			menuItem.equals(ToolBarItems.FILE_OPEN.label()) ) {
			_fileManager.doFileOpen();
		}
		else if( menuItem.equals(MenuItems.FILE_SAVE.label()) || 
			menuItem.equals(ToolBarItems.FILE_SAVE.label()) ) {
			_fileManager.doFileSave();
		}
		else if( menuItem.equals(MenuItems.FILE_SAVE_AS.label()) ) {
			// The flag selects whether the save-as flow uses a password; the with-password item
			// passes true.
			_fileManager.doFileSaveAs(false);
		}
		else if( menuItem.equals(MenuItems.FILE_SAVE_AS_WITH_PASSWORD.label()) ) {
			_fileManager.doFileSaveAs(true);
		}
		else if( menuItem.equals(MenuItems.FILE_EXIT.label()) )	{
			// Closes the window of this menu, which offers to save modified work as it closes.
			((MenuItem) event.widget).getParent().getShell().close();
		}		
	}
		
	/**
	 * Labels are looked up once, when the enum is first used, and compared by exact string
	 * equality.
	 */
	private enum MenuItems {
		FILE_NEW_MFP_WORKFLOW( Messages.getString("menu.file.new.mfp") ),
		FILE_NEW_MOBILE_WORKFLOW( Messages.getString("menu.file.new.mobile") ),
		FILE_OPEN( Messages.getString("menu.file.open") ),
		FILE_SAVE( Messages.getString("menu.file.save") ),
		FILE_SAVE_AS( Messages.getString("menu.file.saveAs") ),
		FILE_SAVE_AS_WITH_PASSWORD( Messages.getString("menu.file.saveAsWithPassword") ),
		FILE_EXIT( Messages.getString("menu.file.exit") );

		private final String _label;

		MenuItems(String label) { _label = label; }

		public String label() { return _label; }
	}

	/**
	 * Toolbar buttons are identified by their tooltip text, not by a menu label.
	 */
	private enum ToolBarItems {
		FILE_NEW( Messages.getString("toolbar.tooltip.new") ),
		FILE_OPEN( Messages.getString("toolbar.tooltip.open") ),
		FILE_SAVE( Messages.getString("toolbar.tooltip.save") );

		private final String _label;

		ToolBarItems(String label) { _label = label; }

		public String label() { return _label; }
	}

	private WBFileManager _fileManager = null;
}
