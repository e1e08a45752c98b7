package com.dranotia.es.wfb.gui.tasks.editors.branches;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.WorkflowEditor;
import com.dranotia.es.wfb.gui.events.ActivationEvent;
import com.dranotia.es.wfb.gui.events.ActivationListener;
import com.dranotia.es.wfb.gui.events.BranchEvent;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.events.DeactivationEvent;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.panels.DesignArea;
import com.dranotia.es.wfb.gui.panels.PropertiesPanel;
import com.dranotia.es.wfb.gui.properties.HoverReturnDropTargetListener;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.navigation.NavigatorConfigurationException;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.TaskEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A {@link Composite} which contains the graphics and other controls to enable
 * the manipulation of branches within a {@link Task}.
 *
 */
public class BranchTaskEditor extends Composite
			   implements Observer, 
			   		      Listener, 
					      ActivationListener,
					      WorkflowEditor {


	public enum LayoutChange{
		ADDING_BRANCH(1), DELETING_BRANCH(-1), NONE(0);
		int _value;
		
		LayoutChange(int value){
			_value = value;
		}
		public int getValue(){
			return _value;
		}
	}
	
	// The number of columns needed in the branch task editor.
	private static final int NO_COLUMNS_BRANCH_TASK_EDITOR = 2;

	private static final int CONNECTOR_MIN_NUMBER_OF_BRANCHES = 2;
	
	private static final int NO_COLUMNS_HEADER = 2;
	
	/**
	 * Is this task editor the active task?
	 */
	private boolean _active;
	
	/**
	 * The currently active branch in this task.
	 */
	private BranchControl _activeBranch;

	/**
	 * The add branch button used to create a new branch in this task.
	 */
	private ToolItem _addBranchButton;
	
	private boolean _autoActivate = true;
	
	/**
	 * Branch controls, indexed by the path each one represents.
	 */
	private HashMap<Path, BranchControl> _branchControlsByPath = new HashMap<Path, BranchControl>();
	
	/**
	 * Collection of controls which represent each branch
	 */
	private ArrayList<Connection> _branches = new ArrayList<Connection>();
	
	/**
	 * The composite which holds each branch control or Connections object.
	 */
	private Composite _branchesComposite;

	/**
	 * The task which creates this collection of branches.
	 */
	private Task _branchTask;

	/**
	 * This {@link TaskControl} represents the task for which the branches are
	 * being edited, that is, focused on.
	 */
	private TaskControl _branchTaskControl;

	/**
	 * The label in the header showing the name of the branch task.
	 */
	private Label _branchTaskLabel;
	
	/**
	 * Contains the lines which connect all the branches with a single line.
	 */
	private Connector _connector;

	/**
	 * Logger object for this class.
	 */
	private WBLogger _logger = WBLogger.getInstance(BranchTaskEditor.class);
	
	/**
	 * The task control for a task whose branches are being edited.
	 */
	private TaskControl taskControl;
	
	/**
	 * A scrolled composite to hold the branches. 
	 */
	private ScrolledComposite _sc;

	/**
	 * The toolbar whose button's allow branch manipulation.
	 */
	private ToolBar _toolbar;

	private Canvas _returnButtonOnTaskControl;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            Parent of this control.
	 * @param style
	 *            Style bits; not used, the editor is always created with
	 *            SWT.NONE.
	 * 
	 * @param branchTask
	 *            The Task being edited.
	 */
	public BranchTaskEditor(Composite parent, int style, Task branchTask) {
		super(parent, SWT.NONE);
		
		// Layout stays deferred while the children are created and is released only at the end of
		// the constructor, so no layout runs with a partly built editor.
		setLayoutDeferred(true);
		// Set up the internal task.
		setBranchTask(branchTask);

		// set up the visual control
		configureColors();
		// Creation order follows the grid: the header comes first, then the scrolled composite,
		// whose branches composite must exist before the branch task control and the connector are
		// placed in it.
		configureLayout();
		createHeader();
		createScrolledComposite();
		createBranchTaskControl();
		createConnector();

		// Observers are registered before initialize(), because when a new task gets its starting
		// branches the controls are only made from the BRANCH_CREATED events this registers for.
		registerForEvents();
		setLabels();
		initialize();
		selectBranchTask();
		setLayoutDeferred(false);
	}

	private void createScrolledComposite() {
		_sc = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
		_sc.setExpandHorizontal(true);
		_sc.setExpandVertical(true);
		_sc.setShowFocusedControl(true);
		_sc.setLayoutData(getLayoutDataForScrolledComposite());
		_sc.setAlwaysShowScrollBars(true);
		_sc.setLayout(new GridLayout(1, true));
		configureScrollBars();
		
		createBranchesComposite();

		// this necessary to keep the scrollbars displaying
		//
		_sc.setContent(_branchesComposite);
		// The minimum size is set from the content's preferred size so the scrolled composite
		// scrolls, rather than shrinking the content, once the view is smaller.
		_sc.setMinSize(_branchesComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Sets the scroll increments of both scroll bars.
	 */
	private void configureScrollBars() {
		ScrollBar verticalBar = _sc.getVerticalBar();
		// Both bars step 150 per line and 300 per page.
		verticalBar.setIncrement(150);
		verticalBar.setPageIncrement(300);
		ScrollBar horizontalBar = _sc.getHorizontalBar();
		horizontalBar.setIncrement(150);
		horizontalBar.setPageIncrement(300);
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranotia.es.wfb.gui.WorkflowEditor#getContent()
	 */
	public Composite getContent() {
		return this;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dranotia.es.wfb.gui.WorkflowEditor#getActiveDesignArea()
	 */	
	public DesignArea getActiveDesignArea() {
		// Throws NullPointerException while no branch has been activated.
		return _activeBranch.getDesignArea();
	}

	private void addBranchControlToCollections(Path path, BranchControl branchControl){
		_branches.add(branchControl);
		_branchControlsByPath.put(path, branchControl);
	}
	
	/**
	 * Creates a new branch in the model and validates the branch task's node.
	 */
	private void addBranchToModel() {
		try {
			ModelFacade.getInstance().createABranch(getBranchTask());
			ModelFacade.getInstance().validate(_branchTask.getTaskNode());
		} catch (NavigatorConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called before a control is added or after the decision to remove one, so both layout values
	 * use the branch count the grid will have once the change is complete.
	 */
	private void changeLayout(LayoutChange layoutChange) {
		_branchesComposite.setLayout(getBranchesCompositeLayout(layoutChange));
		_branchTaskControl.setLayoutData(getLayoutDataForBranchTask(layoutChange));
	}

	/**
	 * Hook for configuring the colors used by this control; currently none are set.
	 */
	private void configureColors() {
	}

	/**
	 * Configures the layout used by this control.
	 */
	private void configureLayout() {
		GridLayout layout = new GridLayout(NO_COLUMNS_BRANCH_TASK_EDITOR, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		setLayout(layout);
	}

	/**
	 * Creates the Add Branch button and adds it to the given tool bar.
	 * 
	 * @param parent
	 *            Parent of the button.
	 */
	private void createAddBranchButton(ToolBar parent) {
		// Create the add branch button.
		_addBranchButton = new ToolItem(parent, SWT.PUSH);
		_addBranchButton.setData("id", "branchTaskEditor.button.addBranch");
		_addBranchButton.setToolTipText(Messages.getString("branch.editor.addBranch.label"));
		_addBranchButton.setImage(ImageStore.getInstance().getImage("image.branch.add"));
		_addBranchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// add a new branch to the model.
				addBranchToModel();
			}
		});
	}

	/**
	 * Creates the {@link Composite} inside the scrolled composite which holds
	 * each branch control and the connector.
	 */
	private void createBranchesComposite() {
		_branchesComposite = new BranchesComposite(_sc, SWT.NONE);
		_branchesComposite.setLayout(getBranchesCompositeLayout());
		_branchesComposite.setLayoutData(getLayoutDataForBranchesComposite());
	}

	/**
	 * Creates the control for the branch task and selects it.
	 */
	private void createBranchTaskControl() {
		_branchTaskControl = createBranchTaskControl(getBranchTask());
		selectBranchTask();
	}

	/**
	 * Creates and returns a configured {@link TaskControl} object for the given {@link Task}
	 * 
	 * @param task the TaskModel object displayed by the TaskControl
	 * 
	 * @return a newly generated {@link TaskControl}
	 */
	public TaskControl createBranchTaskControl(Task task) {
		_logger.debug(this + " creating task control for: "
				+ task.getUserLabel(), Trail.DESIGNPANE, Trail.DRAGANDDROP);
		// The task control lives in the branches composite, so it shares that grid with the branch
		// controls and the connector.
		_branchTaskControl = new TaskControl(_branchesComposite, GuiConstants.WFB_STYLE_DISPLAY_STATE | GuiConstants.WFB_STYLE_EDITABLE | GuiConstants.WFB_STYLE_DRAG_DISABLED,
				task, "task", GuiConstants.ACTION_MOVE_TASK);
		setImagesForTaskControl(_branchTaskControl);
		_branchTaskControl.setLayoutData(getLayoutDataForBranchTask());
		_branchTaskControl.setTaskId(task.getTaskId());
		_branchTaskControl.setSelectable(true);
		_branchTaskControl.addListener(SWT.MouseDown, this);
		_branchTaskControl.getMainCanvas().addListener(SWT.MouseDown, this);
		_branchTaskControl.getMainCanvas().addListener(SWT.MouseDoubleClick, this);
		_branchTaskControl.setLabel(task.getUserLabel());
		// key presses on the branch task control are ignored
		_branchTaskControl.addListener(SWT.KeyDown, new Listener(){
			public void handleEvent(Event e){
			}
		});
		_branchTaskControl.setSize(_branchTaskControl.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		createReturnButtonForBranchTask();
		return _branchTaskControl;
	}
	
	/**
	 * Creates the label showing the name of the branch task.
	 * 
	 * @param parent
	 *            Parent of the label.
	 */
	private void createBranchTaskLabel(Composite parent) {
		_branchTaskLabel = new Label(parent, SWT.NONE);
		_branchTaskLabel.setAlignment(SWT.LEFT);
		_branchTaskLabel.setForeground(GuiConstants.COLOR_TEXT);
		_branchTaskLabel.setText(getBranchTask().getUserLabel());		
		_branchTaskLabel.setFont(GuiConstants.APPLICATION_BRANCH_TITLE);
		_branchTaskLabel.setLayoutData(getLayoutDataForBranchTaskLabel());
	}

	/**
	 * Creates the toolbar for this control.
	 * 
	 * @param parent
	 *            the toolbar's parent.
	 */
	private void createToolBar(Composite parent) {
		// Create the toolbar.
		_toolbar = new ToolBar(parent, SWT.HORIZONTAL);
		GridData gridData = getLayoutDataForButtonComposite();
		_toolbar.setLayoutData(gridData);
		_toolbar.setLayout(new FillLayout());
		createAddBranchButton(_toolbar);
		createReturnButtonForHeader(_toolbar);
	}

	/**
	 * @return the layout data for the toolbar, spanning the whole header
	 */
	private GridData getLayoutDataForButtonComposite() {
		GridData gridData = new GridData();
		gridData.horizontalSpan = NO_COLUMNS_HEADER;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		return gridData;
	}

	/**
	 * Generates the Connector object for this control which connects all the {@link BranchControl}s.
	 */
	private void createConnector() {
		_connector = new Connector(_branchesComposite, SWT.NONE, _branches);
		_connector.setLayoutData(getLayoutDataForConnector());
	}

	private void createReturnButtonForBranchTask() {
		//Load image once
		_returnButtonOnTaskControl = new Canvas(_branchTaskControl, SWT.TRANSPARENT | SWT.DOUBLE_BUFFERED);
		_returnButtonOnTaskControl.setLayout(new FillLayout());
		final Image taskActionImage = ImageStore.getInstance().getImage("taskControl.close.editor");
		_returnButtonOnTaskControl.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent event){
				GC gc = event.gc;
				gc.drawImage(taskActionImage, 0, 0);
			}
		});
		// Stored as widget data under this key so the button can be found through the editor.
		setData("taskEditor.button.taskcontrol.return", _returnButtonOnTaskControl);
		_branchTaskControl.setTaskEditorControl(_returnButtonOnTaskControl);
	}

	private void createReturnButtonForHeader(ToolBar parent) {
		// Create the return button.
		ToolItem _titleBarReturnButton = new ToolItem(parent, SWT.PUSH);
		_titleBarReturnButton.setData("id", "taskEditor.button.return");
		_titleBarReturnButton.setToolTipText(Messages.getString("branch.editor.return.label"));
		_titleBarReturnButton.setImage(ImageStore.getInstance().getImage("image.branch.return"));
		_titleBarReturnButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ModelFacade.getInstance().broadcastEvent(new ControlEvent(
							ControlEvent.Type.CLOSE_TASK_EDITOR, _toolbar));
			}
		});
		setData("taskEditor.button.return", _titleBarReturnButton);
	}

	/**
	 * Creates a {@link BranchControl} representing the given branch and sets up
	 * the parent/child relationships and appearance of both this branch and any
	 * other {@link BranchControl}s which are impacted.
	 * 
	 * @param path
	 *            Model object for the {@link BranchControl} which will
	 *            represent it.
	 * @return the newly created {@link BranchControl}
	 */
	private BranchControl createTheBranchControl(final Path path) {
		// Create the branch control which will represent the branch in the
		// model.

		changeLayout(LayoutChange.ADDING_BRANCH);

		BranchControl branchControl = new BranchControl(_branchesComposite,
				4, getBranchTask(), path);

		addBranchControlToCollections(path, branchControl);

		// layout the branch
		branchControl.setLayoutData(getLayoutDataForBranchControl());
		branchControl.addActivationListener(this);

		return branchControl;
	}

	/**
	 * Generate the header area of this control.
	 */
	private void createHeader() {
		Composite header = new Composite(this, SWT.NONE) {
			@Override
			public void setBackground(Color color) {
				// Passing the colour on to every child keeps the toolbar and label matching the
				// header background.
				super.setBackground(color);
				for (Control control : getChildren()) {
					control.setBackground(color);
				}
			}
		};
		header.setLayout(new GridLayout(NO_COLUMNS_HEADER, true));
		header.setLayoutData(getLayoutDataForHeader());


		createToolBar(header);

		createBranchTaskLabel(header);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranotia.es.wfb.gui.events.ActivationListener#doOnActivationEvent(
	 * com.dranotia.es.wfb.gui.events.ActivationEvent)
	 */
	public void doOnActivationEvent(ActivationEvent event) {
		// The source of an activation event is always taken to be a BranchControl, which is what
		// this editor registers itself on.
		BranchControl newlyActivatedBranchControl = (BranchControl) event.getSource();
		BranchControl branchControlActiveBeforeChange = getActiveBranch();
		// Activating the branch that is already active does nothing, which avoids the costly
		// refresh.
		if (! newlyActivatedBranchControl.equals(branchControlActiveBeforeChange)){
			if (branchControlActiveBeforeChange != null){
				branchControlActiveBeforeChange.setActiveBranch(false);
			}
			setActiveBranch(newlyActivatedBranchControl);
			// This calls the expensive code which determines the sizing for all the various controls that make up this
			// task editor.
			refresh();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dranotia.es.wfb.gui.events.ActivationListener#doOnDeactivationEvent(
	 * com.dranotia.es.wfb.gui.events.DeactivationEvent)
	 */
	public void doOnDeactivationEvent(DeactivationEvent event) {
	}

	/**
	 * Returns the currently selected({@link BranchControl})
	 * 
	 * @return the {@link BranchControl} which represents the currently active branch in the model.
	 */
	public BranchControl getActiveBranch() {
		return _activeBranch;
	}

	/**
	 * Makes the given branch the active one, remembers its design area and
	 * scrolls it into view.
	 * 
	 * @param branchToActivate
	 *            the branch to activate; if null only the scrolling is done
	 */
	public void setActiveBranch(BranchControl branchToActivate) {
		if (branchToActivate != null) {
			// The field is set first, so the branch fetched next is the one being activated; it is
			// deactivated and then activated again.
			_activeBranch = branchToActivate;
			BranchControl currentlyActiveBranch = getActiveBranch();
			if (currentlyActiveBranch != null) {
				currentlyActiveBranch.setActiveBranch(false);
			}
			// The design area is stored as widget data under "activeDesignArea" so it can be read
			// from this editor.
			branchToActivate.setActive(true);
			DesignArea designArea = branchToActivate.getDesignArea();
			rememberActiveDesignArea(designArea);
		}
		scrollToActiveBranch();
	}

	/**
	 * Gets the number of branches being controlled.
	 * 
	 * @return The number of controlled branches.
	 */
	private int getBranchCount() {
		// The count comes from the model's paths, not from the controls, so it may be ahead of the
		// controls while creation events are still being handled.
		Collection<Path> allPaths = getBranchTask().getTaskNode().getAllPaths();
		return allPaths.size();
	}

	/**
	 * Has no effect; the number of branches is taken from the model.
	 * 
	 * @param branchCount
	 *            ignored.
	 */
	public void setBranchCount(int branchCount) {
	}
	
	private Layout getBranchesCompositeLayout() {
		return getBranchesCompositeLayout(LayoutChange.NONE);
	}

	/**
	 * Get the GridLayout to lay out the {@link BranchesComposite}
	 * 
	 * @return a layout with one column per branch, at least two
	 */
	private Layout getBranchesCompositeLayout(LayoutChange change) {
		// Column count is the branch count plus the pending change, never below two, e.g. 1 branch
		// being added gives max(1+1, 2) = 2 columns, 3 branches with one being deleted gives
		// max(3-1, 2) = 2.
		GridLayout layout = new GridLayout(Math.max(_branches.size() + change.getValue(), CONNECTOR_MIN_NUMBER_OF_BRANCHES) , true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		return layout;
	}

	/**
	 * Gets the Task being edited.
	 */
	public Task getBranchTask() {
		return _branchTask;
	}

	/**
	 * Sets the Task whose branches are being edited.
	 */
	public void setBranchTask(Task branchTask) {
		_branchTask = branchTask;
	}

	/**
	 * Get the button with this <code>buttonId</code> This call is limited in
	 * scope to the children of this control. If the button is not immediate
	 * child or even a child descendant, it will not be found, even if, when
	 * searching a higher level, it may be located.
	 * 
	 * @param buttonId
	 *            Id of the button sought.
	 * @return The button whose data("id") matches the <code>buttonId</code>
	 */
	public Button getButton(String buttonId) {
		// Only direct children are searched, and only Buttons match; ToolItems such as the add and
		// return buttons never match, so for them this returns null.
		Control controls[] = this.getChildren();
		for (Control child : controls) {
			if (child instanceof Button) {
				String id = (String) child.getData("id");
				if ((id != null) && id.equals(buttonId)) {
					return (Button) child;
				}
			}
		}
		return null;
	}

	/**
	 * Builds and returns the layout data for a {@link BranchControl}.
	 * 
	 * @return the layout data for the branch control
	 */
	private Object getLayoutDataForBranchControl() {
		// The bounds are read and then ignored; the result depends on no part of them.
		_branchTaskControl.getBounds();
		GridData gridData = new GridData(SWT.DEFAULT, SWT.DEFAULT);

		gridData.horizontalAlignment = SWT.CENTER;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = true;

		return gridData;
	}

	/**
	 * Get Layout data for the {@link BranchesComposite}. The
	 * {@code _branchesComposite} composite contains all the {@link Control}s
	 * which contain the dependent steps and the {@link Connector}
	 * 
	 * @return a LayoutManager for the {@code _branchesComposite}
	 */
	private Object getLayoutDataForBranchesComposite() {
		GridData gridData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		gridData.grabExcessHorizontalSpace = false;
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.horizontalSpan = NO_COLUMNS_HEADER;
		return gridData;
	}

	/**
	 * Builds and returns the {@link GridData} which will be used as the
	 * LayoutData for the {@link TaskControl} which contains the edit cavas for
	 * the branch
	 * 
	 * @return the layout data for the branch task control
	 */
	private Object getLayoutDataForBranchTask() {
		return getLayoutDataForBranchTask(LayoutChange.NONE);
	}
	
	private Object getLayoutDataForBranchTask(LayoutChange layoutChange){
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = SWT.CENTER;
		// Must match the column count from getBranchesCompositeLayout for the same change, so the
		// branch task control spans every branch column.
		gridData.horizontalSpan = Math.max(_branches.size() + layoutChange.getValue(), CONNECTOR_MIN_NUMBER_OF_BRANCHES);
		gridData.verticalAlignment = SWT.TOP;
		gridData.grabExcessVerticalSpace = false;
		return gridData;
	}

	/**
	 * Builds and returns the {@link GridData} used as the LayoutData for the
	 * Label in the header titled {@code _branchTaskLabel}
	 * 
	 * @return A newly configured {@link GridData} object from
	 *         {@code _branchTaskLabel}
	 */
	private Object getLayoutDataForBranchTaskLabel() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		return gridData;
	}

	/**
	 * Creates the {@link GridData} which will be used as the LayoutData for
	 * a {@link Composite} which constructs the appearance of the connector
	 * signifying that several branches have been created within the
	 * {@code BranchTaskControl}
	 * 
	 * @return {@link GridData} spanning all branches
	 */
	private Object getLayoutDataForConnector() {
		GridData gridData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		// No pending change is applied here, so between a layout change and refresh() the
		// connector span can differ by one from the column count until refreshConnector() rebuilds
		// this data.
		gridData.horizontalSpan = Math.max(_branches.size(), CONNECTOR_MIN_NUMBER_OF_BRANCHES);
		return gridData;
	}

	/**
	 * @return the layout data for the header area
	 */
	private Object getLayoutDataForHeader() {
		GridData gridData = new GridData();
		gridData.horizontalSpan = NO_COLUMNS_HEADER;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		return gridData;
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		switch (event.type) {
			case SWT.MouseDown:
				_logger.debug(this + " heard MouseDown event.", Trail.DESIGNPANE, Trail.TASKCONTROL);
				// Button 1 is the primary button and button 3 the secondary; the secondary one
				// shows the context menu of the branch task control, if it has one.
				switch (event.button) {
				case 1:
					// select this task
					selectBranchTask();
					break;
	
				case 3:
					TaskControl taskControl = _branchTaskControl;
					Menu menu = taskControl.getMenu();
					if (menu != null) {
						menu.setVisible(true);
					}
					break;
				}
			break;
			case SWT.MouseDoubleClick:
				_logger.debug(this + " heard MouseDoubleClick event.", Trail.DESIGNPANE, Trail.TASKCONTROL);
				switch (event.button) {
				case 1:
					// Double-clicking the branch task control closes the editor, the same as the
					// return buttons do.
					ModelFacade.getInstance().broadcastEvent(
							new ControlEvent(ControlEvent.Type.CLOSE_TASK_EDITOR, _toolbar));
					break;					
				}
			break;
		}
	}

	/**
	 * Initialization routine for this control.
	 */
	private void initialize() {
		// Start with the required minimum number of branches.
		int branchCount = getBranchCount();
		setAutoActivate(true);
		// A task with no branches gets two, the minimum the connector is drawn for. The controls
		// are not built here but when the model broadcasts BRANCH_CREATED.
		if (branchCount == 0) {
			addBranchToModel(); // NB also instantiates the control
			setAutoActivate(false);
			addBranchToModel(); // NB also instantiates the control
		} else {
			BranchControl firstBranchControl = null;
			// The properties panel does not lay out while the existing branches are being built,
			// then lays out once at the end.
			PropertiesPanel.getInstance().setLayoutDeferred(true);
			Task branchTask = getBranchTask();
			
			ModelFacade.getInstance().registerBranchNames(branchTask);
			TaskNode taskNode = branchTask.getTaskNode();
			// Auto-activate is set again each time round; only the first control gets activated
			// through setActiveBranch, since after that getActiveBranch() is no longer null.
			for (Path path : taskNode.getAllPaths()){
				setAutoActivate(true);
				BranchControl branchControl = createTheBranchControl(path);
				if (getActiveBranch() == null){
					setActiveBranch(branchControl);
				}
			}
			// Ten branches is the limit at which adding is disabled; refreshAddBranchButton
			// applies the same limit after each create and delete.
			if (branchCount >= 10){
				_addBranchButton.setEnabled(false);
			}
			PropertiesPanel.getInstance().setLayoutDeferred(false);
		}
		_sc.setMinSize(_branchesComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setAutoActivate(true);
	}

	/**
	 * @return the autoActivate
	 */
	public boolean isAutoActivate() {
		return _autoActivate;
	}

	/**
	 * @param autoActivate the autoActivate to set
	 */
	private void setAutoActivate(boolean autoActivate) {
		_autoActivate = autoActivate;
	}
	
	/**
	 * Lays out the branches and the connector again and scrolls to the
	 * active branch.
	 */
	public void refresh() {
		// Layout is deferred during the pack and per-branch layouts, then released and run once
		// more, so the final pass sees the connector size set in between.
		setLayoutDeferred(true);
		_branchesComposite.pack();
		for (BranchControl branchControl : _branchControlsByPath.values()) {
			branchControl.layout(true);
		}
		layout(null, SWT.ALL | SWT.CHANGED);
		_branchesComposite.layout(null, SWT.ALL | SWT.CHANGED);
		refreshConnector();
		setLayoutDeferred(false);
		layout(null, SWT.ALL | SWT.CHANGED);
		scrollToActiveBranch();
	}

	/** 
	 * @param returnToWorkflowEditor
	 *            the editor to return to from the return buttons.
	 */
	public void setReturnToWorkflowEditor(WorkflowEditor returnToWorkflowEditor){
		// Both return buttons store the target editor and get a hover drop listener, so dragging
		// over either can return to it.
		_toolbar.setData("returnToWorkflowEditor", returnToWorkflowEditor);
		new HoverReturnDropTargetListener(_toolbar, returnToWorkflowEditor);
		_returnButtonOnTaskControl.setData("returnToWorkflowEditor", returnToWorkflowEditor);
		new HoverReturnDropTargetListener(_returnButtonOnTaskControl, returnToWorkflowEditor);
	}

	/**
	 * Enables the add branch button only while there are fewer than 10 branches.
	 */
	private void refreshAddBranchButton() {
		boolean enableAdd = getBranchCount() < 10;
		_addBranchButton.setEnabled(enableAdd);
	}

	/**
	 * Sets the size of the Connector.
	 */
	private void refreshConnector(){
		// set the connector size explicit otherwise it can seize up as it tries to get bigger and bigger.
		Point size = _connector.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		_logger.debug("num branches ["+_branches.size()+"] setting connector size ["+size+"]", Trail.BRANCHES);
		_connector.setLayoutData(getLayoutDataForConnector());
		_connector.setSize(size);
		_connector.redraw();
		_connector.update();
	}
	
	/**
	 * Register for events thrown by the model and from various graphical controls.
	 */
	private void registerForEvents() {
		ModelFacade.getInstance().addObserver(this);
		ModelFacade.getInstance().getWorkflow().addObserver(this);
		getBranchTask().addObserver(this);
		
		// Observers are removed when the widget is disposed, so a disposed editor stops getting
		// model updates.
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e){
				_logger.debug(BranchTaskEditor.this+" heard Dispose event.", Trail.DISPOSAL);
				unregisterForEvents();
			}
		});
		// The connector is resized again whenever focus leaves the editor.
		addListener(SWT.FocusOut, new Listener(){
			public void handleEvent(Event event){
				refreshConnector();
			}
		});
	}

	/**
	 * Ensures that the ActiveDesignArea is easily accessible.
	 * @param designArea
	 */
	private void rememberActiveDesignArea(DesignArea designArea) {
		this.setData("activeDesignArea", designArea);
	}
	
	private void removeBranchControlFromCollections(Path path, BranchControl branchControl){
		_branches.remove(branchControl);
		_branchControlsByPath.remove(path);
	}
	
	/**
	 * Remove all listeners.
	 */
	private void removeListeners(){
		ModelFacade.getInstance().deleteObserver(this);
		ModelFacade.getInstance().getWorkflow().deleteObserver(this);
		getBranchTask().deleteObserver(this);
	}

	/**
	 * Scrolls the active branch, and its current selection if any, into view.
	 */
	private void scrollToActiveBranch() {
		BranchControl activeBranch = getActiveBranch();
		
		if (activeBranch != null){
			_sc.showControl(activeBranch);
			// The current selection is shown only while it is still alive, since a disposed
			// control cannot be scrolled to.
			Control currentSelection = activeBranch.getDesignArea().getCurrentSelection();
			if (currentSelection != null && !currentSelection.isDisposed()){
				_sc.showControl(currentSelection);		
			}
		}
	}
		
	/**
	 * Make this task the "task with focus". This includes showing it in a 
	 * selected form.
	 */
	private void selectBranchTask() {
		ModelFacade.getInstance().setSelectedTask(getBranchTask().getTaskId());
		_branchTaskControl.showSelectedState(true);
	}

	/**
	 * @param taskControl
	 *            the task control whose connector and insert point images are shown.
	 */
	private void setImagesForTaskControl(TaskControl taskControl) {
		taskControl.setImage(TaskControl.Location.SOUTH, "task.connector.down");
		taskControl.showImage("task.insertPoint.north", true);
		taskControl.showImage("task.connector.down", true);
	}
	
	private void setLabels() {
		_branchTaskLabel.setText(_branchTask.getUserLabel());
		_branchTaskControl.setLabel(_branchTask.getUserLabel());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "[" + getBranchTask().getUserLabel() + " Task Editor]";
	}	

	/**
	 * Stops observing the model, the workflow and the branch task.
	 */
	private void unregisterForEvents() {
		_logger.debug(this + " unregistering for events.", Trail.DISPOSAL);
		ModelFacade.getInstance().deleteObserver(this);
		ModelFacade.getInstance().getWorkflow().deleteObserver(this);
		getBranchTask().deleteObserver(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable observable, Object event) {
		if (observable instanceof ModelFacade) {
			// Every notification from ModelFacade is taken to be a ControlEvent; only selection
			// and workflow creation are handled.
			ControlEvent controlEvent = (ControlEvent) event;
			switch (controlEvent.getType()) {
			case TASK_SELECTED:
				// If another branch control is selected, remember to deselect
				// the branch task control.
				if (! controlEvent.getTask().equals(_branchTask)){
					_logger.debug("BranchTaskEditor heard TASK_SELECTED event.", Trail.PANELS);
					_branchTaskControl.showSelectedState(false);
				}
				break;
			case WORKFLOW_CREATED:
				refresh();
				break;
			}
		}
		if (observable instanceof Task) {
			Task task = (Task) observable;
			TaskEvent taskEvent = (TaskEvent) event;
			switch (taskEvent.type) {
			case TASK_RENAMED:
				// Refresh editor title if branch task has been renamed
				if (task.equals(getBranchTask())) {
					_logger.debug("BranchTaskEditor heard TASK_RENAMED event.", Trail.PANELS, Trail.PROPERTYPANEL);
					setLabels();
				}
				break;
			}
		}
		if (event instanceof BranchEvent) {
			BranchEvent branchEvent = (BranchEvent) event;
			switch (branchEvent.getType()) {
			case BRANCH_CREATED:
				// only create controls for branches of this task
				if (_branchTask.getTaskNode().getConditionalPaths().contains(branchEvent.getSource())) {
					Path path = (Path) branchEvent.getSource();
					Task task = path.getParentNode().getTask();
					// Nothing is built once the editor is disposed, and only for paths whose
					// parent task is this editor's task.
					if (!isDisposed() && task.equals(getBranchTask())) {
						_logger.debug(this + " heard BRANCH_CREATED event from ModelFacade. New name: " + path, Trail.BRANCHES);

						BranchControl branchControl = createTheBranchControl(path);
						// initialize() clears auto-activate before its second addBranchToModel(),
						// so of the two starting branches only the first is made active.
						if (isAutoActivate()){
							branchControl.setActiveBranch(true);
						}
						refreshAddBranchButton();
					}
				}
				refresh();
				break;
				
			// Switches the grid to one column fewer before the control is removed, so the span of
			// the branch task control and the column count already match the remaining branches;
			// the floor of two columns still applies, e.g. going from 3 to 2 branches gives 2
			// columns, and from 2 to 1 also gives 2.
			case BRANCH_DELETED:
				if (_branchControlsByPath.containsKey(branchEvent.getSource())){
					changeLayout(LayoutChange.DELETING_BRANCH);
					Path path = (Path) branchEvent.getSource();
					_logger.debug(this + " heard deleting branch " + path, Trail.BRANCHES);
					BranchControl branchControl = _branchControlsByPath.get(path);
					_branchControlsByPath.remove(path);
					_branches.remove(branchControl);
					branchControl.removeActivationListener(this);
					//Activate a different branch
					BranchControl newActiveBranch = _branchControlsByPath.values().iterator().next();
					_logger.debug("Activating branch " + newActiveBranch, Trail.BRANCHES);
					// reset the active state before activating the remaining branch
					setActiveBranch(null);
					newActiveBranch.setActiveBranch(true);
					setActiveBranch(newActiveBranch);
					branchControl.dispose();
					int noOfBranches = _branchControlsByPath.size();
					// Keeps at least two branches: dropping below two asks the model for a new
					// branch, whose BRANCH_CREATED event builds its control through update().
					if (noOfBranches < 2){
						addBranchToModel();
					}
					// The path and control were already removed from both collections above, so
					// this second removal finds nothing left to remove.
					removeBranchControlFromCollections(path, branchControl);
					ModelFacade.getInstance().validate(getBranchTask().getTaskNode());
					refreshAddBranchButton();
					refresh();
				}
				break;
			}
		}
		if (observable instanceof Workflow) {
			ModelFacade.getInstance().getWorkflow();
			WorkflowEvent wfEvent = (WorkflowEvent) event;
			Task task = wfEvent.task;
			switch (wfEvent.type) {
			case TASK_CREATED:
				_logger.debug(this + " heard TASK_CREATED", Trail.BRANCHES, Trail.DESIGNPANE);
				getActiveBranch();
				break;
			case TASK_DELETED:
				_logger.debug(this + " heard TASK_DELETED", Trail.BRANCHES, Trail.DESIGNPANE);
				// Deleting the task being edited disposes this editor, and the dispose listener
				// then removes the observers.
				if (task.equals(getBranchTask())){
					dispose();
				} else {
					// just refresh branch controls
					refresh();
				}
				break;
			}
		}
	}

	/**
	 * Update the scrollbars.
	 */
	@SuppressWarnings("unused")
	private void updateScrollBars() {
		Point verticalScrollBarSize = _sc.getVerticalBar().getSize();
		Point horizontalScrollBarSize = _sc.getHorizontalBar().getSize();
		// get the parent's preferred size
		Point size = this.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// ensure scroll bars stay displayed
		_sc.setMinSize(size.x - verticalScrollBarSize.x, size.y-horizontalScrollBarSize.y);
		BranchControl activeBranch = getActiveBranch();
		if (activeBranch != null){
			_sc.showControl(activeBranch);
		}
	}

	public Object getLayoutDataForScrolledComposite() {
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace=true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.verticalAlignment = SWT.FILL;
		return layoutData;
	}
}
