package org.eclipse.ui.views.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * One row of the property sheet: a property with its label and the editor showing its value.
 */
public interface IPropertySheetEntry {

	/**
	 * Applies the value shown in the editor to the property.
	 */
	public void applyEditorValue();

	/**
	 * Returns the name of the category this entry belongs to, or <code>null</code> if none.
	 */
	public String getCategory();

	/**
	 * Returns the child entries of this entry; an empty array if none.
	 */
	public IPropertySheetEntry[] getChildEntries();

	/**
	 * Returns the text shown in the name column.
	 */
	public String getDisplayName();

	/**
	 * Returns the cell editor that shows and edits the value of this entry.
	 * 
	 * @param parent the tree of the property sheet
	 */
	public CellEditor getEditor(Composite parent);

	/**
	 * Returns the error text of this entry, or <code>null</code> if there is no error.
	 */
	public String getErrorText();

	/**
	 * Returns the tree editor that places the cell editor in the value column.
	 * 
	 * @param tree the tree of the property sheet
	 */
	public TreeEditor getTreeEditor(Tree tree);

	/**
	 * Returns whether this entry has child entries.
	 */
	public boolean hasChildEntries();

	/**
	 * Sets the property back to its default value.
	 */
	public void resetPropertyValue();
}
