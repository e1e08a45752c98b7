package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.gui.DefaultFileManager;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.LastPlatformUsed;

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
 * Handles the New tool item: the main button creates a workflow for the last-used platform, and
 * the arrow toggles a drop-down menu listing each platform.
 */
class NewDropDownSelectionListener extends SelectionAdapter
{
  DefaultFileManager fileManager;
  public NewDropDownSelectionListener(Shell shell, StatusLineManager statusLineManager)
  {
    _shell = shell;
    _statusLineManager = statusLineManager;
  }

  /**
   * Called when the down arrow or main button is clicked.
   */
  public void widgetSelected(SelectionEvent event)
  {
    // If drop-down menu, create it
    if(_menu == null)
    {
      // Create menu
      _menu = new Menu(_shell);
      // Keeps _isMenuVisible in step when SWT hides the menu by itself, for example on an outside
      // click. Otherwise the next arrow click would try to close a menu that is already gone.
      _menu.addMenuListener(new MenuAdapter()
      {
        public void menuHidden(MenuEvent e)
        {
          _isMenuVisible = false;
        }
      });
      // The menu and file manager are built lazily on the first selection, so fileManager is null
      // until then. Every branch below relies on this block having run.
      fileManager = DefaultFileManager.getInstance(_menu.getShell(), _statusLineManager);
      // Create menu items
      createMenuItems(new FileMenuListener(fileManager));
    }

    // If main button clicked, do normal action
    if(event.detail == SWT.NONE)
    {
      // Reached on the first click as well, because the lazy setup above has already run.
      fileManager.doFileNew(LastPlatformUsed.getLastPlatformUsed());
    }
    // Otherwise, make drop-down visible
    // Or close if visible and re-clicked
    else if(event.detail == SWT.ARROW)
    {
      // If already visible, close it
      if(_isMenuVisible)
      {
        // Close menu
        setMenuVisible(false);
      }
      else
      {
        // Align menu with drop-down button
        verticallyAlignMenuWithDropDown(event);

        // About to be visible
        setMenuVisible(true);
      }
    }

    // since the 'Mobile' MenuItem can be rebuilt after startup
    // make sure it has our known access permission state
    updateMobileMode();
  }

  public void enableMobileMode()
  {
      _hasMobileAccess = true;
      updateMobileMode();
  }

  public void disableMobileMode()
  {
      _hasMobileAccess = false;
      updateMobileMode();
  }

  /**
   * Does nothing until the menu exists; the permission stored now is applied by the call at the
   * end of widgetSelected.
   */
  private void updateMobileMode()
  {
      if (_mobileNewMenuItem != null)
        _mobileNewMenuItem.setEnabled(_hasMobileAccess);
  }

  /**
   * Creates the menu items for the new menu.
   */
  protected void createMenuItems(FileMenuListener listener)
  {
    // Add listener to each item

    for(String menuItemLabel : _newMenuItems)
    {
       MenuItem menuItem = new MenuItem(_menu, SWT.PUSH);
       menuItem.setText(menuItemLabel);
       // The label is stored as item data so the shared FileMenuListener can tell the items apart.
       menuItem.setData(menuItemLabel);
       menuItem.addSelectionListener(listener);

       // Matched by localized label, so the Mobile item is found only while the label stays unique
       // and unchanged.
       if (menuItemLabel.equals( Messages.getString( "menu.file.new.mobile" ) ))
       {
           _mobileNewMenuItem = menuItem;
       }
    }
  }

  /**
   * Places the menu directly below the tool item that fired the event.
   * @param e
   */
  protected void verticallyAlignMenuWithDropDown(SelectionEvent e)
  {
    // Assumes the event source is a ToolItem; any other widget throws ClassCastException.
    ToolItem toolItem = (ToolItem) e.widget;
    ToolBar toolBar = toolItem.getParent();

    Rectangle toolItemBounds = toolItem.getBounds();
    Point point = toolBar.toDisplay(new Point(toolItemBounds.x, toolItemBounds.y));
    // Toolbar coordinates are converted to display coordinates, then moved down one item height so
    // the menu opens just below the button.
    _menu.setLocation(point.x, point.y + toolItemBounds.height);
  }

  /**
   * Set the menu visibility
   *
   * @param visible
   *          true if the menu should be visible
   */
  protected void setMenuVisible(boolean visible)
  {
    _menu.setVisible(visible);
    _isMenuVisible = visible;
  }

  /**
   * Menu Items.
   */
  private static String[] _newMenuItems =
  {
    Messages.getString("menu.file.new.mfp"),
    Messages.getString("menu.file.new.mobile")
  };

  /**
   * Indicator of whether drop-down menu should be visible or not.
   */
  private boolean _isMenuVisible = false;

  /**
   * The drop-down menu for all available methods of execution.
   */
  private Menu _menu;

  /**
   * Parent shell
   */
  private Shell _shell;

  /**
   * Parent status line manager
   */
  private StatusLineManager _statusLineManager;

  /**
   * indirect control over "New-Mobile" menu item
   * menu item is enabled only when acess permission
   * has been set correctly.
   */
  private boolean _hasMobileAccess = false;

  /**
   * Menu item in the dropdown to which mobile access permission is granted,
   * stored so it can been enabled/disabled after creation.
   */
  private MenuItem _mobileNewMenuItem;

}
