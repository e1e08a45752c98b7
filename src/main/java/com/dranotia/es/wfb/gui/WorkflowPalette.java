package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class represents a catalog or palette of tasks that are applicable in
 * the workflow builder for a given platform. A workflow palette contains zero
 * or more categories. Each category identifies zero or more tasks of raw (i.e.,
 * non-workflow) tasks that can be added to a workflow.
 * <p>
 * It loads the available task definitions from the ModelFacade to produce this.
 */
public class WorkflowPalette {

	private Vector<String> _categories;
	private Hashtable<String, Vector<Task>> _categoryContents;
	private Platform _platform;

	/**
	 * Creates a new workflow palette for the specified platform, filled with
	 * the task descriptions that support this platform.
	 *
	 * @see ModelFacade#getTaskDescriptions
	 */
	public WorkflowPalette(Platform platform) {
		this._platform = platform;
		_categories = new Vector<String>();
		_categoryContents = new Hashtable<String, Vector<Task>>();

		ModelFacade controller = ModelFacade.getInstance();
		Iterator<Task> tasks = controller.getTaskDescriptions();
		while (tasks.hasNext()) {
			Task task = tasks.next();
			String categoryId = task.getCategoryId();
			// Tasks that do not support the platform are skipped; a category with no supporting
			// tasks never appears.
			if (task.supportsPlatform(_platform)) {
				addToCategory(categoryId, task);
			}
		}
	}

	/**
	 * Both arguments must be non-null; a task with a null category id aborts construction of the
	 * palette.
	 */
	private void addToCategory(String categoryId, Task task) {
		if (categoryId == null) {
			throw new NullPointerException("categoryId cannot be null");
		}
		if (task == null) {
			throw new NullPointerException("taskDescription cannot be null");
		}
		// A category is recorded in _categories only the first time it appears, so the list has no
		// duplicates and keeps first-seen order.
		Vector<Task> components = _categoryContents.get(categoryId);
		if (components == null) {
			_categories.addElement(categoryId);
			components = new Vector<Task>();
		}
		components.addElement(task);
		_categoryContents.put(categoryId, components);
	}

	/**
	 * Returns the number of categories.
	 *
	 * @return number of categories.
	 */
	public int getCategoryCount() {
		return _categories.size();
	}

	/**
	 * Return an iterator identifying the category IDs (not display labels) for
	 * this workflow palette in arbitrary order.
	 *
	 * @return list of categories represented by ID strings
	 */
	public Iterator<String> getCategoryIds() {
		return _categories.iterator();
	}

	/**
	 * Return an iterator identifying the category IDs (not display labels) for
	 * this workflow palette in an order determined by the specified comparator.
	 *
	 * @param comparator
	 *            Comparator that orders categories
	 * @return list of categories represented by ID strings, sorted with
	 *         comparator
	 */
	public Iterator<String> getCategoryIds(Comparator<String> comparator) {
		if (comparator == null) {
			throw new NullPointerException("Comparator cannot be null");
		}
		// Sorts the shared list in place, so later calls to getCategoryIds() without a comparator
		// also return this order.
		Collections.sort(_categories, comparator);
		return _categories.iterator();
	}

	/**
	 * Return all components for this workflow palette in the specified category,
	 * sorted by their display labels.
	 * Returned objects are instances of the Task class.
	 *
	 * @param categoryId
	 *            name of category containing tasks to be returned
	 * @return An iterator for Tasks the resultant category
	 * 
	 */
	public Iterator<Task> getComponents(String categoryId) {
		// An unknown category id gives a null list and Collections.sort then throws
		// NullPointerException.
		if (categoryId == null) {
			throw new NullPointerException("categoryId cannot be null");
		}
		List<Task> list = _categoryContents.get(categoryId);
		// Sorts the stored list in place by localized label, so the order follows the current
		// message resources.
		Collections.sort(list, new Comparator<Task>() {
			public int compare(Task task1, Task task2) {
				String label1 = Messages.getString("component." + task1.getTaskType() + ".label");
				String label2 = Messages.getString("component." + task2.getTaskType() + ".label");
				return label1.compareTo(label2);
			}
		});
		return (list.iterator());
	}

	/**
	 * Returns a String suitable for showing to devices, customers etc to identify the
	 * current driver platform project the user is working on.
	 */
	public String getLabel() {
		// Uses the platform of the current workflow, not the platform this palette was built for.
		Workflow workflow = ModelFacade.getInstance().getWorkflow();
		Platform platform = workflow.getPlatform();
		StringBuffer resourceId = new StringBuffer("panel.palette.label."); 
		resourceId.append(platform.getXMLAttributeId());
		return Messages.getString(resourceId.toString());
	}
}
