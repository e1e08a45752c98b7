package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.dnd.ComponentTransfer;
import com.dranotia.es.wfb.gui.dnd.ComponentTransferData;
import com.dranotia.es.wfb.gui.policies.PolicyFactory;
import com.dranotia.es.wfb.gui.policies.TaskPolicy;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.gui.tasks.editors.TaskEditorFactory;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.TaskFactory;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Handles drop target events for a DesignArea.
 * 
 */
final class DesignAreaDropTargetAdapter extends DropTargetAdapter {

	// amount of time a task must be hovered over in order
	// to open its editor, in milliseconds

	private static final long OPEN_TASK_EDITOR_DELAY = 1500;
	
	private int _action;

	private final AutoScroller _autoScroller;

	volatile Rectangle[] _bounds;

	private final DesignArea _designArea;
	
	// a reference to the DesignAreaAdapter associated with
	// the DesignArea (_designArea) that is the drop target
	private DesignAreaAdapter _designAreaAdapter;
	
	private long _hoverStart;

	/**
	 * Is the drop target currently hovered over
	 * a valid drop location
	 */
	private boolean _isEligibleDropTarget;

	WBLogger _logger = WBLogger.getInstance(DesignAreaDropTargetAdapter.class);

	protected TaskControl.Location _previousInsertLocation;

	private TaskControl _previousTaskControl;

	private Vector<TaskControl> _taskControls;

	private String _taskTypeBeingDragged = null;

	/**
	 * Instantiates a new design area drop target adapter.
	 *
	 * @param designArea the design area this drop target adapter is associated w/
	 * @param designAreaAdapter the design area adapter for designArea
	 */
	DesignAreaDropTargetAdapter( DesignArea designArea, DesignAreaAdapter designAreaAdapter ) {
		_designArea = designArea;
		_designAreaAdapter = designAreaAdapter;
		_autoScroller = designArea.getAutoScroller();
	}
    
    public void dragEnter( DropTargetEvent event ) {
    	_logger.debug(_designArea + ": dragEnter() called.", Trail.DESIGNPANE, Trail.DRAGANDDROP );
    	_hoverStart = System.currentTimeMillis();
    	getDropLocations();
    }
    
    public void dragLeave( DropTargetEvent event ) {
    	_logger.debug(_designArea + ": dragLeave() called.", Trail.DESIGNPANE, Trail.DRAGANDDROP );
    	getCurrentDropTargetBasedOnMousePosition( event.x, event.y );
    	showCurrentInsertionPoint(false);
    }
    
    public void dragOperationChanged( DropTargetEvent event ) {
		// treat the default operation as a copy
		if ( event.detail == DND.DROP_DEFAULT ) {
			event.detail = DND.DROP_COPY;
		}
    }
    
    public void dragOver( DropTargetEvent event ) {
    	ComponentTransferData[] transferData = ( ComponentTransferData[] ) ComponentTransfer.getInstance()
    	.nativeToJava(event.currentDataType);
    	// Only the first transfer element decides the task id and type during the hover, while
    	// drop() iterates over all elements.
    	String taskId = transferData[0].getTaskId(); 
    	 
    	ModelFacade.getInstance().getTask(taskId);

    	// returns type if drag source is TaskTemplateNode, returns null if
    	// the drag source is a Task (getTaskType() returns a null in this case)
    	_taskTypeBeingDragged = transferData[0].getTaskType();
    	 
    	// Eligibility uses the target from the previous dragOver, because the mouse-position hit
    	// test runs after it. The state can therefore lag one event behind the pointer.
    	_isEligibleDropTarget = isEligibleForActivity( transferData );
    	
    	_action = getAction( transferData );

    	getCurrentDropTargetBasedOnMousePosition( event.x, event.y );
    	try {
    		if(shouldOpenTaskEditor(transferData)) {
    			TaskControl current = _designArea.getCurrentTaskControl();
    			if(current != null) {
    				Task currentTask = current.getTask();
    				if(currentTask != null &&
    						(currentTask.getTaskClassification().equals(Task.TaskClassification.BRANCH) ||
    						 currentTask.getTaskClassification().equals(Task.TaskClassification.FORM))) {
    					// the drop is no longer a valid drop target at this point
    					_designArea.setCurrentSelection(null);
    					// The current control is cleared before the editor opens, so that the
    					// later feedback and drop logic in this area no longer treat the opened
    					// task as the target.
    					_designArea.setCurrentTaskControl(null);
    					DesignPanel.getInstance().openTaskEditor(currentTask);
        				DesignPanel.setActiveDesignArea(_designArea);
    				}

    			}
    		}

    		// select and auto-scroll feedback for the drag source

    		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;

    		int x = event.x;
    		int y = event.y;
    		repaint( x, y );

    		if ( _isEligibleDropTarget ) {
    			// An action of 0 marks a copy, such as a new task from a template. Any other value
    			// moves an existing task. getAction returns -1 for null transfer data, which is
    			// treated as a move.
    			if ( _action == GuiConstants.ACTION_CREATE_TASK ) {
    				event.detail = DND.DROP_COPY;
    			} else {
    				event.detail = DND.DROP_MOVE;
    			}
    		} else {
    			event.detail = DND.DROP_NONE;
    		}
    		// The insert line follows the stricter neighbour check, not isEligibleForActivity, so
    		// no line is drawn when the drop is only allowed into a container.
    		showCurrentInsertionPoint(isEligibleDropTarget(transferData));
    	}
    	catch (Exception e) {
    		_logger.error("Error occurred in dragOver!");
    		e.printStackTrace();
    	}
    }
    
    public void drop( DropTargetEvent event ) {
    	// if we get this event that located outsider of the
    	// DesignArea (_designArea), then the drop event does not apply
    	// to _designArea, so return immediately

    	Rectangle bounds = getDesignAreaBounds( event );
    	// Drop events are compared against the client area in display coordinates, so this area
    	// ignores drops that land outside it.
    	if ( ! bounds.contains( event.x, event.y ) ) {
    		return;
    	}

    	// DROP_NONE set during dragOver or dropAccept cancels the drop here, before the model is
    	// changed.
    	if ( event.data == null || event.detail == DND.DROP_NONE ) {
    		event.detail = DND.DROP_NONE;
    		return;
    	}

    	_designArea.removeStartHereMessage();
    	_designArea.setActiveArea(true);

    	ComponentTransferData[] transferData = ( ComponentTransferData[] ) event.data;

    	TaskControl taskControl = null;
    	if ( transferData != null ) {
    		for ( int i = 0; i < transferData.length; i++ ) {

    			_action = transferData[i].getAction();
    			// The parent path is recomputed for each transferred element from the same current
    			// target, so several elements all go onto the same path.
    			Path path = getParentPath();
    			// A null path, such as when SOUTH of a branch task, skips the element without
    			// creating or moving anything.
    			if ( path != null ) {

                    if ( _action == GuiConstants.ACTION_CREATE_TASK ) {
                        try {
                            // Creation uses the type cached during dragOver, not the type of this
                            // element.
                            taskControl = _designArea.createTask(_taskTypeBeingDragged, path);
                        }
                        catch( WorkflowException e ) {
                            e.printStackTrace();
                        }
                    } else {
    					// must move the task from one path to another
                        String taskId = transferData[i].getTaskId();
                        try {
                            taskControl = moveTask( path, taskId );
                            // The source design area is laid out again after a move, because the
                            // task has left it; this can be a different area from this one.
                            DesignPanel.getDragStartDesignArea().layout(null, 3);
                        }
                        catch( WorkflowException e ) {
                            e.printStackTrace();
                        }
	    				// Validate the entire workflow after a task was moved
	    				ModelFacade.getInstance().validate();
    				}
    			}
    			hideSelector();
    		}
    		// Connectors are redrawn once, after all elements are processed.
    		_designAreaAdapter.updateConnectors();
    	}

    	if ( taskControl != null ) {
    		_designAreaAdapter.performActionsAfterDrop( taskControl.getTask() );
            _designArea.setCurrentTaskControl( taskControl );
    	}
        // The insert location is cleared so that the next drag starts without an insertion point.
        _designArea.setCurrentInsertLocation(null);
    }
    
    public void dropAccept( DropTargetEvent event ) {

    	// The end area is recorded before eligibility is checked, so it is set even when the drop
    	// is then refused.
    	DesignPanel.setDragEndDesignArea(_designArea);
    	
    	ComponentTransferData[] transferData = ( ComponentTransferData[] ) ComponentTransfer.getInstance()
    																					.nativeToJava(event.currentDataType);
    	if ( !isEligibleDropTarget(transferData) )
    		event.detail = DND.DROP_NONE;
    }
    
	private int getAction( ComponentTransferData[] transferData ) {
		int action = -1;
		if ( transferData != null ) {
			for ( ComponentTransferData ctd : transferData ) {
				// Only the first element's action is used; the loop always exits after one
				// iteration.
				action = ctd.getAction();
				break;
			}
		}
		return action;
	}

	/**
	 * Gets the task control that is currently being hovered
	 * over based on the mouse's current x,y location.
	 *
	 * @param x the x coordinate of the mouse
	 * @param y the y coordinate of the mouse
	 *
	 * @return the task control currently being hovered over
	 */
	TaskControl getCurrentDropTargetBasedOnMousePosition( int x, int y ) {
		// The previous control and location are saved before the hit test so that repaint() can
		// turn off the old insert bar and the hover timer can restart when the target changes.
		_previousTaskControl = _designArea.getCurrentTaskControl();
		_previousInsertLocation = _designArea.getCurrentInsertLocation();
		// Each _bounds index maps to a control: indices 0 and 1 are the north and south halves of
		// the first control, and index i >= 2 is the control at i-1. With three controls, _bounds
		// has four regions and index 3 selects control 2 (SOUTH). _bounds must be the array built
		// on dragEnter; it is read here unchecked, so this method must not run before
		// getDropLocations.
		for ( int i = 0; i < _bounds.length; i++ ) {
			if ( _bounds[i] != null ) {
				if ( _bounds[i].contains(_designArea.toControl(x, y)) ) {
					if ( i <= 1 ) {
						_designArea.setCurrentInsertLocation(i == 0 ? TaskControl.Location.NORTH : TaskControl.Location.SOUTH );
						_designArea.setCurrentTaskControl(_taskControls.elementAt(0) );
					} else {
						_designArea.setCurrentInsertLocation(TaskControl.Location.SOUTH );
						_designArea.setCurrentTaskControl(_taskControls.elementAt(i-1) );
					}
					break;
				}
			}
		}

		if (_designArea.getCurrentTaskControl() != null) {
			_logger.debug(_designArea + "Current TaskControl is --> " + _designArea.getCurrentTaskControl().getTask().getUserLabel(),
			              Trail.DESIGNPANE, Trail.DRAGANDDROP);
			// Resetting the hover start on every change of target means the editor-open delay
			// counts only time spent continuously over one task control.
			if ( !_designArea.getCurrentTaskControl().equals(_previousTaskControl) ) {
				_hoverStart = System.currentTimeMillis();
			}
		}
		return _designArea.getCurrentTaskControl();
	}

	private Rectangle getDesignAreaBounds( DropTargetEvent event ) {
		Rectangle bounds = _designArea.getClientArea();
		Point xy = _designArea.toDisplay( bounds.x, bounds.y );
		bounds = new Rectangle(xy.x, xy.y, bounds.width, bounds.height );
		_logger.debug(_designArea + " Bounds of drop area: " + bounds, Trail.DESIGNPANE, Trail.DRAGANDDROP);
		_logger.debug(_designArea + " Drop event x,y: " + event.x + ", " + event.y, Trail.DESIGNPANE, Trail.DRAGANDDROP);
		_logger.debug(_designArea + " Drop event inside _designArea: " + bounds.contains(event.x, event.y), Trail.DESIGNPANE,
		              Trail.DRAGANDDROP);
		return bounds;
	}

	/*  Computes the drop regions, in design area coordinates, for the
	 *   task controls of the _designArea. Each region spans the full width
	 *   of the panel. The first task control is split into a north and a
	 *   south region, and the last region extends to the bottom of the panel.
	 *   This is done when dragEnter is called.
	 */
	private void getDropLocations() {
		_logger.debug(_designArea + " Getting locations.", Trail.DESIGNPANE, Trail.DRAGANDDROP);
		Rectangle panelBounds = _designArea.getClientArea();
		_logger.debug(_designArea + " Panel bounds = " + panelBounds, Trail.DESIGNPANE, Trail.DRAGANDDROP);
		_taskControls = _designArea.getTaskControls(true);
		// +1 because we split the first in half -- north and south located
		_bounds = new Rectangle[_taskControls.size() + 1];
		int y = 0;
		for ( int i = 0; i < _taskControls.size(); i++ ) {
			TaskControl taskControl = _taskControls.elementAt(i);
			Rectangle r = taskControl.getBounds();
			if ( i == 0 ) {
				// Odd heights give the extra pixel to the south half: a height of 41 splits into
				// 20 north and 21 south.
				int h = r.height / 2;
				int h2 = r.height - h;
				_bounds[y] = new Rectangle(panelBounds.x, r.y, panelBounds.width, h);
				_bounds[++y] = new Rectangle(panelBounds.x, r.y + h, panelBounds.width, h2);
			} else {
				_bounds[y] = new Rectangle(panelBounds.x, r.y, panelBounds.width, r.height);
			}

			// the last task may take up all remaining space
			if ( i == _taskControls.size() - 1 ) {
				// This stretches the last region down to the panel's bottom edge, so a drop in the
				// blank space below the workflow counts as SOUTH of the last task. For example,
				// with a panel height of 600 and the last control at y=420, the region height is
				// 180.
				_bounds[y].height = panelBounds.height - r.y;
			}
			_logger.debug(_designArea + " Location: " + _bounds[y], Trail.DESIGNPANE, Trail.DRAGANDDROP);
			y++;
		}
	}

	/**
	 * Gets the hover start time.
	 *
	 * @return the hover start time
	 */
	public long getHoverStart() {
		return _hoverStart;
	}

	/**
	 * The Path to add the task to.  This could be a parent task's Path, or
	 * the Path of an imaginary parent (i.e. the Design Pane, the root
	 * of the workflow).
	 *
	 * @return the parent path
	 */
	Path getParentPath() {
		Path path = null;

		// Inserting north of the first task, into an empty area, or with no hovered control always
		// targets the workflow root path.
		if ( _designArea.getCurrentInsertLocation() == TaskControl.Location.NORTH ||
			_designArea.getChildren().length <= 0 ||
			_designArea.getCurrentTaskControl() == null ) {

			// dropping the task as the first task: use the root path of the workflow
			path = _designAreaAdapter.getRootPath();
		} else {
			// SOUTH of a branch task gives no path, so the drop is refused in drop(). Other tasks
			// place the new task on the hovered task's default path.
			if (Task.TaskClassification.BRANCH != _designArea.getCurrentTaskControl().getTask().getTaskClassification()) {
				path = _designArea.getCurrentTaskControl().getTask().getTaskNode().getDefaultPath();
			}
		}

		return path;
	}

	/**
	 * Gets the task that is currently being dragged.
	 *
	 * If the drag source has no task id there is no associated Task object,
	 * so a description Task is obtained from the TaskFactory instead.
	 *
	 * @param transferData the transfer data
	 *
	 * @return the task being dragged
	 */
	private Task getTaskBeingDragged( ComponentTransferData[] transferData ) {
		Task taskBeingDragged = null;

		String taskId = getTaskIdOfDraggedTask(transferData);
		if (StringUtils.isNotEmpty(taskId)) {
			taskBeingDragged = ModelFacade.getInstance().getWorkflow().getTask(taskId);
		}
		else {
			Platform platform = ModelFacade.getInstance().getWorkflow().getPlatform();
			taskBeingDragged = TaskFactory.getInstance().getDescription(platform, getTypeOfDraggedTask(transferData));
		}

		return taskBeingDragged;
	}

	private String getTaskIdOfDraggedTask( ComponentTransferData[] transferData ) {
		String taskId = null;

		if ( transferData != null ) {
			for ( ComponentTransferData ctd : transferData ) {
				// The last element wins. An empty or null id makes getTaskBeingDragged fall back
				// to a description of the last element's type.
				taskId = ctd.getTaskId();
			}
		}

		return taskId;
	}
	

	private String getTypeOfDraggedTask( ComponentTransferData[] transferData ) {
		String taskType = null;
		if ( transferData != null ) {

			for ( ComponentTransferData ctd : transferData ) {
				taskType = ctd.getTaskType();
			}
		}
		return taskType;
	}

	private void hideSelector() {
		if ( _designArea.getCurrentTaskControl() != null && !_designArea.getCurrentTaskControl().isDisposed() ) {
			_designArea.getCurrentTaskControl()
			.showImage(_designAreaAdapter.getInsertImageKey(_designArea.getCurrentInsertLocation()), false);
		}
	}

	/**
	 * Whether the selected drop target is valid, based on whether the dragged
	 * task may precede or follow its neighbours at the current insert location.
	 *
	 * @param transferData the transfer data
	 *
	 * @return whether the selected drop target is valid
	 */
	private boolean isEligibleDropTarget( ComponentTransferData[] transferData ) {
		
		// The TaskControl (for the Task that is the drop target)
		// over which we are dragging
		TaskControl taskControlBeingHoveredOver = _designArea.getCurrentTaskControl();

		// The Task that is being dragged
		Task taskBeingDragged = getTaskBeingDragged(transferData);
		
		// If we are not hovering over a TaskControl,
		// then we must be hovering over the blank space
		// of the Design Pane
		// just below all the TaskControls -- this area represents
		// the bottom of the workflow so any drag source is allowed
		// in this location.
		if ( taskControlBeingHoveredOver != null ) {
			boolean insertBeforeValid = true;
			boolean insertAfterValid = true;
			boolean followedBy = true;
			boolean precededBy = true;
			boolean nextPrecedesValid = true;

			Task taskBeingHoveredOver = taskControlBeingHoveredOver.getTask();

			TaskControl.Location currentInsertLocation = _designArea.getCurrentInsertLocation();

			// If there is a control but no insert location, the method falls through and reports
			// the target as valid.
			if ( currentInsertLocation != null ) {

				String message = null;
				switch ( currentInsertLocation ) {
				case NORTH:
				case WEST:
					// NORTH and WEST insert before the hovered task, so the dragged task must be
					// allowed both before it and as its predecessor.
					insertBeforeValid = taskBeingHoveredOver.canBePrecededBy(taskBeingDragged);
					insertAfterValid = taskBeingDragged.canBeFollowedBy(taskBeingHoveredOver);
					message = String.format("%s task can be preceded by %s: %b. %s task can be followed by %s: %b\n",
					                        taskBeingHoveredOver.getTaskType(), taskBeingDragged.getTaskType(), insertBeforeValid,
					                        taskBeingDragged.getTaskType(), taskBeingHoveredOver.getTaskType(), insertAfterValid);
					_logger.debug(message, Trail.DRAGANDDROP);
					return insertBeforeValid && insertAfterValid;
					
				default:
					/* 
					 * Insert after the hovered task: the dragged task must fit
					 * between the hovered task and the next task on its default path.
					 */
					 
					followedBy = taskBeingHoveredOver.canBeFollowedBy(taskBeingDragged);
					precededBy = taskBeingDragged.canBePrecededBy(taskBeingHoveredOver);

					TaskNode nextNode = taskBeingHoveredOver.getTaskNode().getDefaultPath().getNextNode();
					// The next-node check runs only when the first two checks passed; otherwise
					// those flags keep their default true, and the result is already false.
					if ( nextNode != null && followedBy && precededBy ) {
						Task nextTask = nextNode.getTask();
						insertAfterValid = taskBeingDragged.canBeFollowedBy(nextTask);
						nextPrecedesValid = nextTask.canBePrecededBy(taskBeingDragged);
					}

					message = String.format("%s task can be followed by %s: %b. %s task can be preceded by %s: %b\n",
					taskBeingHoveredOver.getTaskType(), taskBeingDragged.getTaskType(), followedBy, taskBeingDragged.getTaskType(),
					taskBeingHoveredOver.getTaskType(), precededBy);
					_logger.debug(message, Trail.DRAGANDDROP);
					return followedBy && precededBy && insertAfterValid && nextPrecedesValid;
				}						
			}
		}
		return true;
	}

	/**
	 * Whether the dragged task may be dropped here, either at the current
	 * insert location or inside the task being hovered over.
	 * 
	 * @param transferData the transfer data
	 *
	 * @return whether the task is valid to insert
	 */
	private boolean isEligibleForActivity( ComponentTransferData[] transferData ) {
		TaskControl taskControlBeingHoveredOver = _designArea.getCurrentTaskControl();
		Task taskBeingHoveredOver = null;
		if ( taskControlBeingHoveredOver != null ) {
			taskBeingHoveredOver = taskControlBeingHoveredOver.getTask();
		}
		Task taskBeingDragged = getTaskBeingDragged(transferData);
		// A drop is also allowed when the hovered task can contain the dragged task, even if
		// neither neighbour order fits.
		return isEligibleDropTarget(transferData) ||
		       ( taskBeingHoveredOver != null && taskBeingHoveredOver.canContain(taskBeingDragged) );
	}

	private TaskControl moveTask( Path newParent, String taskId )
		throws WorkflowException {

            Workflow workflow = ModelFacade.getInstance().getWorkflow();
		_logger.debug(_designArea + ": Moving task inside workflow: " + taskId + " to new parent: " + newParent.getId(),
		              Trail.DESIGNPANE);
		Task task = workflow.getTask(taskId);
        TaskNode taskNode  = task.getTaskNode();
		// The model move is skipped when the task has no node or there is no parent, but the
		// control is still created or repositioned.
		if(taskNode != null && newParent != null) {
			workflow.moveTask(taskNode, newParent);
        }
		TaskControl taskControl = _designArea.getTaskControlByTask(task);
		if ( taskControl == null ) {
			// A moved task that came from another design area has no control here yet, so one is
			// created.
			taskControl = _designArea.createTaskControl( task );
		}
		_logger.debug(_designArea + ": Moving TaskControl: " + taskControl + "  within Design Pane.", Trail.DESIGNPANE);

        _designArea.putTaskControlInCorrectSpot(taskControl);

        taskControl.forceFocus();

		return taskControl;
	}

	private void repaint( int x, int y ) {

		TaskControl currentTaskControl = _designArea.getCurrentTaskControl();
		TaskControl.Location currentInsertLocation = _designArea.getCurrentInsertLocation();

		// unhighlight previous task
		if ( _previousInsertLocation != currentInsertLocation ||
			_previousTaskControl != currentTaskControl ) {
			if ( _previousTaskControl != null && 
			     _previousInsertLocation != null ) {
				_logger.debug(_designArea + ": Turning off '" + _previousTaskControl.getTask().getUserLabel() + "' previous insert bar",
				              Trail.DRAGANDDROP);
				_previousTaskControl.showImage(_designAreaAdapter.getInsertImageKey(_previousInsertLocation), false );
			}
			// highlight new task
			if ( currentTaskControl != null && currentInsertLocation != null ) {
				_logger.debug(_designArea + ": Turning on '" + currentTaskControl.getTask().getUserLabel() + "' insert bar", Trail.DRAGANDDROP);
				currentTaskControl.showImage(_designAreaAdapter.getInsertImageKey(currentInsertLocation), true );
			}
		}

		// Updating the previous state here keeps the highlight change detection working on the
		// next dragOver.
		if( _previousInsertLocation != currentInsertLocation ) {
			_previousInsertLocation = currentInsertLocation;
		}

		if ( _previousTaskControl != currentTaskControl ) {
			_previousTaskControl = currentTaskControl;
			// The hover start resets as well, so a new target restarts the editor-open delay.
			_hoverStart = System.currentTimeMillis();
		}

		// scroll top or bottom if needed
		if ( _autoScroller != null ) {
			// Auto-scroll uses the raw event coordinates and is checked on every dragOver, even
			// when the target does not change.
			if ( _autoScroller.needToScroll(x, y) ) {
				_autoScroller.scroll();
			}
		}
	}

	// Only tasks which can contain other tasks and which are valid for insertion
	// as indicated by their {@link TaskPolicy}, should open task editor. 
	// If the task the mouse is hovering over is a valid container
	// and after hovering over it for {@link #OPEN_TASK_EDITOR_DELAY} ms,
	// have the task editor pop up for the task.
	
	private boolean shouldOpenTaskEditor(ComponentTransferData[] transferData) {

		TaskControl current = _designArea.getCurrentTaskControl();
		if ( current != null ) {
			Task hoveredOverTask = current.getTask();
			TaskEditorFactory taskEditorFactory = TaskEditorFactory.getInstance();
			boolean hoveredOverTaskHasEditor = taskEditorFactory.hasATaskEditor(hoveredOverTask);
			// This loop body runs at most once, since every path inside it returns, so it acts as
			// an if.
			while (hoveredOverTaskHasEditor) {
				long duration = System.currentTimeMillis() - _hoverStart;
				// The hover must last strictly longer than OPEN_TASK_EDITOR_DELAY, measured from
				// _hoverStart, which is reset on dragEnter and whenever the hovered control
				// changes.
				boolean sufficientHoverTimeHasElapsed = duration > OPEN_TASK_EDITOR_DELAY;
				if (sufficientHoverTimeHasElapsed) {
					/* 
					 * This is to keep the task editor from opening before doing a check on if the task
					 * being dragged is allowed to be dropped on to the task being dragged to, based on its policy
					 */
					TaskPolicy policy = PolicyFactory.getInstance().getPolicy(_taskTypeBeingDragged);					
					// Form tasks hold their children on the embedded path, and other tasks on the
					// default path, so the policy is checked against the path a drop into the
					// editor would use.
					Path path = (hoveredOverTask.getTaskClassification() == Task.TaskClassification.FORM) ? 
							hoveredOverTask.getTaskNode().getEmbeddedPath() : 
							hoveredOverTask.getTaskNode().getDefaultPath();					
					
					if (policy.isTaskApprovedForInsertion(_taskTypeBeingDragged, path)) {				
						Task taskBeingDragged = getTaskBeingDragged(transferData);
						boolean hoveredOverTaskCanContainTaskBeingDragged = hoveredOverTask.canContain(taskBeingDragged);
						System.out.format("%s task can be contained by %s: %b.\n", taskBeingDragged.getUserLabel(), hoveredOverTask.getUserLabel(),
							hoveredOverTaskCanContainTaskBeingDragged);
						return hoveredOverTaskCanContainTaskBeingDragged;
					} else {
						return false;
					}
				}
				return false;
			}
		}
		return false;
	}

	private void showCurrentInsertionPoint(boolean showImage) {
		TaskControl current = _designArea.getCurrentTaskControl();
		if ( current != null && !current.isDisposed() ) {
			_logger.debug(_designArea + ": showCurrentInsertionPoint called. _currentTaskControl=" + current.getTask().getUserLabel() +
			              " _previousTaskControl = " + (_previousTaskControl != null ? _previousTaskControl.getTask().getUserLabel() : "none"),
			              Trail.DESIGNPANE, Trail.DRAGANDDROP);
			_logger.debug(_designArea + ": Turning " + (showImage ? "on " : "off ") + "insert line for: " + _designArea.getCurrentTaskControl().getTask().getUserLabel(),
			              Trail.DESIGNPANE, Trail.DRAGANDDROP);
			current.showImage(_designAreaAdapter.getInsertImageKey(_designArea.getCurrentInsertLocation()), showImage);
		}
	}

}
