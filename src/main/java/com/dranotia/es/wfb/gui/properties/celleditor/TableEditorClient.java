package com.dranotia.es.wfb.gui.properties.celleditor;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Supplies the table, its column setup and creation hooks to TableEditor. getColumnConfiguration()
 * must list one entry per table column, in table column order.
 */
public interface TableEditorClient {
    
    /** 
     * Returns configuration specifying which columns are editable
     */
	public ArrayList<TableEditorColumnConfiguration> getColumnConfiguration();
    
    /** 
     * Returns Table containing data
     */
	public Table getTable();
	
	/** 
     * Perform necessary functions when adding new row to Table 
	 * Example: data store insertion for newly added row
     */
	public void doOnCreationOfRow(TableItem newItem);	

	/** 
	 * Perform necessary functions when adding new cell control to Table 
	 * Example: adds a verify listener to each Text control
	 */
	public void doOnCreationOfCellControl(TableItem item, int columnIndex, Text control);
}
