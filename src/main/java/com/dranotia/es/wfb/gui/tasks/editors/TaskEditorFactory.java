package com.dranotia.es.wfb.gui.tasks.editors;

import com.dranotia.es.wfb.gui.WorkflowEditor;
import com.dranotia.es.wfb.gui.tasks.editors.branches.BranchTaskEditor;
import com.dranotia.es.wfb.gui.tasks.editors.forms.FormTaskEditor;
import com.dranotia.es.wfb.model.Task;

import org.eclipse.swt.widgets.Composite;

/**
 * Provides a mapping between a task's classification and a visual representation of a task.
 * <p>
 * The TaskEditorFactory implements its singleton pattern via the <code>getInstance()</code> method.
 * 
 */
public class TaskEditorFactory
{

	/* Singleton */
	private static TaskEditorFactory _taskEditorFactory;

	/** Constructs the factory. */
	private TaskEditorFactory()
	{

	}

	/**
	 * Returns the visual representation of the specified task.
	 * 
	 * @param task the task
	 * @param parentComposite the parent composite
	 * @param style the SWT style to apply
	 * @return The visual representation of the task or null indicating there is no representation for the task
	 * @see #hasATaskEditor(Task)
	 */
	public WorkflowEditor getWorkflowEditor(Task task, Composite parentComposite, int style)
	{
		// Both arguments are checked before the classification is read, so a null task never
		// reaches the switch.
		if (task == null)
		{
			throw new IllegalArgumentException("'Task' cannot be null");
		}
		if (parentComposite == null)
		{
			throw new IllegalArgumentException("'parentComposite' cannot be null");
		}

		WorkflowEditor taskEditor = null;
		Task.TaskClassification taskClassification = task.getTaskClassification();
		switch (taskClassification)
		{
		case BRANCH:
			taskEditor = new BranchTaskEditor(parentComposite, style, task);
			break;
		// A CORE task has no editor, so null is returned instead of an exception; callers can
		// check hasATaskEditor first.
		case CORE:
			break;
		case FORM:
			taskEditor = new FormTaskEditor(parentComposite, style, task);
			break;
		default:
			// Any classification added later fails here until it is mapped, whereas hasATaskEditor
			// reports false for it.
			throw new IllegalArgumentException("Currently no mapping for " + taskClassification); //$NON-NLS-1$
		}

		return taskEditor;
	}

	/**
	 * Specifies if the task has a visual representation.
	 * 
	 * @param task the task
	 * @return True if the task has a visual representation, false otherwise
	 * @see #getWorkflowEditor(Task, Composite, int)
	 */
	public boolean hasATaskEditor(Task task)
	{
		boolean taskHasTaskEditor = false;

		// Unlike getWorkflowEditor, a null task is not checked and fails on this call.
		Task.TaskClassification taskClassification = task.getTaskClassification();
		switch (taskClassification)
		{
		case BRANCH:
			taskHasTaskEditor = true;
			break;
		case FORM:
			taskHasTaskEditor = true;
			break;
		case CORE:
			taskHasTaskEditor = false;
			break;
		default:
			taskHasTaskEditor = false;
		}

		return taskHasTaskEditor;
	}

	/**
	 * Implements this factory's singleton pattern.
	 * 
	 * @return This factory
	 */
	public static TaskEditorFactory getInstance()
	{
		// make sure we have a factory
		if (_taskEditorFactory == null)
		{
			// The lazy creation has no synchronization, so it relies on being called from a single
			// thread such as the UI thread.
			_taskEditorFactory = new TaskEditorFactory();
		}

		return _taskEditorFactory;
	}
}
