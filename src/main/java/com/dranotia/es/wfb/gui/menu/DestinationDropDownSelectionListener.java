package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.DefaultFileManager;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Displays menuItems with the valid destination subtask types
 * of the selected task.
 *
 */
public class DestinationDropDownSelectionListener extends SelectionAdapter {

	/**
	 * @param shell the shell
	 */
	public DestinationDropDownSelectionListener(Shell shell) {
		_shell = shell;
	}

	/**
	 * On a click on the drop-down arrow, toggles the menu with the
	 * destinations that can be added to the selected task.
	 * 
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		// Holds the destinations drop-down for a task toolbar item and rebuilds it when the
		// selected task type changes.
		Task loadedTask = ModelFacade.getInstance().getSelectedTask();
		// if we have a different task type selected, destroy the menu
		// and re-create it
		if( ! loadedTask.getTaskType().equals(_loadedTaskType) && _menu != null) {
			_menu.dispose();
			_menu = null;
		}
		
		if (_menu == null) {
	    	_loadedTaskType = loadedTask.getTaskType();
			_menu = new Menu(Display.getCurrent().getActiveShell());
			_menu.addMenuListener(new MenuAdapter() {
				// Clicking elsewhere hides the menu without going through setMenuVisible, so the
				// flag is cleared here to keep the arrow toggle in step.
				public void menuHidden(MenuEvent e) {
					_isMenuVisible = false;
				}
			});
			createMenuItems(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event){
					// The item data is the subtask type set in createMenuItems; the new subtask
					// goes under the task selected at the time of the click, with -1 as the
					// position.
					String subTaskId = (String)((Item) event.widget).getData();
					Task selectedTask = ModelFacade.getInstance().getSelectedTask();		
					try{
						ModelFacade.getInstance().getWorkflow().createSubtask(subTaskId, selectedTask.getTaskId(), -1, Messages.getString("task." + subTaskId + ".label"));
					}catch (WorkflowException we){
						we.printStackTrace();
					}
				}
			});
		}

		// if clicked on the drop-down arrow, close the menu
		// when it is visible, else open it
		if (event.detail == SWT.ARROW) {
				if (_isMenuVisible) {
					setMenuVisible(false);
				} else {
					verticallyAlignMenuWithDropDown(event);
					setMenuVisible(true);					
				}
		}
	}

	/**
	 * Add menu items to the menu
	 * 
	 */
	private void createMenuItems(SelectionListener destinationListener) {
		Task task = ModelFacade.getInstance().getSelectedTask();		
		// Each valid subtask type becomes one push item whose label comes from the message key for
		// that type.
		String[] validSubtaskTypes = task.getValidSubtaskTypes();
		for(String subtaskType : validSubtaskTypes) {
			MenuItem menuItem = new MenuItem(_menu, SWT.PUSH);
			menuItem.setText(Messages.getString("menu.taskControl.destinations." + subtaskType));
			menuItem.setData(subtaskType);
			menuItem.addSelectionListener(destinationListener);
		}
	}

	/**
	 * Position the drop-down menu under the tool item based on drop down selection
	 */
	protected void verticallyAlignMenuWithDropDown(SelectionEvent event) {
		ToolItem toolItem = (ToolItem) event.widget;
		ToolBar toolBar = toolItem.getParent();
		Rectangle toolItemBounds = toolItem.getBounds();

		// Converts the item's top-left corner to screen coordinates and drops by the item height,
		// so the menu opens just below the button.
		Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
		_menu.setLocation(point.x, point.y + toolItemBounds.height);
	}

	/**
	 * Changes the Visibility of the destinations menu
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
	private String _loadedTaskType;
	DefaultFileManager fileManager;
	
}
