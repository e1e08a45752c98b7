/*
 * Hosts the workflow design surface and the task editors opened from it, stacking them in one
 * Group whose StackLayout shows a single editor at a time. The constructor builds the main
 * DesignArea inside a scrollable BaseWorkflowEditor, caches it under MAIN_DESIGN_AREA and pushes
 * that id onto a stack. Opening a task editor, directly or through an OPEN_TASK_EDITOR event from
 * the observed ModelFacade, reuses a cached editor or creates one through TaskEditorFactory,
 * caches it by task id, pushes the id and brings it to the top. Return buttons wired by
 * TaskEditorReturnButtonListener pop the stack and restore the editor that was current when that
 * editor was created. Static fields keep the active design area and drag areas reachable
 * program-wide, and the DesignAreaAdapter callbacks refresh layouts after drops, deletes and new
 * workflows.
 */
package com.dranotia.es.wfb.gui.panels;

import com.google.common.collect.Maps;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.WorkflowEditor;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.properties.StartHereMessage;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.gui.tasks.editors.TaskEditorFactory;
import com.dranotia.es.wfb.gui.tasks.editors.branches.BranchTaskEditor;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.navigation.paths.Path;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;
import java.util.Vector;

import org.apache.commons.lang.Validate;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Widget;

/**
 * Acts both as the adapter its main DesignArea calls back into and as an observer of ModelFacade;
 * getInstance exposes the last instance built.
 */
public class DesignPanel extends Composite implements DesignAreaAdapter,
		Observer {

	/**
	 * Brings the user back from a task editor: restores the editor recorded at creation as
	 * current, reactivates its design area, shows it on top, refreshes, then revalidates the
	 * task's node and reselects the task in the model.
	 */
	private final class TaskEditorReturnButtonListener implements Listener {
		private final Task _task;
		private WorkflowEditor returnToWorkflowEditor;
		private DesignArea returnToActiveDesignArea;

		private TaskEditorReturnButtonListener(Task task,
				WorkflowEditor workflowEditorToReturnTo) {
			_task = task;
			this.returnToWorkflowEditor = workflowEditorToReturnTo;
		}

		public WorkflowEditor getReturnToWorkflowEditor() {
			return returnToWorkflowEditor;
		}

		public void setReturnToWorkflowEditor(WorkflowEditor workflowEditorToReturnTo) {
			this.returnToWorkflowEditor = workflowEditorToReturnTo;
		}

		@Override
		public void handleEvent(Event event) {
			// Removes the id pushed when the task editor was opened; the editor to show comes from
			// returnToWorkflowEditor, not from this lookup.
			popWorkflowEditor();
			setCurrentWorkflowEditor(returnToWorkflowEditor);
			returnToWorkflowEditor.getActiveDesignArea().setActiveArea(true);
			getLayoutForGroup().topControl = returnToWorkflowEditor
					.getContent();
			returnToWorkflowEditor.refresh();
			refresh();
			// Validation runs after the layout refresh, once the user has left the editor in which
			// the task may have changed.
			ModelFacade.getInstance().validate(_task.getTaskNode());
			ModelFacade.getInstance().setSelectedTask(_task.getTaskId());
			// Passing null refreshes the library for no task, the counterpart of openTaskEditor
			// passing the opened task.
			LibraryPanel.getInstance().refreshComponents(null);
		}

		public void setReturnToActiveDesignArea(DesignArea activeDesignArea) {
			this.returnToActiveDesignArea = activeDesignArea;
		}
	}

	/**
	 * BaseWorkflowEditor Wraps the DesignArea in scrollable area.
	 * 
	 */
	public class BaseWorkflowEditor extends ScrolledComposite implements
			WorkflowEditor {

		public BaseWorkflowEditor(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		public Composite getContent() {
			// The scrolled composite itself is the widget stacked in the group's StackLayout; the
			// design area is only its scrolled content.
			return this;
		}

		@Override
		public void refresh() {
			_logger.debug("Refreshing composite: " + this, Trail.DESIGNPANE, Trail.DRAGANDDROP);
			Composite content = getContent();
			content.redraw();
			content.update();
			// Uses the outer panel's main design area, so the scroll minimum grows as tasks are
			// added and scroll bars cover the whole area.
			Point size = _designArea.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			this.setMinSize(size);
			layout(true);
			redraw();
			update();
			this.setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
			_group.update();
			_group.layout(true);
			update();
			// SWT.ALL lays out every descendant and SWT.CHANGED drops cached sizes, so controls
			// changed during the refresh are measured again.
			layout(null, SWT.ALL | SWT.CHANGED);
		}

		private void updateLayouts(Composite composite) {
		}

		@Override
		public DesignArea getActiveDesignArea() {
			// Returns the panel-wide static active area, not one owned by this editor.
			return _activeDesignArea;
		}

		/**
		 * Ignores the value; this editor keeps no return target.
		 */
		@Override
		public void setReturnToWorkflowEditor(WorkflowEditor workflowEditor) {
			
		}
	}

	/**
	 * Serves as cache key and stack id for the main editor and as the main design area's label.
	 */
	private static final String MAIN_DESIGN_AREA = "Main Design Area";

	/**
	 * Assigned as the constructor's last step, so getInstance returns null until a panel has
	 * finished building.
	 */
	private static DesignPanel _instance;

	/**
	 * Static and volatile, so one active area is shared by all panels and seen by readers on other
	 * threads; written only through setActiveDesignArea.
	 */
	private static volatile DesignArea _activeDesignArea;

	/**
	 * Static slots for design areas taking part in a drag; this class only stores and returns
	 * them.
	 */
	private static DesignArea dragEndDesignArea;
	private static DesignArea dragStartDesignArea;

	public static DesignArea getActiveDesignArea() {
		return _activeDesignArea;
	}

	public static void setActiveDesignArea(DesignArea designArea) {
		DesignPanel._activeDesignArea = designArea;
	}

	public static DesignArea getDragEndDesignArea() {
		return dragEndDesignArea;
	}

	public static void setDragEndDesignArea(DesignArea designArea) {
		DesignPanel.dragEndDesignArea = designArea;
	}

	public static DesignArea getDragStartDesignArea() {
		return dragStartDesignArea;
	}

	public static void setDragStartDesignArea(DesignArea designArea) {
		DesignPanel.dragStartDesignArea = designArea;
	}

	/**
	 * 
	 * @return the most recently created DesignPanel
	 */
	public static DesignPanel getInstance() {
		return _instance;
	}

	protected TaskControl _currentTaskControl;
	protected String _draggedTaskId;
	protected boolean _placeHolderRemoved = false;

	ModelFacade _controller;
	boolean _editLabel;

	WBLogger _logger = WBLogger.getInstance(DesignPanel.class);

	Vector<TaskControl> _taskControls;

	private Composite _beginHereMessage;

	private WorkflowEditor _currentWorkflowEditor;

	private DesignArea _designArea;

	/**
	 * Maps a task id, or MAIN_DESIGN_AREA, to its editor; an entry is dropped on TASK_DELETED and
	 * the whole map is cleared on a new workflow.
	 */
	private Map<String, WorkflowEditor> _workflowEditorCache = Maps.newHashMap();

	/**
	 * Searched by cleanUpAfterBranchTaskDelete for the branch editor of a deleted task.
	 */
	private ArrayList<Composite> _designLayers = new ArrayList<Composite>();

	/**
	 * Ids in the order editors were opened; after construction or a reset the bottom entry is
	 * MAIN_DESIGN_AREA.
	 */
	private Stack<String> _designLayerStack = new Stack<String>();

	private Group _group;
	
	public BaseWorkflowEditor _sc;

	/**
	 * Created lazily by getLayoutForGroup; createScrolledComposite reads the field directly, so
	 * createGroup must have run first.
	 */
	private StackLayout _groupLayout;

	/**
	 * Order matters: createGroup makes the parent and layout that createScrolledComposite fills,
	 * and getGroupLabel needs ModelFacade to already hold a workflow with a platform.
	 */
	public DesignPanel(Composite parent, int style) {
		super(parent, style);
		initialize();
		registerForEvents();
		configureLayout();
		createGroup();
		createScrolledComposite();
		_sc.refresh();
		_instance = this;
	}

	/**
	 * Caches WorkflowEditor.
	 * 
	 * @param compositeId
	 * @param workflowEditor
	 */
	private void cacheWorkflowEditor(String compositeId,
			WorkflowEditor workflowEditor) {
		// Caching also makes the editor current, so every call switches the top control and the
		// active design area.
		setCurrentWorkflowEditor(workflowEditor);
		// An existing entry is kept: reopening a task id reuses the first editor cached for it.
		if (_workflowEditorCache.containsKey(compositeId) == false) {
			_workflowEditorCache.put(compositeId, workflowEditor);
			_logger.debug("Added composite to cache: " + workflowEditor + ""
					+ " List: " + _workflowEditorCache.values(),
					Trail.DESIGNPANE);
		}
	}

	/**
	 * Saves the 'composite sequence' for proper return functionality from Task
	 * editors.
	 * 
	 * @param taskId
	 *            Denotes the Task for which a corresponding WorkflowEditor
	 *            exists.
	 */
	private void rememberWorkflowEditorSequence(String taskId) {
		// Pushes without checking for duplicates, so opening the same task twice leaves its id on
		// the stack twice.
		_designLayerStack.push(taskId);
		_logger.debug("Pushed composite : " + taskId + " to stack. Stack="
				+ _designLayerStack, Trail.DESIGNPANE);
	}

	/**
	 * When a branch task is deleted, finds the branch editor showing that
	 * task, removes it from the _designLayers list and disposes of it.
	 * 
	 * @param branchTaskToDelete
	 */
	private void cleanUpAfterBranchTaskDelete(Task branchTaskToDelete) {
		// Only branch tasks are handled; for others this does nothing, and only the first matching
		// editor is removed and disposed.
		if (branchTaskToDelete.getTaskClassification() == Task.TaskClassification.BRANCH) {
			Composite theOneToDelete = null;
			for (Composite composite : _designLayers) {
				if (composite instanceof BranchTaskEditor == false) {
					continue;
				}
				BranchTaskEditor branchEditor = (BranchTaskEditor) composite;
				Task task = branchEditor.getBranchTask();
				if (task.equals(branchTaskToDelete)) {
					theOneToDelete = composite;
					break;
				}
			}
			if (theOneToDelete != null) {
				_designLayers.remove(theOneToDelete);
				theOneToDelete.dispose();
			}
		}
	}

	/**
	 * Configure the layout of this Composite.
	 */
	private void configureLayout() {
		FillLayout layout = new FillLayout();
		this.setLayout(layout);
	}

	/**
	 * Set increment and page increment for both horizontal and vertical scroll
	 * bars.
	 * 
	 */
	private void configureScrollBars() {
		ScrollBar vbar = _sc.getVerticalBar();
		// An arrow click scrolls 150 pixels, a page click 300, on both bars.
		vbar.setIncrement(150);
		vbar.setPageIncrement(300);
		ScrollBar hbar = _sc.getHorizontalBar();
		hbar.setIncrement(150);
		hbar.setPageIncrement(300);
	}

	private void createDesignArea(Composite parent, int style) {
		GridLayout designAreaLayout = new GridLayout(1, true);
		// The panel is passed in as the area's DesignAreaAdapter.
		_designArea = new DesignArea(parent, style, this);
		_designArea.setLabel(MAIN_DESIGN_AREA);
		_designArea.setBackground(GuiConstants.COLOR_DESIGN_PANE_DROP_AREA);
		_designArea.setActiveColor(GuiConstants.COLOR_DESIGN_PANE_DROP_AREA);
		_designArea.setLayout(designAreaLayout);
		_designArea.setLayoutData(getDesignAreaLayoutData());
		_designArea.setDragDetect(true);
		// Needs _sc to exist, which createScrolledComposite ensures by building it before calling
		// this method.
		_designArea.setAutoScroller(new AutoScroller(this, _sc, 100));
		_designArea.setStartHereMessage(new StartHereMessage(_designArea,
				SWT.NONE, "image.workflow.start",
				"application.beginHere.label"), SWT.CENTER);

		_designArea
				.initializeForNewWorkflow(ControlEvent.DetailType.NEW_WORKFLOW);
		// Makes the main area the active one until a task editor supplies another.
		setActiveArea(_designArea);
	}

	private void createGroup() {
		_group = new Group(this, SWT.SHADOW_ETCHED_IN);
		_group.setText(getGroupLabel());
		_group.setLayout(getLayoutForGroup());
		_group.setFont(GuiConstants.APPLICATION_FONT);
	}

	private StackLayout getLayoutForGroup() {
		if (_groupLayout == null) {
			_groupLayout = new StackLayout();
		}
		return _groupLayout;
	}

	/**
	 * Create a ScrolledComposite that will contain the design area.
	 */
	private void createScrolledComposite() {
		// Parented on _group so the StackLayout can stack it with task editors, which are created
		// under _group too.
		_sc = new BaseWorkflowEditor(_group,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		_sc.setExpandHorizontal(true);
		_sc.setExpandVertical(true);
		// Scroll so that a control becomes visible when it gains focus.
		_sc.setShowFocusedControl(true);
		_sc.setLayout(new GridLayout(1, true));
		configureScrollBars();
		createDesignArea(_sc, SWT.DOUBLE_BUFFERED);
		// Makes _sc current: its content carries no "activeDesignArea" data, so
		// setCurrentWorkflowEditor falls back to _designArea, which must therefore already exist.
		cacheWorkflowEditor(MAIN_DESIGN_AREA, _sc);
		rememberWorkflowEditorSequence(MAIN_DESIGN_AREA);
		_sc.setContent(_designArea);
		// The preferred size becomes the minimum, so scroll bars appear once the design area
		// outgrows the viewport.
		_sc.setMinSize(_designArea.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		_groupLayout.topControl = _sc;
	}

	/**
	 * Create a TaskEditor for parm task
	 * 
	 * @param task
	 * @param returnToWorkflowEditor
	 * @return WorkflowEditor
	 */
	private WorkflowEditor createTheTaskEditor(Task task,
			WorkflowEditor returnToWorkflowEditor) {
		// The factory may return null; then nothing is configured and openTaskEditor shows nothing
		// new.
		WorkflowEditor newWorkflowEditor = TaskEditorFactory.getInstance()
				.getWorkflowEditor(task, _group, SWT.NONE);

		if (newWorkflowEditor != null) {
			// The editor that was current when this one opened becomes its return target.
			newWorkflowEditor.setReturnToWorkflowEditor(returnToWorkflowEditor);
			Composite content = newWorkflowEditor.getContent();
			content.setLayoutData(getTaskEditorLayoutData());
			configureTheReturnButtons(task, newWorkflowEditor,
					returnToWorkflowEditor);
		}
		return newWorkflowEditor;
	}

	@Override
	public void dispose() {
		unregisterForEvents();
		super.dispose();
	}

	/**
	 * @param taskId
	 * @return WorkflowEditor
	 */
	public WorkflowEditor getWorkflowEditor(String taskId) {
		// Returns null for an id never opened, removed on TASK_DELETED or cleared by a reset.
		return _workflowEditorCache.get(taskId);
	}

	/**
	 * @return {@link #_currentWorkflowEditor}
	 */
	public WorkflowEditor getCurrentWorkflowEditor() {
		return _currentWorkflowEditor;
	}

	/**
	 * @param workflowEditor
	 */
	private void setCurrentWorkflowEditor(WorkflowEditor workflowEditor) {
		_logger
				.debug(
						"setCurrentWorkflowEditor( ) called. Setting current composite to: "
								+ workflowEditor, Trail.DESIGNPANE);
		this._currentWorkflowEditor = workflowEditor;

		Composite content = workflowEditor.getContent();
		// the group uses a StackLayout; show this editor's content on top
		getLayoutForGroup().topControl = content;
		// Editors expose their own design area under this data key; for the main editor the key is
		// unset, so the main area is used.
		DesignArea da = (DesignArea) content
				.getData("activeDesignArea");
		if (da == null) {
			da = _designArea;
		}
		setActiveArea(da);
	}

	public Control getCurrentSelection() {
		return _designArea.getCurrentSelection();
	}

	public DesignArea getDesignArea() {
		return _designArea;
	}

	private GridData getDesignAreaLayoutData() {
		int horizontalAlignment = SWT.FILL;
		int verticalAlignment = SWT.FILL;
		boolean grabExcessHorizontalSpace = true;
		boolean grabExcessVerticalSpace = true;
		GridData gridData = new GridData(horizontalAlignment, verticalAlignment,
				grabExcessHorizontalSpace, grabExcessVerticalSpace);
		return gridData;
	}

	/**
	 * @return Is a label to display at the top of the design panes.
	 */
	private String getGroupLabel() {
		// The label key is "panel.design.label." followed by the platform's XML attribute id,
		// resolved through Messages.
		Workflow wf = ModelFacade.getInstance().getWorkflow();
		Platform platform = wf.getPlatform();
		StringBuffer sb = new StringBuffer("panel.design.label.");
		sb.append(platform.getXMLAttributeId());
		return Messages.getString(sb.toString());
	}

	@Override
	public String getInsertImageKey(TaskControl.Location insertLocation) {
		// Any location other than NORTH, including null, gives the south key.
		return insertLocation == TaskControl.Location.NORTH ? "task.insertPoint.north"
				: "task.insertPoint.south";
	}

	@Override
	public Path getRootPath() {
		return ModelFacade.getInstance().getWorkflow().getRootNode()
				.getDefaultPath();
	}

	@Override
	public Task getRootTask() {
		return ModelFacade.getInstance().getWorkflow().getRootNode().getTask();
	}

	@Override
	public String getTaskConnectorImageKey() {
		return "task.connector.down";
	}

	private Object getTaskEditorLayoutData() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		return gridData;
	}

	private void initialize() {
		_controller = ModelFacade.getInstance();
	}

	/**
	 * Opens, and caches if new, the editor for the given task.
	 * 
	 * @param task
	 */
	public void openTaskEditor(Task task) {
		// Read before switching; it becomes the return target only when a new editor is created,
		// while a cached editor keeps its earlier target.
		WorkflowEditor oldWorkflowEditor = getCurrentWorkflowEditor();

		String taskId = task.getTaskId();
		WorkflowEditor newWorkflowEditor = getWorkflowEditor(taskId);
		if (newWorkflowEditor == null) {
			newWorkflowEditor = createTheTaskEditor(task, oldWorkflowEditor);
		}

		if (newWorkflowEditor != null) {
			makeWorkflowEditorTheTopControl(newWorkflowEditor);
			// Runs before the active area changes below, so it clears the selection of the area
			// being left.
			unassignCurrentSelection();
			// Caching already makes the editor current; the stack push follows, and
			// setCurrentWorkflowEditor is called again before the refresh.
			cacheWorkflowEditor(task.getTaskId(), newWorkflowEditor);
			rememberWorkflowEditorSequence(taskId);
			setCurrentWorkflowEditor(newWorkflowEditor);
			newWorkflowEditor.refresh();
		}
		// Runs even when no editor could be made for the task.
		LibraryPanel.getInstance().refreshComponents(task);
	}

	private void makeWorkflowEditorTheTopControl(WorkflowEditor newWorkflowEditor) {
		getLayoutForGroup().topControl = newWorkflowEditor.getContent();
		// Without the layout pass the StackLayout would keep showing the old top control.
		_group.layout(true);
	}

	private void unassignCurrentSelection() {
		DesignArea currentDesignArea = getActiveDesignArea();
		// Needs an active area, which exists from construction on.
		currentDesignArea.setCurrentTaskControl(null);
		currentDesignArea.setCurrentSelection(null);
	}

	/**
	 * @param task
	 * @param newWorkflowEditor
	 * @param oldWorkflowEditor
	 */
	private void configureTheReturnButtons(Task task,
			WorkflowEditor newWorkflowEditor, WorkflowEditor oldWorkflowEditor) {
		Composite content = newWorkflowEditor.getContent();
		TaskEditorReturnButtonListener taskEditorReturnButtonListener = new TaskEditorReturnButtonListener(
				task, oldWorkflowEditor);
		// The plain return button is used without a null check, so every editor's content must
		// carry it under this key.
		Widget returnButton = (Widget) content
				.getData("taskEditor.button.return");
		configureMouseListenerForReturnButton(returnButton, SWT.Selection,
				taskEditorReturnButtonListener);
		Widget taskControlReturnButton = (Widget) content
				.getData("taskEditor.button.taskcontrol.return");
		if (taskControlReturnButton != null) {
			// Stores the current editor on the button; the CLOSE_TASK_EDITOR case in update reads
			// it back to decide which editor to show.
			taskControlReturnButton.setData(
					"returnToWorkflowEditor",
					getCurrentWorkflowEditor());
			// This button reacts to MouseDown, while the plain return button reacts to Selection.
			configureMouseListenerForReturnButton(taskControlReturnButton,
					SWT.MouseDown, taskEditorReturnButtonListener);
		}
	}

	/**
	 * @param returnButton
	 * @param mouseAction
	 * @param taskEditorReturnButtonListener
	 */
	private void configureMouseListenerForReturnButton(Widget returnButton,
			int mouseAction,
			TaskEditorReturnButtonListener taskEditorReturnButtonListener) {
		returnButton.addListener(mouseAction, taskEditorReturnButtonListener);
		// Records the area active at wiring time in the listener.
		taskEditorReturnButtonListener
				.setReturnToActiveDesignArea(getActiveDesignArea());
	}

	@Override
	public void performActionsAfterDrop(Task task) {
		getCurrentWorkflowEditor().refresh();
		// Scrolls the main area's selection into view after the drop and refresh.
		Control control = _designArea.getCurrentSelection();
		if (control != null) {
			_sc.showControl(control);
		}
		_editLabel = false;
	}

	@Override
	public void performActionsAfterNewWorkflow() {
		_designArea.setActiveArea(true);
		// Leaves only the main editor cached and on the stack, which also makes it current again.
		resetDesignLayers();
		_designArea.reset();
		_designArea.load(ModelFacade.getInstance().getWorkflow().getRootNode());
		// Connectors are set only after load has created the task controls for the new root node.
		updateConnectors();
		getCurrentWorkflowEditor().refresh();	}

	@Override
	public void performActionsAfterTaskCreation(TaskControl taskControl,
			Task task) {
		_logger.debug("Performing actions after task creation.",
				Trail.DESIGNPANE, Trail.DRAGANDDROP);
		// Puts the new task's label straight into edit mode.
		taskControl.editLabel();
		_sc.refresh();
	}

	@Override
	public void performActionsAfterTaskDelete(Task taskBeingDeleted) {
		// The branch editor is disposed before the current editor refreshes, so the refresh no
		// longer reaches it.
		cleanUpAfterBranchTaskDelete(taskBeingDeleted);
		getCurrentWorkflowEditor().refresh();
		refresh();
	}

	/**
	 * Pops the top id from the stack and returns its cached WorkflowEditor.
	 * 
	 * @return The WorkflowEditor cached for the popped id
	 */
	private WorkflowEditor popWorkflowEditor() {
		String compositeId = null;
		// On an empty stack the id stays null and the cache is looked up with a null key.
		if (_designLayerStack.empty() == false) {
			compositeId = _designLayerStack.peek();
			_designLayerStack.pop();
		}
		return _workflowEditorCache.get(compositeId);
	}

	@Override
	public void refresh() {
		// Scrolls first, then re-lays out all descendants with stale sizes dropped.
		scrollToCurrentSelection();
		layout(null, SWT.ALL | SWT.CHANGED);
	}

	private void registerForEvents() {
		ModelFacade.getInstance().addObserver(this);
	}

	private void resetDesignLayers() {
		_designLayerStack.clear();
		_workflowEditorCache.clear();
		cacheWorkflowEditor(MAIN_DESIGN_AREA, _sc);
		rememberWorkflowEditorSequence(MAIN_DESIGN_AREA);
	}

	/**
	 * Scroll to and make the default selected Control visible.
	 */
	private void scrollToCurrentSelection() {
		Control control = _designArea.getCurrentSelection();
		// The selection can point to a disposed control, for example after a delete, so it is
		// skipped then.
		if (control != null && control.isDisposed() == false) {
			_logger.debug("Showing control: " + control, Trail.DESIGNPANE,
					Trail.DRAGANDDROP);
			_sc.showControl(control);
		}
	}

	/**
	 * Set active design area in order to perform certain actions like add
	 * motions across this area
	 * 
	 * @param designArea
	 */
	private void setActiveArea(DesignArea designArea) {
		// Validate.notNull throws IllegalArgumentException for null; the area is stored under the
		// same data key that setCurrentWorkflowEditor reads from editor content.
		Validate.notNull(designArea);
		setData("activeDesignArea", designArea);
		setActiveDesignArea(designArea);
	}

	private void unregisterForEvents() {
		_logger.debug("unregisterForEvents( ) called.", Trail.DESIGNPANE);
		ModelFacade.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observed, Object event) {
		if (observed instanceof ModelFacade) {
			// Events from ModelFacade are assumed to be ControlEvents.
			ControlEvent ce = (ControlEvent) event;

			switch (ce.getType()) {
			case WORKFLOW_CREATED:
				_logger.debug("Design Pane heard WORKFLOW_CREATED.",
						Trail.DESIGNPANE);
				_designArea.initializeForNewWorkflow(ce.getDetail());
				_group.setText(getGroupLabel());
				break;
			case OPEN_TASK_EDITOR:
				_logger.debug("Design Pane heard OPEN_TASK_EDITOR.",
						Trail.DESIGNPANE, Trail.BRANCHES);
				openTaskEditor(ce.getTask());
				break;
			case CLOSE_TASK_EDITOR:
				_logger.debug("Design Pane heard CLOSE_TASK_EDITOR.",
						Trail.DESIGNPANE, Trail.BRANCHES);
				// The source is the control whose "returnToWorkflowEditor" data was set in
				// configureTheReturnButtons.
				Control theControl = (Control) ce.getSource();
				WorkflowEditor oldWorkflowEditor = (WorkflowEditor) theControl
						.getData("returnToWorkflowEditor");
				setCurrentWorkflowEditor(oldWorkflowEditor);
				oldWorkflowEditor.refresh();
				refresh();
				break;
			case TASK_SELECTED:
				break;
			default:
				_logger.debug("Type not recognized.", Trail.DESIGNPANE);
				break;
			}
		}

		// Workflow events carry a WorkflowEvent; only TASK_DELETED is acted on.
		if (observed instanceof Workflow) {
			ModelFacade.getInstance().getWorkflow();
			WorkflowEvent wfEvent = (WorkflowEvent) event;
			Task task = wfEvent.task;
			switch (wfEvent.type) {
			case TASK_DELETED:
				_logger.debug(this + " heard TASK_DELETED", Trail.DELETE);
				// Dropping the cached editor means reopening the task later builds a new one.
				_workflowEditorCache.remove(task.getTaskId());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void updateConnectors() {
		// Show the down connector on every task control except the last.
		Vector<TaskControl> controls = _designArea.getTaskControls(true);
		// With three controls, j = 0 and 1 show the arrow and j = 2 hides it; with none the loop
		// does not run.
		for (int j = 0; j < controls.size(); j++) {
			// Only if j is less than the vector size do we want to show the
			// down arrow...
			boolean bShowDownArrow = j < controls.size() - 1;

			TaskControl control = controls.elementAt(j);
			control.showImage("task.connector.down",
					bShowDownArrow);
		}
	}
}
