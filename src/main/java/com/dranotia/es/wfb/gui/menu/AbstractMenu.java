package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Base class for menus that share edit-menu enabling rules. Subclasses supply the edit menu
 * through getEditMenu.
 */
public abstract class AbstractMenu {
	
    private WBLogger _logger = WBLogger.getInstance( AbstractMenu.class );	

	//All similarity across Menu classes concerning edit menus
    //belongs here.
	
	protected abstract Menu getEditMenu();
	
    /**
     * This can be used to disable the edit menu items based on the
     * centric composite currently in the foreground. When dealing
     * with embedded editors, the edit menu should be only enabled
     * for the editor that is in the foreground.
     * 
     * @param name  the name used in the debug trail.
     * @param isEnabled  true if the edit menu items need to be enabled.
     */
    public void setEditMenuEnabled(String name, boolean isEnabled) {
        _logger.debug(name+"::setEditMenuEnabled top", Trail.MENUS );    	
        final Menu editMenu = getEditMenu();
        // A missing or disposed menu is skipped, because SWT throws when a disposed widget is
        // touched.
        if( (null != editMenu) && ( ! editMenu.isDisposed() ) ) {
            final MenuItem[] menuItems = editMenu.getItems();
            setEditMenuItemsEnabled(menuItems, isEnabled);        	
        }
        _logger.debug(name+"::setEditMenuEnabled bottom", Trail.MENUS );    	
    }
    
    /**
     * @param menuItems  the array of menuItems to enable
     * @param enable  true if the menu items need to be enabled.
     *  
     */
    private void setEditMenuItemsEnabled(
        final MenuItem[] menuItems, 
        final boolean enable) {

    	// The last edit action decides which items are enabled, so the outcome depends on what the
    	// user did just before.
    	EditMenuListener.Action lastAction = EditMenuListener.getLastAction();
    	_logger.debug("last Action:"+lastAction+" enable:"+enable, Trail.MENUS );
    	//if the user just cut and the menu is being enabled
    	//then only paste, select all, insertVariable and usePrinterSetting are enabled
    	if( (lastAction == EditMenuListener.Action.ACTION_CUT) && enable
    	){
        	_logger.debug("enabling paste, select all and insertVariable");    	            	    		
    		for(MenuItem editItem: menuItems) {
    			if( (editItem.getText().equalsIgnoreCase(pasteLabel)) ||
    				(editItem.getText().equalsIgnoreCase(insertVariableLabel)) ||
    				(editItem.getText().equalsIgnoreCase(usePrinterSettingLabel)) ||
    				(editItem.getText().equalsIgnoreCase(selectAllLabel)))
    				editItem.setEnabled(true);
    			else
    				editItem.setEnabled(false);
    		}   		
    	} //after a paste the same items stay enabled and all others are disabled
    	else if( (lastAction == EditMenuListener.Action.ACTION_PASTE) && enable )	
    	{
        	_logger.debug("enabling paste, select all and insert variable");    	            	    		
    		for(MenuItem editItem: menuItems) {
    			if( (editItem.getText().equalsIgnoreCase(pasteLabel)) ||
    				(editItem.getText().equalsIgnoreCase(selectAllLabel)) ||
    				(editItem.getText().equalsIgnoreCase(insertVariableLabel)) ||    				
    				(editItem.getText().equalsIgnoreCase(usePrinterSettingLabel)))
    				editItem.setEnabled(true);
    			else
    				editItem.setEnabled(false);
    		}   		    		
    	}
    	else if (enable) {
    		_logger.debug("enabling all items", Trail.MENUS);
    		for(MenuItem editItem: menuItems) {
    			editItem.setEnabled(true);
    		}
    	} 
    	else{
    		_logger.debug("disabling all items", Trail.MENUS);
    		for(MenuItem editItem: menuItems) {
    			editItem.setEnabled(false);
    		}
    	}
    }      
    
	protected static String MENU_BAR = "MenuBar";            
	/**
	 * Labels are read once, when the instance is created, and must match the text of the menu
	 * items exactly, apart from case.
	 */
	private String pasteLabel = Messages.getString("menu.edit.paste");
	private String insertVariableLabel = Messages.getString("menu.insert.variable");
	private String usePrinterSettingLabel = Messages.getString("menu.usePrinterSetting");
	private String selectAllLabel = Messages.getString("menu.edit.selectAll");		
    public static String POPUP_EDIT_MENU = "PopUpEditMenu";
}
