package org.eclipse.ui.views.properties;

/**
 * Listener for changes of a property sheet entry.
 */
public interface IPropertySheetEntryListener {

	/**
	 * The children of the given entry have changed.
	 * 
	 * @param entry the entry whose children changed
	 */
	public void childEntriesChanged(IPropertySheetEntry entry);

	/**
	 * The error text of the given entry has changed.
	 * 
	 * @param entry the entry whose error text changed
	 */
	public void errorMessageChanged(IPropertySheetEntry entry);

	/**
	 * The value of the given entry has changed.
	 * 
	 * @param entry the entry whose value changed
	 */
	public void valueChanged(IPropertySheetEntry entry);
}
