/*
 * Builds the SWT widget for one workflow branch: a header row with an error marker, an editable
 * name and a delete button, and below it a design area that holds the branch's tasks. The
 * constructor builds these widgets in a fixed order, loads the tasks that already hang off the
 * branch path, and subscribes to the model facade. Validation-completed events from the facade
 * re-walk the task graph under the branch to show or hide the error marker and fill its tooltip.
 * Activation events from the design area are passed on to this control's own listeners. Every size
 * change runs refresh, which resizes each ancestor up to the nearest scrolled composite.
 */
package com.dranotia.es.wfb.gui.tasks.editors.branches;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.LabelEditor;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ActivationEvent;
import com.dranotia.es.wfb.gui.events.ActivationListener;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.events.DeactivationEvent;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.panels.DesignArea;
import com.dranotia.es.wfb.gui.panels.DesignAreaAdapter;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.gui.properties.StartHereMessage;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.validation.NameException;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalService;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;

public class BranchControl extends Composite implements ActivationListener, Connection,
    DesignAreaAdapter, Observer
{
    /**
     * Branch control contains a single column
     */
    private static final int BRANCH_CONTROL_COLUMNS = 1;

    /**
     * Style bits handed to the label editor; the composite itself is always built with SWT.NONE.
     */
    private final int                          _style;

    /**
     * Shared logger; most messages carry a Trail tag so they can be filtered by area.
     */
    protected WBLogger                         _logger               = WBLogger
                                                                         .getInstance(BranchControl.class);

    /*
     * Thread-safe list of ActivationListener objects
     */
    private CopyOnWriteArrayList<ActivationListener> _activationListeners;

    /* This object in a branch represents a collection of tasks that may include more branches */
    private Path                               _branch;

    /**
     * Path that starts the branch; its next node is the first task, and it is the same object as
     * _branch because the constructor passes one argument to both setters.
     */
    private Path                               _branchTaskPath;

    /**
     * Holds the branch's task controls and is the object whose activation events this control
     * forwards.
     */
    private DesignArea                         _designArea;

    /**
     * Loaded by initImages before the header is built, since the error canvas layout data and
     * paint code read its bounds.
     */
    private Image                              _errorImage;

    /**
     * Shown only while errorsExist reports errors; its tooltip lists them.
     */
    private Canvas                             _errorStateCanvas;

    @SuppressWarnings("unused")
    private BranchControl                      _instance;

    /**
     * Set only through setActiveBranch.
     */
    private boolean                            _isActiveBranch;

    private LabelEditor                        _labelEditor;

    private Task                               _branchTask;

    private Canvas                             _branchDeleteButton;

    private Image                              _deleteBranchImage;

    /*
     * The branch area holds the branch decoration plus the design area that contains the tasks of the
     * branch
     */
    private Composite                          _branchArea;

    /*
     * The branch header contains the label editor and other controls used to control the branch
     */
    private Composite                          _branchHeader;

    /**
     * Filled by errorsExist on each call and read by updateStateDependentControls to build the
     * tooltip text.
     */
    private List<ValidationError>              _validationErrors     = Lists.newArrayList();

    /**
     * Tooltip attached to the error canvas; reset and refilled after each validation.
     */
    private WBToolTip                          _toolTip;

    /**
     * Written by the traversal adapter inside errorsExist, which clears it at the start of every
     * call.
     */
    private boolean                            _errorsExist;

    // ======================================================

    public BranchControl(Composite parent, int style, Task branchTask, Path branchTaskPath)
    {
        // The composite is built with SWT.NONE; the caller's style is kept in _style and applied
        // only to the label editor.
        super(parent, SWT.NONE);

        _branchTask = branchTask;
        _style = style;

        // Both setters take the same path, so the branch name shown in the header is that path's
        // user label.
        setBranchTaskPath(branchTaskPath);
        setBranchName(branchTaskPath);

        // The listener list must exist before createDesignArea, which registers this control with
        // the design area.
        initialize();
        // Images must be loaded before createBranchHeader, whose layout data methods read image
        // bounds.
        initImages();
        configureLayout();
        // The branch area comes first because the header and design area are both its children;
        // the header is created first so it sits above the design area in the one-column grid.
        createBranchArea();
        createBranchHeader();
        createDesignArea();

        // Colors go after createDesignArea because configureColors calls getDesignArea.
        configureColors();
        // Loading needs the design area and the branch path set above.
        populateWithExistingTasks();
        registerForEvents();

        // Sizes the new widgets and their ancestors once everything exists.
        refresh();
    }

    // ======================================================

    private void createBranchArea()
    {
        _branchArea = new Composite(this, SWT.NONE);
        _branchArea.setLayout(getBranchAreaLayout());
        _branchArea.setLayoutData(getLayoutDataForBranchArea());
    }

    private Layout getBranchAreaLayout()
    {
        // One equal-width column with no spacing or margins, so the header and design area stack
        // flush.
        GridLayout layout = new GridLayout(BRANCH_CONTROL_COLUMNS, true);

        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.makeColumnsEqualWidth = true;

        return layout;
    }

    private Object getLayoutDataForBranchArea()
    {
        GridData gridData = new GridData();

        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;

        return gridData;
    }

    private void configureLayout()
    {
        // Default single-column grid with zero margins, holding only the branch area.
        GridLayout layout = new GridLayout();

        layout.marginBottom = 0;
        layout.marginTop = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;

        setLayout(layout);
    }

    private Task getBranchTask()
    {
        return _branchTask;
    }

    private void setBranchTask(Task branchTask)
    {
        _branchTask = branchTask;
    }

    private void registerForEvents()
    {
        // Subscribes to model facade events so validation results reach update; the dispose
        // listener below undoes this.
        ModelFacade.getInstance().addObserver(this);

        addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                _logger.debug(BranchControl.this + " heard Dispose event.", Trail.DISPOSAL);
                // Removes this control from the facade's observers so a disposed widget is no
                // longer called.
                unregisterForEvents();
            }
        });
    }

    private void unregisterForEvents()
    {
        _logger.debug(this + " unregistering for events.", Trail.DISPOSAL);
        ModelFacade.getInstance().deleteObserver(this);
    }

    public void addActivationListener(ActivationListener activationListener)
    {
        // The list is a CopyOnWriteArrayList, so adding while an event is being fired does not
        // disturb the loop in progress.
        _activationListeners.add(activationListener);
    }

    private void configureColors()
    {
        setBackground(getParent().getBackground());
        // Sets the color the design area uses when it becomes active.
        getDesignArea().setActiveColor(GuiConstants.COLOR_BRANCH_ACTIVE);
    }

    @SuppressWarnings("unused")
    private void configureBranchLayout()
    {
        // Same grid settings as getBranchAreaLayout, applied to this composite itself.
        GridLayout gridLayout = new GridLayout(BRANCH_CONTROL_COLUMNS, true);
        gridLayout.marginBottom = 0;
        gridLayout.marginLeft = 0;
        gridLayout.marginRight = 0;
        gridLayout.marginTop = 0;

        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.makeColumnsEqualWidth = true;

        setLayout(gridLayout);
    }

    private void createBranchErrorStateCanvas(Composite parent)
    {
        // Transparent so the header background shows around the scaled-down icon.
        _errorStateCanvas = new Canvas(parent, SWT.TRANSPARENT);
        _errorStateCanvas.setLayoutData(getLayoutDataForErrorCanvas());
        _errorStateCanvas.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent event)
            {
                // Draws the whole image scaled to 85 percent; a 20 by 20 icon is painted as 17 by
                // 17 (int cast truncates) at the canvas origin.
                Rectangle originalBounds = _errorImage.getBounds();
                GC gc = event.gc;
                gc.drawImage(_errorImage, originalBounds.x, originalBounds.y, originalBounds.width,
                    originalBounds.height, 0, 0,
                    (int) (originalBounds.width * 0.85),
                    (int) (originalBounds.height * 0.85));
            }
        });

        // Initial visibility comes from a first validation walk of the branch.
        _errorStateCanvas.setVisible(errorsExist());
        _toolTip = new WBToolTip(_errorStateCanvas, null);
    }

    private void createBranchDeleteControl(Composite parent)
    {
        // A plain canvas that acts as a button: it paints the delete image and reacts to mouse
        // down.
        _branchDeleteButton = new Canvas(parent, SWT.NONE);

        _branchDeleteButton.addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent e)
            {
                GC gc = e.gc;
                gc.drawImage(_deleteBranchImage, 0, 0);
            }
        });

        _branchDeleteButton.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseDown(MouseEvent e)
            {
                _logger.debug("Heard DELETE button press!", Trail.BRANCHES);
                int answer = displayDeleteConfirmationDialog();
                _logger.debug("Result=" + answer, Trail.BRANCHES);

                // The dialog returns the index of the pressed button, and index 0 is Continue;
                // Cancel or any other result leaves the branch alone.
                if (answer == 0)
                {
                    // Tasks are cleared from the design area before the model facade removes the
                    // branch from its task.
                    _designArea.deleteAllTasks();
                    ModelFacade.getInstance().deleteBranch(_branchTask, _branchTaskPath);
                }
            }

            private int displayDeleteConfirmationDialog()
            {
                String msgTemplate = Messages.getString("branch.delete.confirmation.dialog.message");
                // Inserts the branch's user label into the localized message template.
                String userMessage = MessageFormat.format(msgTemplate, getBranchName());

                MessageDialog confirmationDialog = new MessageDialog(
                    getShell(),
                    Messages.getString("branch.delete.confirmation.dialog.title"),
                    null,
                    userMessage,
                    MessageDialog.QUESTION,
                    new String[]
                    {
                        "Continue",
                        "Cancel"
                    },
                    1);

                return confirmationDialog.open();
            }
        });

        _branchDeleteButton.setLayoutData(getLayoutDataForDeleteButton());
    }

    private Object getLayoutDataForDeleteButton()
    {
        // The layout size equals the delete image size, matching the unscaled drawImage at 0, 0.
        Rectangle bounds = _deleteBranchImage.getBounds();
        return new GridData(bounds.width, bounds.height);
    }

    private void createBranchHeader()
    {
        _branchHeader = new Composite(_branchArea, SWT.NONE);
        _branchHeader.setLayout(getBranchHeaderLayout());
        _branchHeader.setLayoutData(getLayoutDataForBranchHeader());

        // Creation order fixes the column order in the three-column header grid: error marker,
        // name, delete button.
        createBranchErrorStateCanvas(_branchHeader);
        createBranchLabelEditor(_branchHeader);
        createBranchDeleteControl(_branchHeader);

    }

    private void createBranchLabelEditor(Composite branchHeader)
    {
        setLabelEditor(new LabelEditor(branchHeader, _style)
        {
            /**
             * Activates this branch whenever the editor is activated.
             */

            protected void editorActivated(Event event)
            {
                // Clicking into the name editor makes this the active branch and then resizes it.
                setActiveBranch(true);
                BranchControl.this.refresh();
            }

            protected void editorDeactivated()
            {
                BranchControl.this.refresh();
            }

            protected String getInitialLabel()
            {
                return getBranchName();
            }

            protected void updateLabel(String label)
            {
                BranchControl.this.refresh();
            }

            @Override
            protected void validateLabel(String label) throws NameException
            {
                try
                {
                    // An empty label is rejected before the model is touched.
                    if (label.equals(""))
                    {
                        throw new NameException(Messages.getString("error.name.empty"));
                    }
                    // Validation also commits the label to the model; the facade signals a clash
                    // by throwing IllegalArgumentException, which is reported below as a duplicate
                    // name.
                    ModelFacade.getInstance().setBranchUserLabel(_branchTaskPath, label);
                    _logger.debug("Label: " + label + " passed validation.", Trail.TASKCONTROL);
                }
                catch (IllegalArgumentException e)
                {
                    _logger.debug("Label: " + label + " failed validation.", Trail.TASKCONTROL);
                    String pattern = Messages.getString("error.name.duplicate");
                    String message = MessageFormat.format(pattern, label);
                    throw new NameException(message);
                }

                // Runs only when the label was accepted, so the widget resizes to fit the new
                // name.
                BranchControl.this.refresh();
            }
        });

        _labelEditor.setLayoutData(getLabelEditorLayoutData());
    }

    private void createDesignArea()
    {
        _designArea = new DesignArea(_branchArea, SWT.NONE, this);

        // Design area label is the branch name plus a suffix, e.g. "Approval Design Area".
        _designArea.setLabel(getBranchName() + " Design Area");
        _designArea.setTaskLabelsInitiallyEditable(true);
        _designArea.setLayoutData(getLayoutDataForDesignArea());

        // Placeholder shown at the top of an empty branch; clicking or double-clicking it
        // activates the branch.
        StartHereMessage startHereMessage = new StartHereMessage(_designArea, SWT.NONE,
            "image.branch.start",
            "branch.start.message");
        startHereMessage.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mouseDoubleClick(MouseEvent e)
            {
                setActiveBranch(true);
            }

            @Override
            public void mouseDown(MouseEvent e)
            {
                setActiveBranch(true);
            }
        });

        _designArea.setStartHereMessage(startHereMessage, SWT.TOP);
        // Lets the design area's activation and deactivation reach doOnActivationEvent and
        // doOnDeactivationEvent.
        _designArea.addActivationListener(this);
    }

    public void doOnActivationEvent(ActivationEvent event)
    {
        // Recolors this branch, then re-announces the event with this control as the source.
        showActivationState(true);
        fireActivationEvent();
    }

    public void doOnDeactivationEvent(DeactivationEvent event)
    {
        showActivationState(false);
        // Ends any open name edit when the branch loses activation.
        getLabelEditor().stopEditing();
        fireDeactivationEvent();
    }

    private void fireActivationEvent()
    {
        // Each listener gets the same event object, whose source is this control rather than the
        // design area.
        ActivationEvent activationEvent = new ActivationEvent(this);

        for (ActivationListener activationListener : _activationListeners)
        {
            activationListener.doOnActivationEvent(activationEvent);
        }
    }

    private void fireDeactivationEvent()
    {
        DeactivationEvent deactivationEvent = new DeactivationEvent(this);

        for (ActivationListener activationListener : _activationListeners)
        {
            activationListener.doOnDeactivationEvent(deactivationEvent);
        }
    }

    private Layout getBranchHeaderLayout()
    {
        // Build a GridLayout for the Branch Header

        final int numberOfBranchHeaderColumns = 3;
        // Three columns of unequal width, one for each header child, with no spacing or margins.
        GridLayout layout = new GridLayout(numberOfBranchHeaderColumns, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        return layout;
    }

    private Object getLayoutDataForBranchHeader()
    {
        // The header is fixed at 120 pixels wide and centred; SWT.DEFAULT leaves the height to be
        // computed.
        GridData gridData = new GridData(120, SWT.DEFAULT);
        gridData.horizontalAlignment = SWT.CENTER;
        gridData.horizontalSpan = 1;

        return gridData;
    }

    public String getBranchName()
    {
        // Read from the branch path's user label each time, so it reflects edits committed through
        // validateLabel.
        return _branch.getUserLabel();
    }

    private void setBranchName(Path branch)
    {
        _branch = branch;
    }

    public Path getBranchTaskPath()
    {
        return _branchTaskPath;
    }

    private void setBranchTaskPath(Path path)
    {
        _branchTaskPath = path;
    }

    public org.eclipse.swt.graphics.Point getConnectionPoint()
    {
        // Bounds are in the parent's coordinates, so the result is the top-centre of this control
        // in that space.
        Rectangle bounds = getBounds();

        // Integer division truncates: bounds x 10 and width 101 give point (60, y).
        org.eclipse.swt.graphics.Point centerPoint = new org.eclipse.swt.graphics.Point(
            bounds.x + bounds.width / 2, bounds.y);

        return centerPoint;
    }

    public DesignArea getDesignArea()
    {
        return _designArea;
    }

    private Object getLayoutDataForDesignArea()
    {
        GridData gridData = new GridData();

        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.horizontalSpan = 1;

        gridData.grabExcessVerticalSpace = true;
        gridData.verticalAlignment = GridData.FILL;

        return gridData;
    }

    public String getInsertImageKey(TaskControl.Location insertLocation)
    {
        // NORTH gives the north key; any other location, including null, gives the south key.
        return insertLocation == TaskControl.Location.NORTH ? "task.insertPoint.north" : "task.insertPoint.south";
    }

    public LabelEditor getLabelEditor()
    {
        return _labelEditor;
    }

    public void setLabelEditor(LabelEditor labelEditor)
    {
        _labelEditor = labelEditor;
    }

    private Object getLabelEditorLayoutData()
    {
        // The name editor is fixed at 70 pixels wide; its height comes from its preferred size.
        return new GridData(70, SWT.DEFAULT);
    }

    private Object getLayoutDataForErrorCanvas()
    {
        // Reserves the full image size even though paint draws at 85 percent, and fills spare
        // header width.
        Rectangle bounds = _errorImage.getBounds();
        GridData layoutData = new GridData(bounds.width, bounds.height);
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = GridData.FILL;

        return layoutData;
    }

    private boolean errorsExist()
    {
        // Flag and list are reset first so each call reports only the current validation state.
        _errorsExist = false;
        Path path = getBranchTaskPath();
        TaskNode firstNode = path.getNextNode();
        _validationErrors.clear();

        // An empty branch has no first node; then only the path's own errors count.
        if (firstNode != null)
        {
            TaskGraphTraversalService traversalService = TaskGraphTraversalService
                .getServiceForAdapter(new TaskGraphTraversalAdapter()
                {
                    public void processTaskNode(TaskNode node) throws WorkflowException
                    {
                        if (node.hasValidationErrors())
                        {
                            // Every node visited is checked; errors from all of them are gathered,
                            // not only the first node's.
                            _validationErrors.addAll(node.getValidationErrors());
                            _errorsExist = true;
                        }
                    }
                });
            try
            {
                // If the traversal throws, the trace is printed and errors gathered before the
                // failure are kept.
                traversalService.traverseGraphFromNode(firstNode);
            }
            catch (WorkflowException e)
            {
                e.printStackTrace();
            }
        }

        // The branch path's own errors go after node errors, so the tooltip lists them last.
        _validationErrors.addAll(path.getValidationErrors());
        return (path.hasValidationErrors() || _errorsExist);
    }

    public Path getRootPath()
    {
        return getBranchTaskPath();
    }

    public Task getRootTask()
    {
        // The task that owns this branch: the task of the branch path's parent node.
        return getBranchTaskPath().getParentNode().getTask();
    }

    public String getTaskConnectorImageKey()
    {
        return "task.connector.down";
    }

    private void initialize()
    {
        // Copy-on-write so listeners can add or remove themselves while an event is being fired.
        _activationListeners = new CopyOnWriteArrayList<ActivationListener>();
    }

    private void initImages()
    {
        _errorImage = ImageStore.getInstance().getImage("error");
        _deleteBranchImage = ImageStore.getInstance().getImage("deleteBranchControl");
    }

    private boolean isActiveBranch()
    {
        return _isActiveBranch;
    }

    public void setActiveBranch(boolean isActiveBranch)
    {
        _isActiveBranch = isActiveBranch;
        // Recolors first, then updates the design area's active flag.
        showActivationState(isActiveBranch);

        if (isActiveBranch)
        {
            // Registers this branch's design area as the one that is active across the design
            // panel.
            DesignPanel.setActiveDesignArea(_designArea);
            _designArea.setActiveArea(true);
        }
        else
        {
            _designArea.setActiveArea(false);
        }
    }

    public void performActionsAfterDrop(Task targetTask)
    {
        // A drop can change which task is first, so the branch path is re-pointed before resizing.
        updateBranchPath(targetTask);
        refresh();
    }

    public void performActionsAfterNewWorkflow()
    {
        refresh();
    }

    public void performActionsAfterTaskCreation(TaskControl taskControl, Task newTask)
    {
        _logger.debug(this + " performActionsAfterTaskCreation called.");

        // Puts the new task into label editing, sizes it to its preferred size, repaints and lays
        // it out, enters editing again, then resizes the branch and its ancestors.
        taskControl.editLabel();
        taskControl.setSize(taskControl.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

        taskControl.redraw();
        taskControl.update();
        taskControl.layout(true);
        taskControl.editLabel();
        refresh();
    }

    public void performActionsAfterTaskDelete(Task task)
    {

    }

    private void populateWithExistingTasks()
    {
        // Loads from the branch path's first node; the design area is given whatever that returns,
        // including null for an empty branch.
        TaskNode topNodeInBranch = _branchTaskPath.getNextNode();
        _designArea.load(topNodeInBranch);
    }

    public void refresh()
    {
        refresh(_designArea);
    }

    private void refresh(Composite composite)
    {
        _logger.debug("Refreshing: " + composite, Trail.BRANCHES);
        // Each composite on the way up is set to its preferred size, forcing a recomputed layout.
        composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
        Composite parent = composite.getParent();

        if (parent != null)
        {
            // Climbs parent by parent until it reaches a ScrolledComposite; if none is found the
            // climb ends at the top without the steps below.
            if (!(parent instanceof ScrolledComposite))
            {
                refresh(parent);
            }
            else
            {
                _logger.debug("Finishing with: " + parent, Trail.BRANCHES);
                ScrolledComposite sc = (ScrolledComposite) parent;
                Point verticalScrollBarSize = sc.getVerticalBar().getSize();
                Point horizontalScrollBarSize = sc.getHorizontalBar().getSize();
                Point size = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
                // Minimum size is the preferred size less the scroll bar sizes: 500 by 400 with a
                // 15-wide vertical bar and 15-high horizontal bar gives 485 by 385.
                sc.setMinSize(size.x - verticalScrollBarSize.x, size.y - horizontalScrollBarSize.y);

                Control currentSelection = _designArea.getCurrentSelection();

                if (currentSelection != null)
                {
                    _logger.debug(this + "- Showing control: " + currentSelection, Trail.BRANCHES);
                    // Scrolls so the design area's selected control stays visible after the
                    // resize.
                    sc.showControl(currentSelection);
                }

                // Finally lays out this control and all descendants.
                layout(true, true);
            }
        }
    }

    public void removeActivationListener(ActivationListener activationListener)
    {
        // Removing a listener that is not in the list has no effect on the list.
        _activationListeners.remove(activationListener);
    }

    private void showActivationState(boolean isActiveBranch)
    {
        Color color = isActiveBranch
                ? GuiConstants.COLOR_BRANCH_ACTIVE
                : GuiConstants.COLOR_DESIGN_PANE_DROP_AREA;
        // The same color goes to this composite, the name editor and the design area.
        setBackground(color);
        getLabelEditor().setBackground(color);
        _designArea.setBackground(color);
        // setActive then sets this composite's background again, so its final color is the outline
        // color when active or the parent's color when not, while the editor and design area keep
        // the color chosen above.
        setActive(isActiveBranch);
    }

    public String toString()
    {
        return getBranchName();
    }

    public void update(Observable observedObject, Object event)
    {
        if (observedObject instanceof ModelFacade)
        {
            // Any event from the facade is assumed to be a ControlEvent; types other than
            // VALIDATION_COMPLETED are ignored.
            ControlEvent controlEvent = (ControlEvent) event;

            switch (controlEvent.getType())
            {
                case VALIDATION_COMPLETED:
                _logger.debug(this + " heard VALIDATION_COMPLETED event from ModelFacade.",
                    Trail.VALIDATION);
                updateStateDependentControls();
                // The error canvas may have changed visibility, so the header is laid out again
                // with all its children marked changed.
                _branchHeader.layout(null, SWT.ALL | SWT.CHANGED);
                break;
            }
        }
    }

    private void updateBranchPath(Task targetTask)
    {
        // Only when the target task is first in the design area does the branch path start point
        // move to it; other drops leave the path as is.
        if (getDesignArea().isFirstTask(targetTask))
        {
            Path path = getBranchTaskPath();
            path.setNextNode(targetTask.getTaskNode());
        }
    }

    public void updateConnectors()
    {
        // Loops over the task controls from the design area; an empty list draws no connectors.
        Vector<TaskControl> taskControls = _designArea.getTaskControls(true);

        for (int j = 0; j < taskControls.size(); j++)
        {
            // Show the task connector image on every task, except the last task
            boolean showArrow = j < (taskControls.size() - 1);
            TaskControl taskControl = taskControls.elementAt(j);
            taskControl.showImage("task.connector.down", showArrow);
        }
    }

    private void updateStateDependentControls()
    {
        // Update the visibility of the error state indicator
        _errorStateCanvas.setVisible(errorsExist());
        // The tooltip is cleared on every validation and refilled only when errors were found.
        _toolTip.reset();

        if (!_validationErrors.isEmpty())
        {
            _toolTip.createErrorText(_validationErrors);
        }
    }

    /**
     * Either draws or erases the active outline.
     * 
     * @param active
     *            whether the outline is drawn
     */

    public void setActive(boolean active)
    {

        if (active)
        {
            _logger.debug("Activating outline", Trail.DESIGNPANE);
            setBackground(GuiConstants.COLOR_BRANCH_ACTIVE_OUTLINE);
        }
        else
        {
            _logger.debug("Deactivating outline", Trail.DESIGNPANE);
            // Falling back to the parent's background hides the outline color.
            setBackground(getParent().getBackground());
        }

        /*
         * And lay it out!
         */
        layout(true);
    }

}
