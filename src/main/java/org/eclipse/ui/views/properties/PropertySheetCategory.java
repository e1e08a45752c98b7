package org.eclipse.ui.views.properties;

import java.util.Vector;

/**
 * A named node of the property sheet tree. It holds entries, child categories or both; a
 * category bound to a task carries that task's id, and a destination category stands for a
 * subtask.
 */
public class PropertySheetCategory {

	private String _categoryName;

	/**
	 * Whether the tree item is expanded when it is created.
	 */
	private boolean _autoExpand = true;

	/**
	 * Whether the category is currently expanded; kept by the viewer and the tab order controller.
	 */
	private boolean _isExpanded = false;

	/**
	 * False unless setDestination marks the category as the node of a subtask.
	 */
	private boolean _isDestination = false;

	/**
	 * The id of the task this category belongs to; null when it is not bound to a task.
	 */
	private String _taskId;

	/**
	 * Vectors keep insertion order, so children come back in the order they were added; the same
	 * entry or category added twice is held twice.
	 */
	private Vector<IPropertySheetEntry> _childEntries = new Vector<IPropertySheetEntry>();

	private Vector<PropertySheetCategory> _childCategories = new Vector<PropertySheetCategory>();

	public PropertySheetCategory(String name) {
		_categoryName = name;
	}

	public void addChild(IPropertySheetEntry entry) {
		_childEntries.addElement(entry);
	}

	public void addChild(PropertySheetCategory category) {
		_childCategories.addElement(category);
	}

	/**
	 * Removes only the first occurrence, compared with equals, which this class leaves as
	 * identity; a category that is not a child is ignored.
	 */
	public void removeChildCategory(PropertySheetCategory category) {
		_childCategories.removeElement(category);
	}

	public boolean getAutoExpand() {
		return _autoExpand;
	}

	public void setAutoExpand(boolean autoExpand) {
		_autoExpand = autoExpand;
	}

	public String getCategoryName() {
		return _categoryName;
	}

	public void setCategoryName(String categoryName) {
		_categoryName = categoryName;
	}

	/**
	 * Returns the live vector of child categories; changes to it change this category.
	 */
	public Vector<PropertySheetCategory> getChildCategories() {
		return _childCategories;
	}

	/**
	 * Returns the live vector of child entries.
	 */
	public Vector<IPropertySheetEntry> getChildEntries() {
		return _childEntries;
	}

	public boolean isDestination() {
		return _isDestination;
	}

	public void setDestination(boolean isDestination) {
		_isDestination = isDestination;
	}

	public boolean isExpanded() {
		return _isExpanded;
	}

	public void setIsExpanded(boolean isExpanded) {
		_isExpanded = isExpanded;
	}

	public String getTaskId() {
		return _taskId;
	}

	public void setTaskId(String taskId) {
		_taskId = taskId;
	}
}
