/*
 * Shows one workflow as a vertical column of TaskControl widgets and keeps that column in step
 * with the model, handling selection, keyboard and mouse navigation, drops, creation and deletion.
 * createTask picks an insertion path, checks the task type's policy, has ModelFacade create and
 * insert the task, then builds, places and selects its control. Deletion asks for confirmation and
 * deletes through ModelFacade, while the control itself is disposed in update when the workflow
 * reports TASK_DELETED. The id-to-control map, rebuilt from the child list, supplies the display
 * order that navigation and placement rely on. The area observes both ModelFacade and the current
 * workflow, so registerForEvents must run again whenever the workflow is replaced.
 */
package com.dranotia.es.wfb.gui.panels;

import static com.dranotia.es.wfb.Trail.DELETE;
import static com.dranotia.es.wfb.Trail.DESIGNPANE;
import static com.dranotia.es.wfb.Trail.DRAGANDDROP;
import static com.dranotia.es.wfb.Trail.TASKCONTROL;
import static com.dranotia.es.wfb.Trail.TASKSELECTION;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.WorkflowBuilder;
import com.dranotia.es.wfb.gui.dialogs.SourceSelectionDialog;
import com.dranotia.es.wfb.gui.dnd.ComponentTransfer;
import com.dranotia.es.wfb.gui.events.ActivationEvent;
import com.dranotia.es.wfb.gui.events.ActivationListener;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.events.DeactivationEvent;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.policies.PolicyFactory;
import com.dranotia.es.wfb.gui.policies.TaskPolicy;
import com.dranotia.es.wfb.gui.properties.StartHereMessage;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.gui.warnings.PrerequisiteWarning;
import com.dranotia.es.wfb.gui.warnings.WarningDisplay;
import com.dranotia.es.wfb.gui.warnings.WarningManager;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Task.TaskClassification;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.navigation.NavigatorConfigurationException;
import com.dranotia.es.wfb.model.navigation.TaskFlow;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.DefaultPath;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * Serves as SWT Listener for mouse events from itself and its task controls, as Observer of
 * ModelFacade and the workflow, and as FocusListener on every task control it creates.
 */
public class DesignArea extends Composite
                               implements Listener, Observer, FocusListener {
  
  /**
   * Copy-on-write, so listeners may be added or removed while a fire loop is iterating; reset
   * replaces the whole list, which drops every registered listener.
   */
  private CopyOnWriteArrayList<ActivationListener> _activationListeners;
  private Color _activeColor;
  private AutoScroller _autoScroller;
  private ModelFacade _controller;
  private TaskControl.Location _currentInsertLocation;
  /**
   * The highlighted control. changeSelectionTo sets it together with _currentTaskControl, but the
   * TASK_SELECTED handling in update and deleteTaskControl clear only this field.
   */
  private TaskControl _currentSelection;
  /**
   * Cleared alongside the selection by setActiveArea(false), cleanup and initializeForNewWorkflow.
   */
  private TaskControl _currentTaskControl;
  /**
   * Labels of new controls open in edit mode only while this is false; initializeForNewWorkflow
   * sets it to true for a saved workflow, and setTaskLabelsInitiallyEditable writes its argument
   * here as given.
   */
  private boolean _currentWorkflowIsASavedWorkflow;
  /**
   * True only while deleteAllTasks runs; deleteTaskControl then skips choosing a neighbour to
   * select, since every sibling is about to go too.
   */
  private boolean _deletingAllTasks;
  private DesignAreaAdapter _designAreaAdapter;
  
  public enum State {
    ACTIVE, INACTIVE
  }
  
  /**
   * Shared by every item of a destinations submenu. The item's data holds the subtask type id, and
   * the subtask is created under the task that ModelFacade reports as selected, with its label
   * read from the "task.<id>.label" message key; a WorkflowException is only printed.
   */
  private SelectionListener _destinationListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent event) {
      String subTaskId = (String)((Item)event.widget).getData();
      Task selectedTask = getController().getSelectedTask();
      
      try {
        _workflow.createSubtask(subTaskId, selectedTask.getTaskId(), -1,
                                Messages.getString("task." + subTaskId + ".label"));
      }
      catch (WorkflowException e) {
        e.printStackTrace();
      }
    }
  };
  
  /**
   * Set by setActiveArea; while false, a TASK_SELECTED event clears this area's selection and
   * TASK_CREATED shows no warnings.
   */
  private boolean _isActiveArea = false;
  private String _label;
  private boolean _loadingFromSaveFile;
  private WBLogger _logger = WBLogger.getInstance(DesignArea.class);
  private Vector<PrerequisiteWarning> _prerequisiteWarnings = new Vector<PrerequisiteWarning>();
  private StartHereMessage _startHereMessage;
  /**
   * Insertion-ordered, so after getTaskControls(true) refills it from getChildren() its values
   * follow the column's top-to-bottom order, which navigation, getPathForLastTask and isFirstTask
   * depend on. Entries can go stale between rebuilds.
   */
  private final Map<String, TaskControl> _taskIdToTaskControlMap = Maps.newLinkedHashMap();
  private Workflow _workflow;
  private DesignAreaDropTargetAdapter _designAreaDropTargetAdapter;
  private DropTarget _dropTarget;
  
  /**
   * Order matters: initialize sets the controller and adapter that registerForEvents and
   * configureAsDropTarget use. No start message has been supplied yet at this point, so
   * showStartHereMessage does nothing until setStartHereMessage is called.
   */
  public DesignArea(Composite parent, int style, DesignAreaAdapter designAreaAdapter) {
    super(parent, style);
    configureLayout();
    initialize(designAreaAdapter);
    registerForEvents();
    configureAsDropTarget();
    showStartHereMessage();
  }
  
  /**
   * Reads the cached map without rebuilding it, so the answer reflects the last registration or
   * rebuild.
   */
  public boolean containsTaskControl(String taskId) {
    return _taskIdToTaskControlMap.containsKey(taskId);
  }
  
  public void addActivationListener(ActivationListener activationListener) {
    _activationListeners.add(activationListener);
  }
  
  /**
   * A null argument clears both selection fields without highlighting anything. Otherwise the
   * control is highlighted and given keyboard focus before it becomes both the selection and the
   * current task control, and setCurrentSelection reports its id to ModelFacade.
   */
  protected void changeSelectionTo(TaskControl taskControl) {
    if (taskControl != null) {
      _logger.debug(this + " changing selection from: " +
                          _currentSelection + " to: " + taskControl, DESIGNPANE, DRAGANDDROP, TASKSELECTION);
      
      _logger.debug(this + " selecting: " + taskControl, DESIGNPANE, DRAGANDDROP, TASKSELECTION);
      
      taskControl.showSelectedState(true);
      taskControl.forceFocus();
      setCurrentSelection(taskControl);
      setCurrentTaskControl(taskControl);
    }
    else {
      setCurrentSelection(null);
      setCurrentTaskControl(null);
    }
  }
  
  /**
   * Leaves the area with no task controls, no selection and no model observers; dispose and reset
   * both rely on it.
   */
  public void cleanup() {
    unregisterForEvents();
    deleteAllTasks();
    setCurrentTaskControl(null);
    setCurrentSelection(null);
  }
  
  /**
   * Accepts only ComponentTransfer data, for copy, move and default drops; the drop handling
   * itself is done by DesignAreaDropTargetAdapter, which is given this area and the design area
   * adapter.
   */
  private void configureAsDropTarget() {
    _dropTarget = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
    _dropTarget.setTransfer(new Transfer[] { ComponentTransfer.getInstance() });
    _designAreaDropTargetAdapter = new DesignAreaDropTargetAdapter(this, _designAreaAdapter);
    _dropTarget.addDropListener(_designAreaDropTargetAdapter);
  }
  
  /**
   * One column with no margins or spacing, so every child takes its own row and controls stack
   * directly beneath one another in child order.
   */
  private void configureLayout() {
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    layout.makeColumnsEqualWidth = true;
    setLayout(layout);
  }
  
  /**
   * With a selection, the new task goes on the selected task's default path; without one, on the
   * last control's default path. When the area is empty the path is null and getPathForNewTask
   * falls back to the adapter's root path.
   */
  public void createTask(String taskType) throws WorkflowException {
    Path parentPath = null;
    
    if (_currentSelection != null) {
      parentPath = _currentSelection.getTask().getTaskNode().getDefaultPath();
    }
    else {
      parentPath = getPathForLastTask();
    }
    
    createTask(taskType, parentPath);
  }
  
  /**
   * Rebuilds the map first, so the last element is the bottom control; returns null when there are
   * no controls.
   */
  private Path getPathForLastTask() {
    Path pathForLastTask = null;
    Vector<TaskControl> taskControls = getTaskControls(true);
    
    if (!taskControls.isEmpty()) {
      pathForLastTask = taskControls.lastElement().getTask().getTaskNode().getDefaultPath();
    }
    return pathForLastTask;
  }
  
  /**
   * Returns null, creating nothing, when no path is found or the type's policy refuses insertion
   * on that path. Otherwise the task is created and inserted into the model before any control
   * exists. For a branch task the source dialog follows, and cancelling it removes the task again
   * and rethrows the WorkflowException. Only then is the control built, placed and selected, the
   * start message hidden, and the adapter's hooks, connector update and refresh run.
   */
  public TaskControl createTask(String taskType, Path parentPath) throws WorkflowException {
    _logger.debug("\n\nCreating new task: " + taskType, DESIGNPANE, DRAGANDDROP);
    _logger.debug("Parent path: " + parentPath, DESIGNPANE, DRAGANDDROP);

    TaskControl taskControl = null;
    Path path = getPathForNewTask(taskType, parentPath);

    if (path != null) {
      _logger.debug("Path for new task:" + path, DESIGNPANE, DRAGANDDROP);

      TaskPolicy taskPolicy = PolicyFactory.getInstance().getPolicy(taskType);
      if (taskPolicy.isTaskApprovedForInsertion(taskType, path)) {
        Task task = ModelFacade.getInstance().createTask(taskType);

        if (path == null) {
          removeBranchTaskFromWorkflow(task);
          throw new WorkflowException("No available path found for new " + task.getTaskType() + " task.");
        }

        if (task != null && path != null) {
          ModelFacade.getInstance().insertNode(task, path);
        }

        if (task.getTaskClassification() == TaskClassification.BRANCH) {
          // Runs after insertion, so the dialog receives a task node that is already in the flow.
          attemptToGetBranchTaskSource(task);
        }

        taskControl = createTaskControl(task);

        removeStartHereMessage();

        _designAreaAdapter.performActionsAfterTaskCreation(taskControl, task);
        _designAreaAdapter.updateConnectors();
        _designAreaAdapter.refresh();
      }
      else {
        String title = com.dranotia.es.wfb.gui.Messages.getString("error.dialog.title");
        String message = taskPolicy.getReasonForDenial();
        // Refusal is shown as a warning dialog carrying the policy's reason, and null is returned.
        showInfoDialog(title, message);
      }
    }

    return taskControl;
  }

  public void updateConnectors() {
    _designAreaAdapter.updateConnectors();
  }

  /**
   * Chooses where a new task goes, or returns null after a refusal message. A null parent path
   * gives the adapter's root path. When the parent node is multi-exit, a default path is replaced
   * by that node's incoming path (BranchTask refused), and any other path is used as given.
   * Otherwise non-branch types use the parent path, while BranchTask goes after the last node of
   * the parent node's first task flow, refused if that node is multi-exit. Example: if that flow
   * ends in node C, a BranchTask lands on C's default path wherever parentPath pointed.
   */
  private Path getPathForNewTask(String taskType, Path parentPath) {
    Path path;

    if (parentPath != null) {
      _logger.debug("parentPath is not null", DESIGNPANE, DRAGANDDROP);

      if ((parentPath.getParentNode() != null) && parentPath.getParentNode().getNavigationType().isMultiExit()) {
        _logger.debug("parentPath is multiExit", DESIGNPANE, DRAGANDDROP);

        if (parentPath instanceof DefaultPath) {
          _logger.debug("parentPath instanceof DefaultPath", DESIGNPANE, DRAGANDDROP);

          // The comparison is exact and null-safe; only the type name "BranchTask" is treated as a
          // branch here.
          if (taskType != null && taskType.equals("BranchTask")) {
            showBranchTaskNotAllowedMessage();
            return null;
          }

          path = parentPath.getParentNode().getIncomingPath();
        }
        else {
          _logger.debug("parentPath is not instanceof DefaultPath", DESIGNPANE, DRAGANDDROP);
          path = parentPath;
        }
      }
      else {
        _logger.debug("parentPath is not multiExit", DESIGNPANE, DRAGANDDROP);

        if (taskType != null && taskType.equals("BranchTask")) {
          // Only the first flow returned by the collection's iterator is consulted.
          Collection<TaskFlow> flows = parentPath.getParentNode().getTaskFlows();
          TaskFlow theFlow = flows.iterator().next();
          TaskNode lastNodeInFlow = Iterables.getLast(theFlow.getNodes());

          if (lastNodeInFlow.getNavigationType().isMultiExit()) {
            showBranchTaskNotAllowedMessage();
            return null;
          }

          path = lastNodeInFlow.getDefaultPath();
        }
        else {
          _logger.debug("taskType is not Branch Task", DESIGNPANE, DRAGANDDROP);
          path = parentPath;
        }
      }
    }
    else {
      _logger.debug("parentPath is null!", DESIGNPANE, DRAGANDDROP);
      path = _designAreaAdapter.getRootPath();
    }

    _logger.debug("Path is: " + path, DESIGNPANE, DRAGANDDROP);
    return path;
  }

  /**
   * Modal over the shell; the text is fixed in code, not read from Messages.
   */
  private void showBranchTaskNotAllowedMessage() {
    MessageBox messageBox = new MessageBox(getShell(), SWT.APPLICATION_MODAL | SWT.ICON_WARNING);
    messageBox.setText("Warning");
    messageBox.setMessage("A new Branch Task cannot be added to this workflow");
    messageBox.open();
  }

  /**
   * A cancelled or failed source selection leaves no branch task behind in the workflow before the
   * exception continues upward.
   */
  private void attemptToGetBranchTaskSource(Task task) throws WorkflowException {
    try {
      promptForBranchTaskSource(task);
    }
    catch (WorkflowException we) {
      removeBranchTaskFromWorkflow(task);
      throw we;
    }
  }

  /**
   * Cancelling is reported as a WorkflowException, which is how attemptToGetBranchTaskSource knows
   * to undo the insertion.
   */
  private void promptForBranchTaskSource(Task task) throws WorkflowException {
    SourceSelectionDialog dialog = new SourceSelectionDialog(task.getTaskNode());
    dialog.open();

    if (dialog.cancelButtonClicked()) {
      throw new WorkflowException("Branch Task source selection dialog cancelled");
    }
  }

  /**
   * Removes through the task's own workflow; a NavigatorConfigurationException is printed and
   * swallowed, so the caller's exception is the one that propagates.
   */
  private void removeBranchTaskFromWorkflow(Task task) {
    Workflow workflow = task.getWorkflow();

    try {
      _logger.debug(this + " attempting to remove task " + task.getUserLabel() + " from the workflow");
      workflow.removeTask(task.getTaskId());
    }
    catch (NavigatorConfigurationException nce) {
      nce.printStackTrace();
    }
  }
  
  /**
   * Builds and wires one control: layout data, insert-point images, mouse, key, traverse and focus
   * listeners, a popup menu and, for BRANCH and FORM tasks, an editor button. The control is
   * registered in the map, moved next to its parent or child, then selected, and label editing
   * starts for unsaved workflows. Placement finds neighbours only through the map, so a control
   * whose parent and default child have no registered controls keeps its position after the
   * existing children.
   */
  public TaskControl createTaskControl(Task task) {
    _logger.debug(this + " creating task control for: " + task.getUserLabel(), DESIGNPANE, DRAGANDDROP);
    
    TaskControl taskControl = new TaskControl(this, GuiConstants.WFB_STYLE_DISPLAY_STATE | GuiConstants.WFB_STYLE_EDITABLE, task, "task", GuiConstants.ACTION_MOVE_TASK);
    taskControl.setLayoutData(getTaskControlLayoutData());
    taskControl.setTaskId(task.getTaskId());
    
    setImagesForTaskControl(taskControl);
    
    taskControl.setSelectable(true);
    // Both the control and its main canvas report mouse-down to handleEvent, so a click anywhere
    // on it selects it.
    taskControl.addListener(SWT.MouseDown, this);
    taskControl.getMainCanvas().addListener(SWT.MouseDown, this);
    taskControl.addListener(SWT.MouseDoubleClick, this);
    taskControl.setLabel(task.getUserLabel());
    if (isTaskLabelsInitiallyEditable()) {
      taskControl.editLabel();
    }
    
    // Arrow and tab keys move focus inside the window. Up and TAB_PREVIOUS step one control up,
    // Down and TAB_NEXT one down, clamped at the ends; a selection missing from the list gives
    // index -1, so both directions land on the first control. Example: with three controls and the
    // third selected, Down gives min(2, 3) = 2 and stays put. Left focuses the library panel's
    // expand bar, Right the first property row's editor or, failing that, the properties tree.
    taskControl.addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent event) {
        event.doit = true;
        // Disabled on every traversal, whichever key caused it.
        MenuBar.getInstance().setEditMenuEnabled("MenuBar", false);
        
        switch (event.keyCode) {
          case SWT.TAB:
            switch (event.detail) {
              case SWT.TRAVERSE_TAB_PREVIOUS: {
                // getTaskControls() uses the cached map, rebuilding it only when it is empty.
                Vector<TaskControl> taskControls = getTaskControls();
                int currentTaskControlIndex = taskControls.indexOf(_currentSelection);
                TaskControl focusTaskControl = taskControls.get(Math.max(0, currentTaskControlIndex - 1));
                changeSelectionTo(focusTaskControl);
                break;
              }
              
              case SWT.TRAVERSE_TAB_NEXT: {
                Vector<TaskControl> taskControls = getTaskControls();
                int currentTaskControlIndex = taskControls.indexOf(_currentSelection);
                
                TaskControl focusTaskControl = taskControls.get(
                                                                Math.min(taskControls.size() - 1,
                                                                         currentTaskControlIndex + 1));
                changeSelectionTo(focusTaskControl);
                break;
              }
              
            }
            break;
            
          case SWT.ARROW_UP: {
            Vector<TaskControl> taskControls = getTaskControls();
            int currentTaskControlIndex = taskControls.indexOf(_currentSelection);
            TaskControl focusTaskControl = taskControls.get(Math.max(0, currentTaskControlIndex - 1));
            changeSelectionTo(focusTaskControl);
            break;
          }
          
          case SWT.ARROW_DOWN: {
            Vector<TaskControl> taskControls = getTaskControls();
            int currentTaskControlIndex = taskControls.indexOf(_currentSelection);
            TaskControl focusTaskControl = taskControls.get(
                                                            Math.min(taskControls.size() - 1,
                                                                     currentTaskControlIndex + 1));
            changeSelectionTo(focusTaskControl);
            break;
          }
          
          case SWT.ARROW_LEFT: {
            // The WorkflowBuilder is read from the shell's data, and the other panels are reached
            // through it.
            WorkflowBuilder workFlowBuilder = (WorkflowBuilder) getShell().getData();
            workFlowBuilder.getLibraryPanel().getExpandBar().forceFocus();
            break;
          }
          
          case SWT.ARROW_RIGHT: {
            WorkflowBuilder workFlowBuilder = (WorkflowBuilder) getShell().getData();
            Tree tree = workFlowBuilder.getPropertiesPanel().getTree();
            // Assumes the properties tree has a first item with at least one child.
            Object focusItem = tree.getItems()[0].getItems()[0].getData();
            if (focusItem instanceof PropertySheetEntry) {
              PropertySheetEntry entry = (PropertySheetEntry) focusItem;
              entry.getEditor(tree).setFocus();
            }
            else {
              tree.forceFocus();
            }
            break;
          }
        }
      }
    });
    
    // Delete removes the task only when this control is the current selection, and only after the
    // confirmation dialog; every key press, deleting or not, ends with an adapter refresh.
    taskControl.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent event) {
        event.doit = true;
        _logger.debug("keyPressed() called", DESIGNPANE);
        
        if (event.keyCode == SWT.DEL) {
          _logger.debug("TaskControl heard delete key press!", DESIGNPANE);
          Control currentSelection = getCurrentSelection();
          
          if ((currentSelection != null) && currentSelection.equals(taskControl)) {
            try {
              deleteTaskFromWorkflow(taskControl);
            }
            catch (NavigatorConfigurationException e) {
              e.printStackTrace();
            }
          }
        }
        
        super.keyPressed(event);
        getDesignAreaAdapter().refresh();
      }
    });
    
    // A double-click on the main canvas of a BRANCH or FORM control deselects it, deactivates this
    // area and asks for the task editor through a ModelFacade broadcast.
    if ((task.getTaskClassification() == TaskClassification.BRANCH)
        || (task.getTaskClassification() == TaskClassification.FORM)) {
      taskControl.getMainCanvas().addMouseListener(new MouseAdapter() {
        public void mouseDoubleClick(MouseEvent event) {
          deselectCurrentTaskControl();
          setActiveArea(false);
          ModelFacade.getInstance().broadcastEvent(new ControlEvent(ControlEvent.Type.OPEN_TASK_EDITOR, task));
        }
      });
    }
    
    createTaskControlMenu(taskControl);
    
    // Sets doit for escape, return, page and tab traversals so SWT performs them; other details
    // are left as they arrive.
    taskControl.addListener(SWT.Traverse, new Listener() {
      public void handleEvent(Event e) {
        switch (e.detail) {
          case SWT.TRAVERSE_ESCAPE:
          case SWT.TRAVERSE_PAGE_NEXT:
          case SWT.TRAVERSE_PAGE_PREVIOUS:
          case SWT.TRAVERSE_RETURN:
          case SWT.TRAVERSE_TAB_NEXT:
          case SWT.TRAVERSE_TAB_PREVIOUS:
            e.doit = true;
            break;
        }
      }
    });
    
    taskControl.addListener(SWT.KeyDown, new Listener() {
      public void handleEvent(Event e) {
      }
    });
    
    // From here the control is found by task id, by containsTaskControl, by placement of later
    // controls and by TASK_DELETED handling.
    _taskIdToTaskControlMap.put(task.getTaskId(), taskControl);
    
    putTaskControlInCorrectSpot(taskControl);
    readyTheNewTaskControl(taskControl, task);
    
    if ((task.getTaskClassification() == TaskClassification.BRANCH)
        || (task.getTaskClassification() == TaskClassification.FORM)) {
      // The editor button is a canvas inside the control that paints the open-editor image at its
      // origin. A mouse-down on it deselects, deactivates the area and opens the editor directly
      // through DesignPanel, unlike the canvas double-click, which broadcasts.
      final Canvas taskEditorControl = new Canvas(taskControl, 1610612736);
      
      taskEditorControl.setLayout(new FillLayout());
      final Image taskActionImage = ImageStore.getInstance().getImage("taskControl.open.editor");
      
      taskEditorControl.addPaintListener(new PaintListener() {
        public void paintControl(PaintEvent event) {
          GC gc = event.gc;
          gc.drawImage(taskActionImage, 0, 0);
        }
      });
      
      taskEditorControl.addListener(SWT.MouseDown, new Listener() {
        public void handleEvent(Event event) {
          _logger.debug("Mouse down event", TASKCONTROL);
          deselectCurrentTaskControl();
          setActiveArea(false);
          DesignPanel.getInstance().openTaskEditor(task);
        }
      });
      taskControl.setTaskEditorControl(taskEditorControl);
    }
    
    // Focus arriving on the control by any route, such as tabbing or forceFocus, makes it the
    // selection through focusGained; deleteTaskControl removes this listener before disposing.
    taskControl.addFocusListener(this);
    
    return taskControl;
  }

  /**
   * Builds the right-click menu: Delete always, plus a destinations cascade only when the task
   * lists at least one valid subtask type, with one item per type whose data carries the type id
   * for _destinationListener.
   */
  private void createTaskControlMenu(TaskControl taskControl) {
    Menu menu = new Menu(taskControl.getShell(), SWT.POP_UP);
    taskControl.setMenu(menu);
    MenuItem deleteTaskControlItem = new MenuItem(menu, SWT.PUSH);
    deleteTaskControlItem.setText(Messages.getString("menu.taskControl.delete"));
    deleteTaskControlItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        try {
          deleteTaskFromWorkflow(taskControl);
          getDesignAreaAdapter().refresh();
        }
        catch (ClassCastException e1) {
          // A ClassCastException from the deletion is logged rather than thrown.
          _logger.error("PropertiesPopUpMenu can only be assigned to controls implementing ShellListener.");
        }
        catch (NavigatorConfigurationException e) {
          e.printStackTrace();
        }
      }
    });
    
    if (isScanToMultiple(taskControl)) {
      MenuItem destinationsItem = new MenuItem(menu, SWT.CASCADE);
      destinationsItem.setText(Messages.getString("menu.taskControl.destinations"));
      Menu destinationsMenu = new Menu(getShell(), SWT.DROP_DOWN);
      destinationsItem.setMenu(destinationsMenu);
      
      Task task = taskControl.getTask();
      String[] validSubtaskTypes = task.getValidSubtaskTypes();
      
      for (String subtaskType : validSubtaskTypes) {
        MenuItem menuItem = new MenuItem(destinationsMenu, SWT.PUSH);
        menuItem.setText(Messages.getString("menu.taskControl.destinations." + subtaskType));
        menuItem.setData(subtaskType);
        menuItem.addSelectionListener(_destinationListener);
      }
    }
  }
  
  /**
   * getChildren returns a copy, so disposing children inside the loop does not disturb the
   * iteration. Only TaskControl children go; the start message stays. Each task's workflow stops
   * notifying this area first, and the flag stops deleteTaskControl from reselecting on every
   * removal; the map is cleared afterwards in case it held entries with no matching child.
   */
  public void deleteAllTasks() {
    _deletingAllTasks = true;
    
    Control[] children = getChildren();
    
    for (int i = 0; i < children.length; i++) {
      Control control = children[i];
      
      if (control instanceof TaskControl) {
        TaskControl taskControl = (TaskControl) control;
        taskControl.getTask().getWorkflow().deleteObserver(this);
        deleteTaskControl(taskControl);
      }
    }
    
    setCurrentSelection(null);
    _taskIdToTaskControlMap.clear();
    _deletingAllTasks = false;
  }
  
  /**
   * The map entry, the selection and this area's focus listener are dropped before dispose, so no
   * lookup or focus change reaches a disposed control. Null input throws a NullPointerException.
   */
  protected void deleteTaskControl(TaskControl controlToDelete) {
    if (controlToDelete == null) { throw new NullPointerException("taskControl is null"); }
    
    if (!_deletingAllTasks) {
      // The neighbour is computed while the control to delete is still a child, so its index in
      // the rebuilt list is valid.
      selectADifferentTaskControl(controlToDelete);
    }
    
    _taskIdToTaskControlMap.remove(controlToDelete.getTaskId());
    
    // Still true during deleteAllTasks, when no neighbour was selected.
    if (_currentSelection != null && _currentSelection.equals(controlToDelete)) {
      setCurrentSelection(null);
    }
    
    controlToDelete.removeFocusListener(this);
    controlToDelete.dispose();
    // Connectors are redrawn after each single removal, bulk ones included.
    getDesignAreaAdapter().updateConnectors();
  }
  
  /**
   * Only answer 0, the Continue button, goes ahead; the model delete is followed by validation,
   * and the control stops observing the workflow. The control itself is not disposed here.
   */
  protected void deleteTaskFromWorkflow(TaskControl taskControl) throws NavigatorConfigurationException {
    Task taskToDelete = taskControl.getTask();
    int answer = displayDeleteConfirmationDialog(taskToDelete);

    if (answer == 0) {
      Workflow workflow = taskToDelete.getWorkflow();
      ModelFacade.getInstance().deleteTask(taskToDelete);
      ModelFacade.getInstance().validate();
      workflow.deleteObserver(taskControl);
    }
  }

  /**
   * The message template receives the task's user label as argument {0}; Cancel, index 1, is the
   * default button.
   */
  private int displayDeleteConfirmationDialog(Task taskToDelete) {
    String msgTemplate = Messages.getString("task.delete.confirmation.dialog.message");
    String userMessage = MessageFormat.format(msgTemplate, taskToDelete.getUserLabel());
    MessageDialog confirmationDialog =
                                      new MessageDialog(getShell(),
                                                        Messages.getString("task.delete.confirmation.dialog.title"),
                                                        null,
                                                        userMessage,
                                                        MessageDialog.QUESTION,
                                                        new String[] { "Continue", "Cancel" },
                                                        1);

    return confirmationDialog.open();
  }
  
  /**
   * Only turns the highlight off; the selection fields keep pointing at the control.
   */
  private void deselectCurrentTaskControl() {
    if (_currentSelection != null && !_currentSelection.isDisposed()) {
      _logger.debug(this + " deselecting: " + _currentSelection, DESIGNPANE, TASKSELECTION, DRAGANDDROP);
      _currentSelection.showSelectedState(false);
    }
  }
  
  /**
   * Cleanup runs while the area is still undisposed, since it walks the children and the model
   * observers.
   */
  @Override
  public void dispose() {
    cleanup();
    super.dispose();
  }
  
  /**
   * Every listener gets the same event, with this area as its source.
   */
  private void fireActivationEvent() {
    ActivationEvent activationEvent = new ActivationEvent(this);
    for (ActivationListener activationListener : _activationListeners) {
      activationListener.doOnActivationEvent(activationEvent);
    }
  }
  
  private void fireDeactivationEvent() {
    DeactivationEvent deactivationEvent = new DeactivationEvent(this);
    for (ActivationListener activationListener : _activationListeners) {
      activationListener.doOnDeactivationEvent(deactivationEvent);
    }
  }
  
  public Color getActiveColor() {
    return _activeColor;
  }
  
  public AutoScroller getAutoScroller() {
    return _autoScroller;
  }
  
  public ModelFacade getController() {
    return _controller;
  }
  
  public TaskControl.Location getCurrentInsertLocation() {
    return _currentInsertLocation;
  }
  
  public Control getCurrentSelection() {
    return _currentSelection;
  }
  
  public TaskControl getCurrentTaskControl() {
    return _currentTaskControl;
  }
  
  public DesignAreaAdapter getDesignAreaAdapter() {
    return _designAreaAdapter;
  }
  
  public String getLabel() {
    return _label;
  }
  
  /**
   * Picks the neighbour to select when controlToDelete goes: null when it is the only control; the
   * previous one when it is last, otherwise the next. Example: with four controls, deleting index
   * 3 selects index 2, and deleting index 1 also selects index 2. A control missing from the list
   * (index -1) selects index 0.
   */
  private TaskControl getSelectedControlAfterDelete(
                                                    Vector<TaskControl> childControls,
                                                    TaskControl controlToDelete) {
    TaskControl controlToSelect = null;
    
    if (childControls.size() > 1) {
      int indexOfControlToDelete = childControls.indexOf(controlToDelete);
      int indexOfFinalControl = childControls.size() - 1;
      
      int indexOfControlToSelect = 0;
      if (indexOfControlToDelete == indexOfFinalControl) {
        indexOfControlToSelect = Math.max(indexOfControlToDelete - 1, 0);
      }
      else {
        indexOfControlToSelect = Math.min(indexOfControlToDelete + 1, indexOfFinalControl);
      }
      
      _logger.debug(this + " controlToDelete index=" +
                          indexOfControlToDelete + " new selection index=" + indexOfControlToSelect);
      
      controlToSelect = childControls.elementAt(indexOfControlToSelect);
    }
    
    return controlToSelect;
  }
  
  /**
   * The exclude flag set here is the one removeStartHereMessage and showStartHereMessage later
   * toggle on the same GridData.
   */
  private Object getStartHereLayoutData(int verticalAlignment, boolean excludeFromLayout) {
    GridData layoutData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
    layoutData.horizontalAlignment = SWT.CENTER;
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.verticalAlignment = verticalAlignment;
    layoutData.grabExcessVerticalSpace = true;
    layoutData.exclude = excludeFromLayout;
    
    return layoutData;
  }
  
  private StartHereMessage getStartHereMessage() {
    return _startHereMessage;
  }
  
  /**
   * Rebuilds the map, then compares tasks with equals in display order; returns null when no
   * control shows the task.
   */
  public TaskControl getTaskControlByTask(Task task) {
    Vector<TaskControl> controls = getTaskControls(true);
    
    for (int i = 0; i < controls.size(); i++) {
      TaskControl control = controls.elementAt(i);
      
      if (control.getTask().equals(task)) { return control; }
    }
    
    return null;
  }
  
  /**
   * Centered, top-aligned, taking spare width but no spare height, so controls pack at the top of
   * the area.
   */
  private Object getTaskControlLayoutData() {
    GridData layoutData = new GridData();
    layoutData.horizontalAlignment = SWT.CENTER;
    layoutData.verticalAlignment = SWT.TOP;
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.grabExcessVerticalSpace = false;
    return layoutData;
  }
  
  public Vector<TaskControl> getTaskControls() {
    return getTaskControls(false);
  }
  
  /**
   * With changed true the map is refilled from the current children, which drops entries for
   * disposed controls; a disposed area keeps its cached map. With false, the cache is used unless
   * empty, in which case it is rebuilt first. The caller gets a fresh Vector, so changing it
   * leaves the map untouched. Two children with the same task id leave one entry: the later
   * control, at the earlier one's position.
   */
  public Vector<TaskControl> getTaskControls(boolean changed) {
    if (!changed && _taskIdToTaskControlMap.isEmpty()) {
      getTaskControls(true);
    }
    
    if (changed && !isDisposed()) {
      Control[] children = getChildren();
      _taskIdToTaskControlMap.clear();
      
      for (int i = 0; i < children.length; i++) {
        if (children[i] instanceof TaskControl) {
          TaskControl control = (TaskControl) children[i];
          _taskIdToTaskControlMap.put(control.getTaskId(), control);
        }
      }
    }
    
    return new Vector<TaskControl>(_taskIdToTaskControlMap.values());
  }
  
  public Workflow getWorkflow() {
    return _workflow;
  }
  
  /**
   * event.data is expected to hold the TaskControl; when it is null the selection is cleared. A
   * left-button mouse-down activates the area, a right-button one opens the control's popup menu,
   * and every button selects. A left double-click also activates the area; double-clicks and other
   * event types reach the selection change at the end.
   */
  public void handleEvent(Event event) {
    TaskControl taskControl = (TaskControl) event.data;
    
    switch (event.type) {
      case SWT.MouseDoubleClick: {
        _logger.debug(this + " heard MouseDoubleClick event.", DESIGNPANE, TASKCONTROL);
        
        if (event.button == 1) {
          setActiveArea(true);
        }
        break;
      }
      case SWT.MouseDown: {
        _logger.debug(this + " heard MouseDown event.", DESIGNPANE, TASKCONTROL);
        
        switch (event.button) {
          case 1:
            setActiveArea(true);
            changeSelectionTo(taskControl);
            return;
            
          case 3:
            if (taskControl != null) {
              taskControl.getMenu().setVisible(true);
            }
            changeSelectionTo(taskControl);
            return;
            
          default:
            changeSelectionTo(taskControl);
            return;
        }
      }
    }
    
    changeSelectionTo(taskControl);
  }
  
  /**
   * The controller comes from the ModelFacade singleton and the workflow from the controller, so
   * the area starts on whatever workflow the facade holds at construction.
   */
  private void initialize(DesignAreaAdapter designAreaAdapter) {
    setController(ModelFacade.getInstance());
    setWorkflow(getController().getWorkflow());
    setDesignAreaAdapter(designAreaAdapter);
    setTaskLabelsInitiallyEditable(true);
    _activationListeners = new CopyOnWriteArrayList<ActivationListener>();
  }
  
  /**
   * Rejects a null workflowType with a NullPointerException. Clears all controls and selection,
   * switches to the facade's current workflow and observes it, resets warnings, and records
   * whether a saved workflow was loaded, which keeps new labels out of edit mode; the adapter's
   * hook runs last.
   */
  protected void initializeForNewWorkflow(ControlEvent.DetailType workflowType) {
    ModelFacade.getInstance().getWorkflow();
    
    if (workflowType == null) { throw new NullPointerException("The 'workflowType' parameter is null."); }
    
    deleteAllTasks();
    setCurrentSelection(null);
    setCurrentTaskControl(null);
    _workflow = getController().getWorkflow();
    _taskIdToTaskControlMap.clear();
    registerForEvents();
    WarningManager.getInstance().reset();
    _currentWorkflowIsASavedWorkflow = (workflowType == ControlEvent.DetailType.SAVED_WORKFLOW);
    getDesignAreaAdapter().performActionsAfterNewWorkflow();
  }
  
  public boolean isActiveArea() {
    return _isActiveArea;
  }
  
  public boolean isEmpty() {
    return getTaskControls(true).isEmpty();
  }
  
  /**
   * Compares with the first control in display order; needs at least one control.
   */
  public boolean isFirstTask(Task task) {
    Vector<TaskControl> taskControls = getTaskControls(true);
    TaskControl taskControl = taskControls.get(0);
    return task.equals(taskControl.getTask());
  }
  
  /**
   * True when the task lists any valid subtask type; decides whether its menu gets a destinations
   * submenu.
   */
  private boolean isScanToMultiple(TaskControl taskControl) {
    return taskControl.getTask().getValidSubtaskTypes().length > 0;
  }
  
  public boolean isTaskLabelsInitiallyEditable() {
    return !_currentWorkflowIsASavedWorkflow;
  }
  
  /**
   * Rebuilds the column from topNode. Layout is deferred on this area and the properties panel so
   * the new controls are laid out once at the end. For a non-branch top node every node of every
   * task flow is rebuilt in flow order, but the top task itself gets no control; a branch top node
   * gets only its own control. The start message returns if nothing was created.
   */
  public void load(TaskNode topNode) {
    setLayoutDeferred(true);
    
    PropertiesPanel propertiesPanel = PropertiesPanel.getInstance();
    if (propertiesPanel != null) {
      propertiesPanel.setLayoutDeferred(true);
    }
    
    removeStartHereMessage();
    deleteAllTasks();
    
    setWorkflow(ModelFacade.getInstance().getWorkflow());
    registerForEvents();
    
    removeStartHereMessage();
    
    if (topNode != null) {
      Task topTask = topNode.getTask();
      
      if (topTask.getTaskClassification() != TaskClassification.BRANCH) {
        boolean firstTask = true;
        
        for (TaskFlow taskFlow : topNode.getTaskFlows()) {
          List<TaskNode> nodes = taskFlow.getNodes();
          for (TaskNode node : nodes) {

            firstTask = reconstructTaskControl(firstTask, node);
            WarningManager.getInstance().getWarnings(node.getTask());

          }
        }
      }
      else {
        createTaskControl(topTask);
        WarningManager.getInstance().getWarnings(topTask);
      }
    }
    
    getTaskControls(true);
    
    if (isEmpty()) {
      showStartHereMessage();
    }
    
    getDesignAreaAdapter().updateConnectors();
    getDesignAreaAdapter().refresh();
    
    setLayoutDeferred(false);
    
    if (propertiesPanel != null) {
      propertiesPanel.setLayoutDeferred(false);
    }
  }

  /**
   * Tasks carrying IS_HIDDEN_TASK get no control. firstTask comes back unchanged.
   */
  private boolean reconstructTaskControl(boolean firstTask, TaskNode node) {
    Task task = node.getTask();
    
    if (!task.hasAttribute(Task.Attributes.IS_HIDDEN_TASK)) {
      TaskControl taskControl = createTaskControl(task);
      taskControl.setLabel(task.getUserLabel());
    }
    
    return firstTask;
  }

  /**
   * Moves the new control in child order: directly below its parent task's control when that is
   * registered, else directly above the control of its default child node; with neither, it stays
   * where it was created. Example: inserting B between A and C, A is registered, so B goes under
   * A. The task node must have a parent. A missing neighbour is logged only when the parent task
   * is not SYSTEM.
   */
  void putTaskControlInCorrectSpot(TaskControl taskControl) {
    TaskNode taskNode = taskControl.getTask().getTaskNode();
    Task parentTask = taskNode.getParent().getTask();
    String parentTaskId = parentTask.getTaskId();
    TaskControl parentControl = null;
    
    if (_taskIdToTaskControlMap.containsKey(parentTaskId)) {
      parentControl = _taskIdToTaskControlMap.get(parentTaskId);
      taskControl.moveBelow(parentControl);
    }
    else if (taskNode.getDefaultChildNode() != null) {
      String childTaskId = taskNode.getDefaultChildNode().getTask().getTaskId();
      TaskControl childControl = null;
      
      if (_taskIdToTaskControlMap.containsKey(childTaskId)) {
        childControl = _taskIdToTaskControlMap.get(childTaskId);
        taskControl.moveAbove(childControl);
      }
      else if (parentTask.getTaskClassification() != TaskClassification.SYSTEM) {
        _logger.debug("Failed to locate a task control to place the new control before or after.", DESIGNPANE,
                      DRAGANDDROP);
      }
    }
  }
  
  /**
   * Label editing starts only for unsaved workflows; the control is then highlighted, focused and
   * made the selection.
   */
  private void readyTheNewTaskControl(TaskControl taskControl, Task task) {
    _logger.debug("Task created in Design Pane", DESIGNPANE, DRAGANDDROP);
    if (isTaskLabelsInitiallyEditable()) {
      taskControl.editLabel();
    }
    changeSelectionTo(taskControl);
  }
  
  /**
   * Observes the ModelFacade and whichever workflow it holds at the moment, and routes the area's
   * own mouse-downs to handleEvent, where an event with no TaskControl in event.data clears the
   * selection. The controller must already be set.
   */
  private void registerForEvents() {
    getController().addObserver(this);
    Workflow workflow = getController().getWorkflow();
    workflow.addObserver(this);
    addListener(SWT.MouseDown, this);
  }
  
  public void removeActivationListener(ActivationListener activationListener) {
    _activationListeners.remove(activationListener);
  }
  
  /**
   * The message is excluded from layout as well as hidden, so it takes no room; the GridData is
   * changed and set again so the change takes effect.
   */
  public void removeStartHereMessage() {
    if (_startHereMessage != null && !_startHereMessage.isDisposed()) {
      _startHereMessage.setVisible(true);
      GridData layoutData = (GridData) _startHereMessage.getLayoutData();
      layoutData.exclude = true;
      _startHereMessage.setLayoutData(layoutData);
      _startHereMessage.setVisible(false);
    }
  }
  
  /**
   * Tears everything down with cleanup, rebinds to the facade's current workflow, drops every
   * activation listener, observes again and shows the start message.
   */
  public void reset() {
    cleanup();
    setWorkflow(getController().getWorkflow());
    setTaskLabelsInitiallyEditable(true);
    _activationListeners = new CopyOnWriteArrayList<ActivationListener>();
    registerForEvents();
    showStartHereMessage();
  }
  
  /**
   * Moves the selection to the neighbour from getSelectedControlAfterDelete, or clears it when
   * controlToDelete is the only control.
   */
  private void selectADifferentTaskControl(TaskControl controlToDelete) {
    Vector<TaskControl> taskControls = getTaskControls(true);
    TaskControl newSelection = getSelectedControlAfterDelete(taskControls, controlToDelete);
    
    changeSelectionTo(newSelection);
    setCurrentTaskControl(newSelection);
  }
  
  /**
   * Events fire on every call, even when the state is unchanged. Activating makes this
   * DesignPanel's active area and paints it and all its controls with the active colour;
   * deactivating unhighlights and clears the current control and selection and takes the parent's
   * background.
   */
  public void setActiveArea(boolean isActiveArea) {
    _isActiveArea = isActiveArea;
    
    if (isActiveArea) {
      _logger.debug("Setting active area to: " + this, DESIGNPANE, DRAGANDDROP);
      DesignPanel.setActiveDesignArea(this);
      setBackground(getActiveColor());
      fireActivationEvent();
    }
    else {
      // The design area has become inactive, so clean up.
      _logger.debug("Deactivating area: " + this, DESIGNPANE, DRAGANDDROP);
      TaskControl currentTaskControl = getCurrentTaskControl();
      
      if ((currentTaskControl != null) && !currentTaskControl.isDisposed()) {
        currentTaskControl.showSelectedState(false);
      }
      
      setCurrentTaskControl(null);
      setCurrentSelection(null);
      setBackground(getParent().getBackground());
      fireDeactivationEvent();
    }
  }
  
  public void setActiveColor(Color activeColor) {
    _activeColor = activeColor;
  }
  
  public void setAutoScroller(AutoScroller autoScroller) {
    _autoScroller = autoScroller;
  }
  
  /**
   * Overridden so the task controls and the start message follow the area's background; the map is
   * rebuilt first so only live controls are painted.
   */
  @Override
  public void setBackground(Color color) {
    Vector<TaskControl> taskControls = getTaskControls(true);
    
    for (TaskControl taskControl : taskControls) {
      taskControl.setBackground(color);
    }
    
    StartHereMessage startHereMessage = getStartHereMessage();
    
    if (startHereMessage != null) {
      startHereMessage.setBackground(color);
    }
    
    super.setBackground(color);
  }
  
  public void setController(ModelFacade controller) {
    _controller = controller;
  }
  
  public void setCurrentInsertLocation(TaskControl.Location currentInsertLocation) {
    _currentInsertLocation = currentInsertLocation;
  }
  
  /**
   * Only unhighlights the old selection; highlighting the new one is left to changeSelectionTo. A
   * non-null selection is reported to ModelFacade by task id, while null leaves the facade's
   * selected task as it was.
   */
  public void setCurrentSelection(TaskControl newSelection) {
    _logger.debug(this + " setting current selection to: " + newSelection, DESIGNPANE, DRAGANDDROP, TASKSELECTION);
    
    if (_currentSelection != null && !_currentSelection.isDisposed()) {
      _currentSelection.showSelectedState(false);
    }
    
    _currentSelection = newSelection;
    String taskId = null;
    
    if (newSelection != null) {
      taskId = newSelection.getTaskId();
      ModelFacade.getInstance().setSelectedTask(taskId);
    }
  }
  
  public void setCurrentTaskControl(TaskControl taskControl) {
    _logger.debug(this + " setting current task control to: " + taskControl, DESIGNPANE, DRAGANDDROP, TASKSELECTION);
    _currentTaskControl = taskControl;
  }
  
  public void setDesignAreaAdapter(DesignAreaAdapter designAreaAdapter) {
    _designAreaAdapter = designAreaAdapter;
  }
  
  /**
   * NORTH and SOUTH get the insert-point images, and a non-null connector key from the adapter
   * replaces the SOUTH one.
   */
  private void setImagesForTaskControl(TaskControl taskControl) {
    taskControl.setImage(TaskControl.Location.NORTH, "task.insertPoint.north");
    taskControl.setImage(TaskControl.Location.SOUTH, "task.insertPoint.south");
    String taskConnectorImageKey = getDesignAreaAdapter().getTaskConnectorImageKey();
    
    if (taskConnectorImageKey != null) {
      taskControl.setImage(TaskControl.Location.SOUTH, taskConnectorImageKey);
    }
  }
  
  public void setLabel(String label) {
    _label = label;
  }
  
  /**
   * The message starts out included in the layout, with the given vertical alignment.
   */
  public void setStartHereMessage(StartHereMessage startHereMessage, int verticalAlignment) {
    _startHereMessage = startHereMessage;
    _startHereMessage.setLayoutData(getStartHereLayoutData(verticalAlignment, false));
  }
  
  public void setTaskLabelsInitiallyEditable(boolean taskLabelsInitiallyEditable) {
    _currentWorkflowIsASavedWorkflow = taskLabelsInitiallyEditable;
  }
  
  public void setWorkflow(Workflow workflow) {
    _workflow = workflow;
  }
  
  /**
   * Warning icon with a single OK button; returns the dialog's result.
   */
  private int showInfoDialog(String dialogTitle, String message) {
    MessageDialog messageDialog = new MessageDialog(getShell(), dialogTitle, null, message, MessageDialog.WARNING,
                                                    GuiConstants.BUTTON_OK_LABEL, 0);
    return messageDialog.open();
  }
  
  /**
   * Does nothing until setStartHereMessage has supplied a message.
   */
  public void showStartHereMessage() {
    if (_startHereMessage != null) {
      GridData layoutData = (GridData) _startHereMessage.getLayoutData();
      layoutData.exclude = false;
      _startHereMessage.setLayoutData(layoutData);
      _startHereMessage.setVisible(true);
    }
  }
  
  @Override
  public String toString() {
    return _label;
  }
  
  /**
   * Removes this area from the facade and from the workflow the facade holds at the time of the
   * call.
   */
  private void unregisterForEvents() {
    _logger.debug(this + " unregisterForEvents( ) called.", DESIGNPANE, DRAGANDDROP);
    getController().deleteObserver(this);
    Workflow workflow = getController().getWorkflow();
    workflow.deleteObserver(this);
  }

  /**
   * Ignored once disposed. A TASK_SELECTED from ModelFacade clears this area's selection while it
   * is inactive, so only the active area shows one. From the workflow, TASK_CREATED shows
   * prerequisite warnings in the active area, and TASK_DELETED disposes the matching control; when
   * the last one goes, the start message returns and the workflow is marked unmodified. Other
   * events are ignored.
   */
  @Override
  public void update(Observable observed, Object event) {
    if (!isDisposed()) {
      if (observed instanceof ModelFacade) {
        ControlEvent controlEvent = (ControlEvent) event;
        
        switch (controlEvent.getType()) {
          case TASK_SELECTED:
            _logger.debug(this + " heard TASK_SELECTED event from TaskController.", DESIGNPANE, TASKSELECTION,
                          DRAGANDDROP);
            
            if (!isActiveArea()) {
              TaskControl currentTaskControl = getCurrentTaskControl();
              
              if (currentTaskControl != null) {
                currentTaskControl.showSelectedState(false);
                setCurrentSelection(null);
              }
            }
            break;
            
          default:
            break;
        }
      }
      else if (observed instanceof Workflow) {
        Workflow workflow = getController().getWorkflow();
        
        WorkflowEvent wfEvent = (WorkflowEvent) event;
        Task task = wfEvent.task;
        String taskType = null;
        
        if (task != null) {
          taskType = task.getTaskType();
        }
        
        switch (wfEvent.type) {
          case TASK_CREATED: {
            if (isActiveArea()) {
              _logger.debug(this + " heard TASK_CREATED", DESIGNPANE, DRAGANDDROP);
              WarningDisplay warningDisplay = new WarningDisplay(getShell());
              warningDisplay.showPrerequisiteWarnings(task);
            }
            
            break;
          }
            
          case TASK_DELETED: {
            _logger.debug(this + " heard TASK_DELETED", DELETE);
            TaskControl taskControlToDelete = getTaskControlByTask(task);
            
            if (taskControlToDelete != null) {
              TaskControl taskControl = _taskIdToTaskControlMap.get(task.getTaskId());
              deleteTaskControl(taskControl);
              
              // Counted after a rebuild, so the disposed control is no longer included.
              int size = getTaskControls(true).size();
              
              if (size == 0) {
                showStartHereMessage();
                workflow.setWorkflowModified(false);
              }
              
              getDesignAreaAdapter().performActionsAfterTaskDelete(taskControlToDelete.getTask());
              getDesignAreaAdapter().updateConnectors();
              getDesignAreaAdapter().refresh();
            }
            break;
          }
            
          default:
            break;
        }
      }
    }
  }
  
  private void updateWorkflowPointer(Workflow workflow) {
    _workflow = workflow;
    ModelFacade.getInstance().getWorkflow().addObserver(this);
  }
  
  public void setState(State state) {
    // Neither state currently changes the area.
    switch (state) {
      case ACTIVE:
      case INACTIVE:
    }
  }
  
  /**
   * Only task controls are given this listener, so the widget is always a TaskControl.
   */
  public void focusGained(FocusEvent e) {
    TaskControl taskControl = (TaskControl) e.widget;
    changeSelectionTo(taskControl);
  }
  
  public void focusLost(FocusEvent e) {
  }
}
