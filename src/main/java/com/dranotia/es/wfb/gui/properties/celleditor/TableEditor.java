package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Automatically adds item creation capability to a Table.  SWT Table widget 
 * editors such as {org.eclipse.swt.custom.TableEditor} are similar to 
 * editable text boxes in Excel-like spreadsheets.</p>
 * 
 * <p>In order to leverage TableEditor in a particular table, one should provide
 * a TableEditorClient to TableEditor when constructing it.
 * TableEditorClient is responsible for handling and adding data for each row
 * and control creation in the Table.</p> 
 * 
 * <p>Usage example:</p>
 * <code>TableEditor tableEditor = 
 *        new TableEditor(tableEditorClientImplementation);</code>
 * 
 * @see com.dranotia.es.wfb.gui.properties.celleditor.TableEditorClient
 * @see com.dranotia.es.wfb.gui.properties.celleditor.TableEditorColumnConfiguration
 * @see org.eclipse.swt.custom.TableEditor
 * @see org.eclipse.swt.widgets.Table
 */
public class TableEditor {
    
    /** Index of item being edited */
    private int _index = 0;
    
    /** Logger object for this class */
    private WBLogger _logger = WBLogger.getInstance(TableEditor.class);
    
    /** Client provided table */    
    private Table _table;
    
    /** Client methods calling back to component */
    private final TableEditorClient _tableEditorClient;
    
    /** Editors currently bound to table items cells */
    private Vector<org.eclipse.swt.custom.TableEditor> _tableEditors;
    
    /**
     * Constructor for TableEditor.
     * 
     * Retrieves the "Table" from the provided {TableEditorClient}. Once the
     * Table has been retrieved, a MouseDown listener and a Selection listener
     * are added to that Table. 
     * 
     * @param tableEditorClient object implementing TableEditorClient
     */
    public TableEditor(TableEditorClient tableEditorClient) {
        // The client is asked for the table only once, so a table the client returns later is
        // never wired up.
        _tableEditorClient = tableEditorClient;
        _table = tableEditorClient.getTable();		
        _tableEditors = new Vector<org.eclipse.swt.custom.TableEditor>();

        // Activation looks up per-column cell bounds and editors, so a table without columns has
        // nothing to edit and is rejected up front.
        if (!tableIsReady()) {
            throw new IllegalArgumentException(
                    "TableEditor.getTable() is returning null OR the returned table does not contain any columns.");
        }
        
        // Mouse-down activates the row under the pointer, selection the selected row. When there is
        // no such row, activate() returns null without touching the editors.
        _table.addListener(SWT.MouseDown, new ItemActivationListener());
        _table.addListener(SWT.Selection, new ItemActivationListener());
	}

	/**
	 * Returns true if underlying Table is available and table has columns
	 * 
	 * @return true when Table is available and has columns
	 */
	private boolean tableIsReady() {
		return (_table != null && _table.getColumnCount() > 0);
	}

	/**
	 * Creates a new item in the SWTTableEditor
	 * 
	 */
	public void createItem(){
		// The new row is appended, so its index is always the item count minus one; logged row
		// numbers are 1-based.
		final TableItem item = new TableItem(_table, SWT.NONE);
		_index = _table.getItemCount() - 1;
		_logger.debug("Created a new item in table. Row: " + (_index + 1), Trail.CHOICES);
		// An exception from the client hook is printed and does not stop the new row from being
		// activated.
		try {
			_tableEditorClient.doOnCreationOfRow(item);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ItemActivator itemActivator = new ItemActivator();
		// activate() returns the Text of the first editable column, which gets the focus.
		Text labelText = itemActivator.activate(item);
		if (labelText != null)
			labelText.setFocus();
	}

	/**
	 * For each currently defined TableEditor, dispose of the editor and all 
	 * controls it manages.
	 */
	public void disposeOfEditors() {
		// Both the Text held by each editor and the editor itself are disposed. The vector still
		// holds the disposed editors, so callers replace it afterwards, as activate() does.
		for (final org.eclipse.swt.custom.TableEditor tableEditor : _tableEditors) {
			final Control editor = tableEditor.getEditor();
			if(editor != null)
				editor.dispose();
			tableEditor.dispose();
		}
	}
	
	/**
	 * TableItemActivator is a class for activating a TableItem. 
	 *
	 */
	private final class ItemActivator  {

		/** Control focused after moving to another row */
		private Text labelText;
        
	    /**
	     * Activates all cells in a row for editing. 
	     * 
	     * @param item TableItem for which to enable a row of edit cells
	     * @return first editable Text control of the row
	     */
		private Text activate(final TableItem item) {
			Text labelText = null;
		    
			if(item == null)
				return null;
			
				int _itemIndex = _table.indexOf(item);
				final Rectangle eventItemBounds = item.getBounds();
				final Point itemBoundsXandY = new Point(eventItemBounds.x, eventItemBounds.y);
	
		        // At most one row has live cell editors: the previous row's editors go before the
		        // new ones are built.
		        disposeOfEditors();
		        _tableEditors = new Vector<org.eclipse.swt.custom.TableEditor>();
		        Rectangle clientArea = _table.getClientArea();
		        // The scan starts at the first visible row, and only the row matching the target
		        // item gets editors.
		        int loopItemIndex = _table.getTopIndex();           
		        while (loopItemIndex < _table.getItemCount()) {
		            boolean visible = false;
		            final TableItem loopItem = _table.getItem(loopItemIndex);
		            if(loopItemIndex == _itemIndex){
		                // One Text is created per editable column. Non-editable columns keep plain
		                // item text.
		                for (TableEditorColumnConfiguration columnConfiguration : _columnConfigurations) {
		                    if(columnConfiguration.isEditable()){
		                        _index = loopItemIndex; // Keep track of what item (row) is being edited.
		                        // The position in the configuration list is used as the table
		                        // column index. The list must therefore hold one entry per table
		                        // column, in column order. Lookup is by identity, so a
		                        // configuration added twice maps to its first position.
		                        final int loopColumnIndex = _columnConfigurations.indexOf(columnConfiguration);
		                        final org.eclipse.swt.custom.TableEditor editor = new org.eclipse.swt.custom.TableEditor(_table);
		                        editor.horizontalAlignment = SWT.LEFT;
		                        // Makes the Text span the whole cell width.
		                        editor.grabHorizontal = true;
		                        _tableEditors.addElement(editor);
		                        Rectangle loopColumnBounds = loopItem.getBounds(loopColumnIndex);
		                        final Text text = new Text(_table, SWT.NONE);
		                        text.setFont(GuiConstants.APPLICATION_FONT);
		                        if(loopColumnBounds.contains(itemBoundsXandY)){}
		                        // The Text of the first editable column is the one returned to
		                        // callers for focusing.
		                        if(labelText == null) { // Capture first editable control in row, which is expected to be label.
		                            labelText = text;
		                        }
		                            
		                        final Listener columnTransitListener = new ColumnTransitListener(loopItem, loopColumnIndex, loopItemIndex, text);
		                        // Focus-out and traversal both write the cell text back to the
		                        // item.
		                        text.addListener(SWT.FocusOut, columnTransitListener);
		                        text.addListener(SWT.Traverse, columnTransitListener);

		                        editor.setEditor(text, loopItem, loopColumnIndex);
		                        _logger.debug("activate: setting text to [" + loopItem.getText(loopColumnIndex) + "]", Trail.CHOICES);
		                        // The current cell text is preselected, so typing replaces it.
		                        text.setText(loopItem.getText(loopColumnIndex));
		                        text.selectAll();
		                        
		                        // This runs after setText, so a verify listener the client adds
		                        // here does not see the initial value.
		                        _tableEditorClient.doOnCreationOfCellControl(item, loopColumnIndex, text); 
		                        if( !visible && loopColumnBounds.intersects(clientArea) ) {
		                            visible = true;
		                        }
		                    } //End iterating through editable columns
		                } //End iterating through columnConfiguration
		            } //End of code only executed if this is the item to be edited. 
		            
		            // Move to next item
		            loopItemIndex++;
		        } //End iterating through items
		    return labelText;
		}

		/**
		 * Field initializers run on each construction, so every activation reads the client's
		 * current column configuration.
		 */
		private ArrayList<TableEditorColumnConfiguration> _columnConfigurations = _tableEditorClient.getColumnConfiguration();

		/**
		 * Creates a new ItemActivator object.
		 */
		public ItemActivator() {			
		}
		
		/**
		 * Listener for focus out and traverse events of a cell control.  Writes
		 * the cell text back to the item and moves on to the next row on tab
		 * or return.
		 */
		private final class ColumnTransitListener implements Listener {
	        
	        private final TableItem _item;
	        private final int _columnIndex;
	        @SuppressWarnings("unused")
            private final int _itemIndex;
	        private final Text _text;
	        private String _triggerEventName = null;
	        
	        private ColumnTransitListener(TableItem item, int columnIndex, int itemIndex, Text text){
	            _item= item;
	            _columnIndex = columnIndex;
	            _itemIndex = itemIndex;
	            _text = text;
	        }
	        
			public void handleEvent(final Event e) {
				switch(e.type){
					// Leaving a cell copies its text into the matching item column.
					case SWT.FocusOut:
						_logger.debug("ColumnTransitListener:handleEvent(): Focus Out" + " - row " + (_itemIndex + 1) + " column " +  _columnConfigurations.get(_columnIndex).getName(), Trail.CHOICES);	
						if (_text != null)
							_item.setText(_columnIndex, _text.getText());
						break;
					case SWT.Traverse:
		                int _indexOfLastRow = _table.getItemCount() - 1;

                        switch (e.detail) {
                            // Escape falls through and is handled exactly like Tab.
                            case SWT.TRAVERSE_ESCAPE:
                            case SWT.TRAVERSE_TAB_NEXT:
                                _logger.debug("ColumnTransitListener:handleEvent(): Traverse Tab Next" + " - row " + (_itemIndex + 1) + " column " +  _columnConfigurations.get(_columnIndex).getName(), Trail.CHOICES);
                                if(isEditColumn(_columnIndex) && isExistingRow(_indexOfLastRow)){
                                    _item.setText(_columnIndex, _text.getText());
                                    // Moves down a row only from the last table column. That
                                    // column has to be editable for Tab to reach the next row.
                                    if(!isLastRow(_itemIndex) && isLastColumn(_columnIndex))
                                        activateItem(_itemIndex + 1);
                                }
                                break;
                            // Return commits the cell and moves to the next row, appending a new
                            // row first when on the last one.
                            case SWT.TRAVERSE_RETURN:
                                _logger.debug("ColumnTransitListener:handleEvent(): Traverse Return" + " - row " + (_itemIndex + 1) + " column " +  _columnConfigurations.get(_columnIndex).getName(), Trail.CHOICES);
                                if(!isEditColumn(_columnIndex) || !isExistingRow(_indexOfLastRow))
                                    return;
                                
                                    if (_text != null) {
                                        _logger.debug("Setting text to " + _text.getText(), Trail.CHOICES);
                                        _item.setText(_columnIndex, _text.getText());
                                    }
                                    // createItem() already activates the new row; it is then
                                    // activated again at _itemIndex + 1, which is the same row.
                                    if(isLastRow(_itemIndex))
                                        createItem();
                                    labelText = activateItem(_itemIndex + 1);
                                    labelText.setFocus();
                                break;
                            case SWT.TRAVERSE_TAB_PREVIOUS:
                                // Lets the platform perform the default backward traversal.
                                e.doit = true;
                                break;
                        }           
	                    }
			    }
			
			private boolean isLastRow(int itemIndex) {
				return itemIndex == _table.getItemCount() - 1;
			}

			@SuppressWarnings("unused")
			private boolean isFirstRow(int itemIndex) {
				return itemIndex == 0;
			}
			
			private boolean isLastColumn(int columnIndex) {
				return _table.getColumnCount() - 1 == columnIndex; 
			}
			
			private boolean isEditColumn(int columnIndex) {
				return _columnConfigurations.get(columnIndex).isEditable();
			}
			
			/**
			 * Compares the row captured at creation with the current last index. It is false once
			 * rows have been removed below that position.
			 */
			private boolean isExistingRow(int _indexOfLastRow) {
				return _itemIndex <= _indexOfLastRow;	
			}
			
			private Text activateItem(int index){
				_logger.debug("Activating row " + (index + 1), Trail.CHOICES);
				TableItem destinationItem = _table.getItem(index);
				ItemActivator itemActivator = new ItemActivator();
				// The row is selected before editors are built, so the table highlights the row
				// being edited.
				_table.setSelection(index);
				return itemActivator.activate(destinationItem);
			}
		}
	}
	
    /**
     * Listens and triggers the {@link TableEditor.ItemActivator}
     * 
     */
    private final class ItemActivationListener implements Listener {
        
        public void handleEvent(final Event event) {
            ItemActivator itemActivator = new ItemActivator();
            final TableItem eventItem = event.type == SWT.Selection
                    ? (TableItem) event.item
                    : _table.getItem(new Point(event.x, event.y));
            itemActivator.activate(eventItem);
        }
    }

}
