package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.celleditor.TextInputDialog;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableTextClipboard;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.LinkedList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Listener for the menu items of the Edit Menu
 *
 */
public class EditMenuListener extends SelectionAdapter {

	/**
	 * These flags and the last action are static, shared by every instance and read by other
	 * classes.
	 */
	private static boolean _isSelectAll = false;
	private static boolean _isCopy = false;
	private static boolean _isCut = false;
	private static boolean _isPaste = false;
	private static boolean _copyInsertedVariablesToClipboard = false;
	private static Action _lastAction;

	/**
	 * Perform the action requested by the user
	 */
	public void widgetSelected(SelectionEvent event) {
		MenuItem menuItem = (MenuItem)event.widget;
		// The target widget is taken from the data on the item's parent menu; widgets of any other
		// type are ignored.
		Object parentControl = menuItem.getParent().getData();
		EditMenuListener.Action action = getAction(menuItem);
		
		if(parentControl instanceof Text) {
			Text widget = (Text) parentControl;
			doAction(widget, action);
		} else if (parentControl instanceof StyledText) {
			StyledText widget = (StyledText) parentControl;
			doAction(widget, action);
		}
	}

	/**
	 * Obtain a specific Action enumeration value based 
	 * on the given menu item. The Action enumeration
	 * value will represent the text on the menu items
	 * @param menuItem
	 * @return
	 */
	private EditMenuListener.Action getAction(MenuItem menuItem) {
		// Matches by the localized label, so an item whose text differs from these messages maps
		// to ACTION_NONE; the result is recorded as the last action.
		EditMenuListener.Action action = EditMenuListener.Action.ACTION_NONE;
		String label = menuItem.getText();
		
		if ( label.equals(EditMenuListener.MenuItems.EDIT_CUT.label()) ) {
			action = EditMenuListener.Action.ACTION_CUT;
		} else if( label.equals(EditMenuListener.MenuItems.EDIT_COPY.label()) ) {
			action = EditMenuListener.Action.ACTION_COPY;
		} else if( label.equals(EditMenuListener.MenuItems.EDIT_PASTE.label()) ) {	
			action = EditMenuListener.Action.ACTION_PASTE;
		} else if (	label.equals(EditMenuListener.MenuItems.EDIT_SELECT_ALL.label()) ) {
			action = EditMenuListener.Action.ACTION_SELECT_ALL;
		}
		setLastAction(action);
		return action;		
	}
	
	private enum MenuItems {
		EDIT_CUT( Messages.getString("menu.edit.cut") ),
		EDIT_COPY( Messages.getString("menu.edit.copy") ),
		EDIT_PASTE( Messages.getString("menu.edit.paste") ),
		EDIT_SELECT_ALL( Messages.getString("menu.edit.selectAll") );

		private final String _label;

		MenuItems(String label) { _label = label; }

		public String label() { return _label; }
	}

	/**
	 * Perform the action on the <code>StyledText</code> widget
	 * @param widget
	 * @param action
	 */
	private void doAction( StyledText widget, EditMenuListener.Action action ) {
		
		switch (action) {
			case ACTION_CUT:
				_logger.debug("doAction( CUT ) top", Trail.MENUS);
				widget.cut();	
				setEditEnabledStateOnMenuBarAndPopUp();
				_logger.debug("doAction( CUT ) bottom", Trail.MENUS);
				break;
			case ACTION_COPY:
				_logger.debug("doAction( COPY ) top", Trail.MENUS);
				// Variables are put on the clipboard before the plain text copy.
				copyVariablesToClipboard();
				widget.copy();
				_logger.debug("doAction( COPY ) bottom", Trail.MENUS);
				break;
			case ACTION_PASTE:
				_logger.debug("doAction( PASTE ) top", Trail.MENUS);
				widget.paste();
				setEditEnabledStateOnMenuBarAndPopUp();
				_logger.debug("doAction( PASTE ) bottom", Trail.MENUS);
				break;
			case ACTION_SELECT_ALL:
				_logger.debug("doAction( SELECT ALL ) top", Trail.MENUS);
				setIsSelectAll(true);
				/*
				 * update the list of selected variables
				 */				
				clearTextInputDialogSelectedVariablesList();				
				widget.selectAll();
				setEditEnabledStateOnMenuBarAndPopUp();
				_logger.debug("doAction( SELECT ALL ) bottom", Trail.MENUS);
				break;
			case ACTION_NONE:
			default:
				break;
		}
	}
	/**
	 * Determines which variables to copy to the system clipboard
	 * depending on the condition
	 */
	private void copyVariablesToClipboard() {
		/*
		 * If we have a select all, we always want all the variables
		 * copied to the clipboard. The list of variables is necessary
		 * if/when doing single, multiple adjacent, or multiple non-adjacent 
		 * selected variables.
		 */
		if ( isSelectAll() ) {
			// Only sets the flag; the actual copy of all variables is left to code that reads
			// copyInsertedVariablesToClipboard.
			setCopyInsertedVariablesToClipboard(true);
		} else {
			copySelectedVariablesToClipboard();
		}
	}

	/**
	 * 
	 * @param value true if all the inserted variables should be
	 * copied to the clipboard.
	 */
	public static void setCopyInsertedVariablesToClipboard(boolean value) {
		_copyInsertedVariablesToClipboard = value;
	}
	
	/**
	 * @return true if all the inserted variables should be
	 * copied to the clipboard
	 */
	public static boolean copyInsertedVariablesToClipboard() {
		return _copyInsertedVariablesToClipboard;
	}

	private void clearTextInputDialogSelectedVariablesList() {
		_logger.debug("clearSelectedVariablesTextInputDialog() top", Trail.MENUS);
		TextInputDialog.setSelectedVariables(new LinkedList<Variable>());	
		_logger.debug("clearSelectedVariablesTextInputDialog() bottom", Trail.MENUS);
	}

	private void copySelectedVariablesToClipboard() {
		_logger.debug("copySelectedVariablesToClipboard() top", Trail.MENUS);
		LinkedList<Variable> selectedVariables = TextInputDialog.getSelectedVariables();
		// With no selected variables, nothing variable-related is put on the clipboard.
		if (!selectedVariables.isEmpty()) {
		  VariableTextClipboard.copyToClipboard( selectedVariables );
		} else {
			_logger.debug("selected variables{ empty }.", Trail.MENUS);
		}
		_logger.debug("copySelectedVariablesToClipboard() bottom", Trail.MENUS);
	}

	/**
	 * Sets the enabled state of the entire menu bar and
	 * popUp menu
	 */	
	protected void setEditEnabledStateOnMenuBarAndPopUp(){
		// Update the enabled states for the Main Menu Bar edit menu
		MenuBar menuBar = MenuBar.getInstance();
		// Both menus are passed true regardless of the widget state.
		menuBar.setEditMenuEnabled(AbstractMenu.MENU_BAR,true);
		// Update the enabled states for the PopUp menu
		PopUpEditMenu popUpMenu = PopUpEditMenu.getInstance();
		popUpMenu.setEditMenuEnabled(AbstractMenu.POPUP_EDIT_MENU,true);		
	}

	public static void setIsPaste(boolean isPaste) {
		_isPaste = isPaste;
	}

	public static boolean isPaste() {
		return _isPaste;
	}

	public static boolean isSelectAll() {
		return _isSelectAll;
	}

	public static void setIsSelectAll(boolean isSelectAll) {
		_isSelectAll = isSelectAll;
	}

	/**
	 * Perform the action on the text <code>Text</code> widget
	 * @param widget
	 * @param action
	 */
	private void doAction( Text widget, EditMenuListener.Action action ) {
		
		switch (action) {
			case ACTION_CUT:
				widget.cut();	
				break;
			case ACTION_COPY:
				widget.copy();
				break;
			case ACTION_PASTE:
				widget.paste();
				break;
			case ACTION_SELECT_ALL:
				widget.selectAll();					
				break;
			case ACTION_NONE:
			default:
				break;
		}
	}
	
	public static void setIsCut( boolean isCut ) {
		_isCut = isCut;
	}

	/**
	 * @return true if a Cut has been flagged
	 */
	public static boolean isCut() {
		return _isCut;
	}

	public static void setIsCopy( boolean isCopy ) {
		_isCopy = isCopy;
	}

	/**
	 * @return true if a copy has been flagged
	 */
	public static boolean isCopy() {
		return _isCopy;
	}
	
	protected enum Action {
		ACTION_NONE,
		ACTION_CUT,
		ACTION_COPY,
		ACTION_PASTE,
		ACTION_SELECT_ALL;
	}

	protected void setLastAction( Action lastAction) {
		EditMenuListener._lastAction = lastAction;
	}

	public static Action getLastAction() {
		return  _lastAction;
	}
	
	/**
	 * _logger for the class
	 */
	private WBLogger _logger = WBLogger.getInstance(EditMenuListener.class);
	
}
