package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.WorkflowEditor;
import com.dranotia.es.wfb.gui.dnd.ComponentTransfer;
import com.dranotia.es.wfb.gui.events.ControlEvent;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Class that handles time delay returns from the Task Editor when the 
 * user hovers over the Task Editor's tab
 * 
 *
 */
public class HoverReturnDropTargetListener extends DropTargetAdapter
{
	/**
	 * Hover time in milliseconds; dragging must stay over the control longer than this before the
	 * task editor is asked to close.
	 */
	private static final long RETURN_FROM_TASK_EDITOR_DELAY = 1000;

	private long	_hoverStart;
	private Widget	_control;

	private final WorkflowEditor _returnToWorkflowEditor;

	/**
	 * Class constructor
	 * 
	 * @param control the control that implements this task property
	 * @param returnToWorkflowEditor the workflow editor to return to
	 */
	public HoverReturnDropTargetListener(Control control, WorkflowEditor returnToWorkflowEditor)
	{
		_returnToWorkflowEditor = returnToWorkflowEditor;
		registerControl(control);
	}
	
	/**
	 * Fired when a drag operation enters the control's region
	 * 
	 * @param event the event
	 */
	public void dragEnter(DropTargetEvent event)
	{
		// Restarted on every entry, so leaving and re-entering the control starts the delay over.
		_hoverStart = System.currentTimeMillis();
	}

	/**
	 * Fired when a drag operation leaves the control's region
	 * 
	 * @param event the event
	 */
	public void dragLeave(DropTargetEvent event)
	{}

	/**
	 * Fired when a drag operation is occurring in the control's region
	 * 
	 * @param event the event
	 */
	public void dragOver(DropTargetEvent event)
	{
    	// dragOver fires repeatedly, so once the delay has passed the close event is broadcast on
    	// every later call until the drag leaves.
    	if (shouldReturnFromTaskEditor())
    	{
    		ModelFacade.getInstance().broadcastEvent(new ControlEvent(ControlEvent.Type.CLOSE_TASK_EDITOR, _control));
    	}
	}

	/**
	 * Fired when a drag operation has been accepted
	 * 
	 * @param event the event
	 */
	public void dropAccept(DropTargetEvent event)
	{
		// Dropping onto this control is always refused; it exists only to sense the hover.
		event.detail = DND.DROP_NONE;
	}

	private void registerControl(Control control)
	{
		_control = control;
		// Stored on the control under this key so other code holding only the control can find the
		// workflow editor to return to.
		_control.setData("returnToWorkflowEditor", _returnToWorkflowEditor);

        // Only ComponentTransfer data is accepted, so drags of other data types never trigger the
        // hover return.
        DropTarget dropTarget = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        dropTarget.addDropListener(this);
        Transfer[] transfers = new Transfer[] { ComponentTransfer.getInstance() };
        dropTarget.setTransfer(transfers);
	}

	private boolean shouldReturnFromTaskEditor()
	{
		// If dragEnter has not fired yet, _hoverStart is 0 and the duration is the whole current
		// time, which is always over the delay.
		long duration = System.currentTimeMillis() - _hoverStart;
		return (duration > RETURN_FROM_TASK_EDITOR_DELAY);
	}
	
}
