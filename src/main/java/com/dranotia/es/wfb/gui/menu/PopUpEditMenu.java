package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.gui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class represent the Edit menu
 * 
 * 
 */

public class PopUpEditMenu extends AbstractMenu
{
    /** Single Instance of Class */
    private static PopUpEditMenu _menu;

    /** Represents the edit menu */
    private Menu _editMenu;

    /**
     * Returns the Single Instance of the Class
     * 
     * @return PopUpEditMenu Single Instance
     */
    public static PopUpEditMenu getInstance()
    {
        // Lazily created and not synchronized, so this must be called from the UI thread.
        if (_menu == null) {
            _menu = new PopUpEditMenu();
        }
        return _menu;
    }
    
    
    /**
     * Method to create the Edit Menu
     * 
     * @param menu
     *            Represents the Edit Menu component
     */
    public void createEditMenu( Menu menu )
    {
        EditMenuListener listener = new EditMenuListener();
        // Index into the accelerator array; it advances only for items that take an accelerator.
        int i = 0;

        for ( String menuItemLabel : MenuBar._editMenuItems )
        {
          if (menuItemLabel.equals(Messages.getString("menu.edit.selectAll")))
          {
            // A separator is placed just before Select All.
            new MenuItem( menu, SWT.SEPARATOR );
          }

            final MenuItem menuItem = new MenuItem( menu, SWT.PUSH );
            menuItem.setText( menuItemLabel );
            menuItem.addSelectionListener( listener );
           
            // Select All gets no accelerator and uses no slot, so _editAccelerators must hold one
            // entry for each other item, in order.
            if( ! menuItemLabel.equalsIgnoreCase(Messages.getString("menu.edit.selectAll")))
            {
              menuItem.setAccelerator( MenuBar._editAccelerators[i++] );
            }
        }
        setEditMenu( menu );
    }
    
    /**
     * Method to set the Edit menu
     * 
     * @param menu
     *            Represents the Edit menu component
     */
    private void setEditMenu( Menu menu )
    {
        _editMenu = menu;
    }

    /**
     * Method to get the Edit menu
     * 
     * @return Menu Represents the Edit Menu component
     */
    protected Menu getEditMenu()
    {
        return _editMenu;
    }

} // PopUpEditMenu
