package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.gui.DefaultFileManager;
import com.dranotia.es.wfb.gui.Messages;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Save button with a drop-down of Save, Save As and Save As With Password.
 */
class FileDropDownSelectionListener extends SelectionAdapter {

	/**
	 * @param shell the shell
	 */
	public FileDropDownSelectionListener(Shell shell, StatusLineManager statusLineManager) {
		_shell = shell;
		_statusLineManager = statusLineManager;
	}

	/**
	 * On a click on the button, saves the file; on a click on the
	 * drop-down arrow, toggles the menuItems used for saving:
	 * Save, Save As, Save As With Password.
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		// The menu and file manager are created on the first event, so a plain button click before
		// any other still has a file manager to save with.
		if (_menu == null) {
			_menu = new Menu(_shell);
			_menu.addMenuListener(new MenuAdapter() {
				public void menuHidden(MenuEvent e) {
					_isMenuVisible = false;
				}
			});
			fileManager = DefaultFileManager.getInstance(_menu.getShell(), _statusLineManager);
			createMenuItems(new FileMenuListener(fileManager));
		}
		
		// SWT.NONE means the button body was clicked, which saves directly; the arrow toggles the
		// menu.
		if (event.detail == SWT.NONE) {
			fileManager.doFileSave();
		}else if (event.detail == SWT.ARROW) {
				if (_isMenuVisible) {
					setMenuVisible(false);
				} else {
					verticallyAlignMenuWithDropDown(event);
					setMenuVisible(true);					
				}
		}
	}

	/**
	 * Create menu items and add to doFileMenu
	 * 
	 */
	protected void createMenuItems(FileMenuListener fileMenuListener) {
		for (String menuItem : _fileMenuItems) {
			MenuItem menu = new MenuItem(_menu, SWT.PUSH);
			menu.setText(menuItem);
			// The label doubles as the item data, which FileMenuListener compares against its
			// localized labels.
			menu.setData(menuItem);
			menu.addSelectionListener(fileMenuListener);
		}
	}

	/**
	 * Position the _menu under the tool item based on drop down selection
	 */
	protected void verticallyAlignMenuWithDropDown(SelectionEvent event) {
		ToolItem toolItem = (ToolItem) event.widget;
		ToolBar toolBar = toolItem.getParent();
		Rectangle toolItemBounds = toolItem.getBounds();

		Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
		_menu.setLocation(point.x, point.y + toolItemBounds.height);
	}

	/**
	 * Changes the Visibility of the doFileMenu
	 * @param isVisible
	 */
	protected void setMenuVisible(boolean isVisible) {
		_menu.setVisible(isVisible);
		_isMenuVisible = isVisible;
	}


	private static String[] _fileMenuItems = 
		{ Messages.getString("menu.file.save"),
		  Messages.getString("menu.file.saveAs"),
		  Messages.getString("menu.file.saveAsWithPassword") };

	private Shell _shell;
	private Menu _menu;
	private boolean _isMenuVisible = false;
	private StatusLineManager _statusLineManager;
	DefaultFileManager fileManager;
	
}
