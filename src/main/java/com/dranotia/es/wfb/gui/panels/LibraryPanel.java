/*
 * Builds the task library side panel: a group holding an expand bar with one scrollable category
 * item per palette category, each filled with task controls that create that task type on the
 * active design area when double-clicked. The panel observes ModelFacade. A WORKFLOW_CREATED event
 * disposes the bar and rebuilds it from a fresh palette for the new workflow's platform. Opening
 * or closing a task editor re-filters the existing task controls against that editor's task. A
 * control's visibility depends on platform support, on the wrapping form task and on a label
 * exclusion, and hidden controls are also excluded from the grid layout.
 */
package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.WorkflowPalette;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * <p>
 * Provides access to tasks by category, so they can be placed on the main design area.
 * */
public class LibraryPanel extends Composite implements Observer {

	/**
	 * Key handling for the expand bar: Tab and the up and down arrows are allowed to traverse, the
	 * left arrow is blocked, and the right arrow selects and focuses the first task control of the
	 * active design area, doing nothing when that area has no task controls.
	 */
	public class MyTraverseListener implements TraverseListener {

		public void keyTraversed(TraverseEvent e) {
			switch (e.keyCode) {
			case SWT.TAB:
				e.doit = true;
				break;
			case SWT.ARROW_DOWN:
				e.doit = true;
				break;
			case SWT.ARROW_UP:
				e.doit = true;
				break;
			case SWT.ARROW_LEFT:
				e.doit = false;
				break;
			case SWT.ARROW_RIGHT:
				DesignArea active = DesignPanel.getActiveDesignArea();
				Vector<TaskControl> tasks = active.getTaskControls();
				if (!tasks.isEmpty()) {
					TaskControl firstTask = tasks.firstElement();
					active.changeSelectionTo(firstTask);
					firstTask.forceFocus();
				}
				break;
			}
		}

	}

	/**
	 * Assigned in each constructor call, so getInstance returns the most recently constructed
	 * panel, or null before any panel exists.
	 */
	private static LibraryPanel _instance;

	/**
	 * Refers to the shared application controller.
	 * */
	private ModelFacade _controller;

	/**
	 * Set to the "prompts" item when the items are built and replaced on every expansion; the
	 * expand and resize listeners dereference it, so they rely on that category existing.
	 */
	private ExpandItem _currentlyExpandedItem;

	/**
	 * Child of _group; disposed and replaced on every createExpandBar call.
	 */
	private ExpandBar _expandBar;

	private Group _group;

	/**
	 * Handles output of logging.
	 * */
	private WBLogger _logger = WBLogger.getInstance(LibraryPanel.class);

	/**
	 * Each category's scroll pane registers a resize listener on this parent, so resizing the
	 * window refits every category.
	 */
	private Composite _mainWindow;

	private Workflow _workflow;

	/**
	 * Built from the current workflow's platform; it supplies the group label, the category ids
	 * and each category's tasks.
	 */
	private WorkflowPalette _workflowPalette;

	/**
	 * Order matters: the palette must exist before the group, which takes its label from it, and
	 * the group must exist before the bar, which is created inside it.
	 */
	public LibraryPanel(Composite mainWindow, int style) {
		super(mainWindow, style);
		_mainWindow = mainWindow;
		_workflowPalette = new WorkflowPalette(ModelFacade.getInstance().getWorkflow().getPlatform());
		setLayout(new FillLayout(SWT.VERTICAL));
		createLibraryPaneGroup();
		createExpandBar();
		setupEventHandling();
		setInstance(this);
	}

	private void setInstance(LibraryPanel panel) {
		_instance = panel;
	}

	private void createExpandBar() {
		createExpandBar(null);
	}

	/**
	 * Creates one TaskControl for each task that lacks the IS_SUB_TASK attribute. The task is
	 * stored under "taskDescription", which filterLibraryTask reads back on every later refresh.
	 */
	private void addComponentsToComposite(Composite internalComponent, Iterator<Task> components, Task contextTask) {
		while (components.hasNext()) {
			final Task task = components.next();
			if (!task.hasAttribute(Task.Attributes.IS_SUB_TASK)) {
				TaskControl taskControl = new TaskControl(internalComponent, GuiConstants.WFB_STYLE_DISPLAY_DESCRIPTION, task, "component", GuiConstants.ACTION_CREATE_TASK);

				taskControl.setData("taskDescription", task);
				taskControl.setBackground(GuiConstants.COLOR_COMPONENT_AREA);
				taskControl.getActiveRegion().addMouseListener(new MouseAdapter() {
					public void mouseDoubleClick(MouseEvent e) {
						// The design area is looked up at click time, so the new task lands on
						// whichever area is active then; a WorkflowException is only printed.
						DesignArea canvas = DesignPanel.getActiveDesignArea();
						_logger.debug("Task Library heard double-click and will be adding a " + task.getTaskType()
								+ " to " + canvas, Trail.LIBRARYPANE, Trail.DESIGNPANE);
						try {
							canvas.createTask(task.getTaskType());
						} catch (WorkflowException e1) {
							e1.printStackTrace();
						}
					}
				});

				// Must be set before filterLibraryTask, which casts the layout data to GridData
				// and toggles its exclude flag.
				GridData taskGridData = new GridData(120, SWT.DEFAULT);
				taskGridData.verticalAlignment = SWT.TOP;
				taskControl.setLayoutData(taskGridData);
				filterLibraryTask(taskControl, contextTask);
			}
		}
	}

	/**
	 * Builds scroll pane, content pane and task controls for one category and wraps them in an
	 * expand item. Every call also adds its own expand, resize and collapse listeners to the
	 * shared bar, so each category's copy runs on every such event.
	 */
	private ExpandItem addExpandItem(final String categoryId, Iterator<Task> components, Task contextTask, Image image) {
		final ScrolledComposite scrollPane = new ScrolledComposite(_expandBar, SWT.V_SCROLL);

		/*
		 * ... ensuring the task items are internal to the scrollable contentPane.
		 */
		final Composite componentPane = new Composite(scrollPane, SWT.NONE);

		componentPane.setLayoutData(getComponentContainerLayoutData());
		addComponentsToComposite(componentPane, components, contextTask);
		componentPane.setBackground(GuiConstants.COLOR_COMPONENT_AREA);
		// The grid lays the task controls out two per row with a 5-pixel margin.
		componentPane.setLayout(getComponentContainerLayout());
		scrollPane.setContent(componentPane);
		scrollPane.setExpandHorizontal(true);
		scrollPane.setExpandVertical(true);

		// A new listener is added on the main window for every category each time the bar is
		// rebuilt; it is removed when the old bar (and so its scroll pane) is disposed.
		final ControlAdapter resizeListener = new ControlAdapter() {
			public void controlResized(org.eclipse.swt.events.ControlEvent e) {
				adjustSize(scrollPane, componentPane);
			}
		};
		_mainWindow.addControlListener(resizeListener);
		scrollPane.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_mainWindow.removeControlListener(resizeListener);
			}
		});
		// One arrow click scrolls 75 pixels, one page click 150.
		ScrollBar vBar = scrollPane.getVerticalBar();
		vBar.setIncrement(75);
		vBar.setPageIncrement(150);

		final ExpandItem expandItem = createAndConfigureExpandItem(categoryId, scrollPane, componentPane);

		// Gives the currently expanded item the height left over by the item headers.
		Listener listener = new Listener() {
			// Deferred with asyncExec so that sizes are read after the bar has finished handling
			// the expand, collapse or resize. Trace with 4 items, spacing 4, all header heights 24
			// and client height 600: 600 - 5*4 = 580, minus three headers in the loop gives 508,
			// minus the current item's header gives 484 for the expanded item.
			public void handleEvent(Event event) {
				Display.getCurrent().asyncExec(new Runnable() {
					public void run() {
						ExpandItem[] expandedItems = _expandBar.getItems();
						Rectangle rect = _expandBar.getClientArea();
						int spacing = _expandBar.getSpacing();
						rect.height -= (expandedItems.length + 1) * spacing;
						for (int i = 0; i < expandedItems.length - 1; i++) {
							int headerHeight = expandedItems[i].getHeaderHeight();
							int heightHint = expandedItems[i].getControl().getSize().y;
							rect.height -= headerHeight;
							ScrolledComposite scrollComposite = (ScrolledComposite) expandedItems[i].getControl();
							scrollComposite.setMinSize(componentPane.computeSize(rect.width, heightHint));
						}
						ExpandItem item = _currentlyExpandedItem;
						rect.height -= item.getHeaderHeight();
						item.setHeight(rect.height);
						ScrolledComposite scrollC = (ScrolledComposite) item.getControl();
						Control c = scrollC.getContent();
						Point preferredSize = c.computeSize(rect.width, SWT.DEFAULT);
						scrollC.setMinSize(preferredSize);
					}
				});
			}
		};

		// Collapses the item recorded as expanded and records the event's item in its place.
		_expandBar.addExpandListener(new ExpandListener() {
			public void itemCollapsed(ExpandEvent e) {
			}

			public void itemExpanded(ExpandEvent e) {
				_currentlyExpandedItem.setExpanded(false);
				_currentlyExpandedItem = (ExpandItem) e.item;
			}
		});
		_expandBar.addListener(SWT.Resize, listener);
		_expandBar.addListener(SWT.Expand, listener);

		_expandBar.addListener(SWT.Collapse, listener);

		// Escape, Return, Tab and page traversals are allowed; other traversals keep their default
		// doit value.
		expandItem.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
				case SWT.TRAVERSE_PAGE_NEXT:
					event.doit = true;
					break;
				}
			}
		});

		// Keyboard focus opens the item and losing focus closes it again.
		expandItem.addListener(SWT.FocusIn, new Listener() {

			@Override
			public void handleEvent(Event event) {
				expandItem.setExpanded(true);
			}
		});

		expandItem.addListener(SWT.FocusOut, new Listener() {

			@Override
			public void handleEvent(Event event) {
				expandItem.setExpanded(false);
			}
		});

		return expandItem;
	}

	/**
	 * Recomputes the scroll pane's minimum size from the content's preferred size at the pane's
	 * current client width and height, then lays the content out again.
	 */
	private void adjustSize(ScrolledComposite scrollPane, Composite componentPane) {
		_logger.debug("adjustSize() top", Trail.PANELS);
		Rectangle r = scrollPane.getClientArea();
		scrollPane.setMinSize(componentPane.computeSize(r.width, r.height));
		_logger.debug("client area width='" + r.width + "' height='" + r.height, Trail.PANELS);
		componentPane.layout();
		_logger.debug("adjustSize() bottom", Trail.PANELS);
	}

	private void configureExpandBar() {
		_expandBar.setFont(GuiConstants.APPLICATION_FONT);
		_expandBar.addTraverseListener(new MyTraverseListener());
		_expandBar.setForeground(GuiConstants.COLOR_TEXT);
		_expandBar.setBackground(GuiConstants.COLOR_LIBRARY_EXPAND_BAR);
		// Starts at its preferred size; the group's FillLayout resizes it on the next layout.
		_expandBar.setSize(_expandBar.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private ExpandItem createAndConfigureExpandItem(String categoryId, final ScrolledComposite scrollPane,
			Composite componentPane) {
		// Inserting at index 0 puts each new item on top, so the bar shows categories in the
		// reverse of the order they are created.
		ExpandItem expandItem = new ExpandItem(_expandBar, SWT.NONE, 0);
		// The label comes from the message key "category.<id>.label", for example
		// "category.prompts.label".
		expandItem.setText(Messages.getString("category." + categoryId + ".label"));
		// The initial height is the content's unconstrained preferred height; the resize and
		// expand listener later sets the expanded item's height to fill the remaining space.
		expandItem.setHeight(componentPane.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		expandItem.setControl(scrollPane);
		expandItem.setData("categoryId", categoryId);

		expandItem.addListener(SWT.KeyUp, new Listener() {
			public void handleEvent(Event event) {
				_logger.debug("ExpandItem " + expandItem.getText() + " heard key!", Trail.PANELS);
			}

		});
		return expandItem;
	}

	/**
	 * Disposing the old bar also disposes its scroll panes, whose dispose listeners remove their
	 * resize listeners from the main window. A null contextTask disables the form-wrapper filter.
	 */
	public void createExpandBar(Task contextTask) {
		/*
		 * Start fresh.
		 */
		if (_expandBar != null) {
			_expandBar.dispose();
		}
		_workflowPalette = new WorkflowPalette(ModelFacade.getInstance().getWorkflow().getPlatform());
		_expandBar = new ExpandBar(_group, SWT.NONE);
		configureExpandBar();
		createExpandItems(contextTask);
		// Flushes cached sizes of all descendants so the new bar and its items are laid out from
		// scratch.
		layout(null, SWT.CHANGED | SWT.ALL);
	}

	private void createExpandItems(Task contextTask) {
		// Orders ids by their position in the fixed string, with the higher position first:
		// confirmations (31), indexFiles (20), scanActions (8), prompts (0). Ids not in the string
		// give -1 and come after these. It never returns 0, not even for equal ids.
		Iterator<String> categoryIdIterator = _workflowPalette.getCategoryIds(new Comparator<String>() {
			@Override
			public int compare(String categoryName1, String categoryName2) {
				int index1 = "prompts,scanActions,indexFiles,confirmations".indexOf(categoryName1);
				int index2 = "prompts,scanActions,indexFiles,confirmations".indexOf(categoryName2);
				return index1 > index2 ? -1 : 1;
			}
		});

		while (categoryIdIterator.hasNext()) {
			String categoryId = categoryIdIterator.next();
			Iterator<Task> components = _workflowPalette.getComponents(categoryId);
			_logger.debug("PalettePanel looking for image: category." + categoryId, Trail.PANELS);
			ExpandItem item = addExpandItem(categoryId, components, contextTask, null);
			// The "prompts" category, matched ignoring case, starts open and becomes the tracked
			// expanded item.
			if (categoryId.equalsIgnoreCase("prompts")) {
				item.setExpanded(true);
				_currentlyExpandedItem = item;
			}
		}
	}

	private void createLibraryPaneGroup() {
		_group = new Group(this, SWT.SHADOW_ETCHED_IN);
		_group.setText(_workflowPalette.getLabel());

		_group.setLayout(new FillLayout());
		_group.setFont(GuiConstants.APPLICATION_FONT);
	}

	/**
	 * Reads the task back from the control's data, decides whether to show it, and applies the
	 * result twice: setVisible hides the control, and exclude stops the grid from reserving a cell
	 * for it.
	 */
	private void filterLibraryTask(TaskControl taskControl, Task contextTask) {
		Workflow workflow = ModelFacade.getInstance().getWorkflow();
		Task task = (Task) taskControl.getData("taskDescription");
		Platform platform = workflow.getPlatform();
		boolean showTask = shouldShowThisTask(taskControl, task, platform, contextTask);
		_logger.debug(
				"Platform '" + platform + "' detected. Exclude task control?: '" + taskControl.getLabel() + "': "
						+ !showTask, Trail.PANELS, Trail.LIBRARYPANE);
		taskControl.setVisible(showTask);

		GridData taskGridData = (GridData) taskControl.getLayoutData();
		taskGridData.exclude = !showTask;
		taskControl.setLayoutData(taskGridData);
		return;
	}

	private Layout getComponentContainerLayout() {
		GridLayout componentLayout = new GridLayout(2, false);
		componentLayout.marginHeight = 5;
		componentLayout.marginWidth = 5;
		return componentLayout;
	}

	private Object getComponentContainerLayoutData() {
		Object componentLayoutData;
		GridData componentGridData = new GridData();
		componentGridData.grabExcessHorizontalSpace = true;
		componentGridData.horizontalAlignment = SWT.CENTER;
		componentLayoutData = componentGridData;
		return componentLayoutData;
	}

	public ExpandBar getExpandBar() {
		return _expandBar;
	}

	/**
	 * Reports the current client-area width of the bar, not a computed minimum.
	 */
	public int getMinWidth() {
		return _expandBar.getClientArea().width;
	}

	/*
	 * Tasks, because of their attributes, could come and go from the library depending on
	 * the context in which they find themselves.
	 */
	public void refreshComponents(Task contextTask) {
		ExpandItem[] expandItems = _expandBar.getItems();
		for (int i = 0; i < expandItems.length; i++) {
			ExpandItem expandItem = expandItems[i];
			ScrolledComposite sc = (ScrolledComposite) expandItem.getControl();
			Control[] children = sc.getChildren();
			for (int j = 0; j < children.length; j++) {
				Composite taskControlContainer = (Composite) children[j];
				Control[] taskControls = taskControlContainer.getChildren();
				TaskControl taskControl = null;
				for (int k = 0; k < taskControls.length; k++) {
					taskControl = (TaskControl) taskControls[k];
					filterLibraryTask(taskControl, contextTask);
				}
				Point size = taskControlContainer.getSize();
				// The one-pixel width change forces a real resize, so the grid recomputes its
				// cells with the new exclusions before the relayout.
				taskControlContainer.setSize(size.x + 1, size.y);
				taskControlContainer.update();
				taskControlContainer.layout(true);
				sc.update();
				sc.layout(true);
			}
		}
	}

	private void registerForEvents() {
		_controller = ModelFacade.getInstance();
		_controller.addObserver(this);
	}

	private void setupEventHandling() {
		registerForEvents();
		// Removing the observer on disposal stops update calls from reaching a disposed panel.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				_logger.debug("heard Dispose event.", Trail.DISPOSAL);
				unregisterForEvents();
			}
		});

	}

	/**
	 * A task is shown if it supports the platform, fits the wrapping form task (if any)
	 * and is not one of the hidden scan tasks.
	 * */
	private boolean shouldShowThisTask(TaskControl taskControl, Task task, Platform currentPlatform, Task contextTask) {
		boolean showIt = task.supportsPlatform(currentPlatform);
		// Example: if contextTask is a FORM task of type "X", a task stays visible only when its
		// supported wrapper names include "X"; for non-form or null context tasks only platform
		// support decides.
		if (showIt && contextTask != null
				&& contextTask.getTaskClassification() == Task.TaskClassification.FORM) {
			Set<String> supportedWrapperTaskNames = task
					.getSupportedWrapperTaskNames();
			showIt = supportedWrapperTaskNames
					.contains(contextTask.getTaskType());
		}
		// Any task whose label text contains one of these four phrases is hidden, whatever the
		// platform or context.
		if (showIt
				&& (taskControl.getLabel().getText()
						.contains("Scan to Perceptive Content")
						|| taskControl.getLabel().getText()
								.contains("Scan to LDIC")
						|| taskControl.getLabel().getText()
								.contains("Scan to ReadSoft Online")
						|| taskControl.getLabel().getText()
								.contains("Scan to LDD"))) {
			showIt = false;
		}
		return showIt;
	}

	public String toString() {
		return "Library Pane";
	}

	/**
	 * Unsubscribe from events to avoid memory leaks and stupid behavior when a panel is
	 * disposed.
	 * */
	private void unregisterForEvents() {
		_logger.debug("unregistering for events.", Trail.DISPOSAL);
		_controller.deleteObserver(this);
	}

	/**
	 * Only notifications from ModelFacade are handled, and their payload is cast to ControlEvent.
	 * A new workflow rebuilds the bar without a context task and relabels the group from the new
	 * palette. Opening or closing a task editor re-filters the existing controls against the
	 * event's task, and other event types are ignored.
	 */
	public void update(Observable observed, Object event) {
		if (observed instanceof ModelFacade) {
			ControlEvent ev = (ControlEvent) event;
			switch (ev.getType()) {
			case WORKFLOW_CREATED:
				_logger.debug("Library Pane heard WORKFLOW_CREATED.", Trail.LIBRARYPANE);
				createExpandBar();
				_group.setText(_workflowPalette.getLabel());
				break;
			case OPEN_TASK_EDITOR:
				refreshComponents(ev.getTask());
				break;
			case CLOSE_TASK_EDITOR:
				refreshComponents(ev.getTask());
				break;
			}
		}
	}

	public static LibraryPanel getInstance() {
		return _instance;
	}

}
