package com.dranotia.es.wfb.gui.tasks.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * The button used to toggle TaskEditors.
 * 
 */
public class TaskEditorButton extends Button
{

	/** A flag to indicate if the editor is currently open. */
	private boolean _editorIsOpen = false;

	/**
	 * Constructs the button and attaches the adapter to its selection listener.
	 * 
	 * @param parent the parent composite
	 * @param style the SWT style to apply
	 * @param taskEditorButtonAdapter the event adapter
	 */
	public TaskEditorButton(Composite parent, int style, final TaskEditorButtonAdapter taskEditorButtonAdapter)
	{
		super(parent, style);

		addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The flag tracks only this button's clicks; opening or closing the editor
				// elsewhere leaves the button and editor out of step.
				if (_editorIsOpen)
				{
					taskEditorButtonAdapter.closeTaskEditor();
				}
				else
				{
					taskEditorButtonAdapter.openTaskEditor();
				}
				// The flag flips after the adapter call, so the image shows the action the next
				// click will take.
				_editorIsOpen = !_editorIsOpen;

				setImage(_editorIsOpen ? taskEditorButtonAdapter.getCloseEditorImage()
						: taskEditorButtonAdapter.getOpenEditorImage());
			}
		});
	}

	/**
	 * Allows this class to extend the SWT Button.
	 */
	@Override
	protected void checkSubclass()
	{
	}
}
