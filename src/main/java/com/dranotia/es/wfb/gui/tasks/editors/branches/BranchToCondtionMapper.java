/*
 * An SWT panel that shows one BranchAssignment area for each conditional of a branch task's node,
 * stacked inside a titled group that scrolls. The constructor stores the task and registers the
 * panel as an observer of the ModelFacade singleton. It then adds a button for changing the branch
 * source and builds the group, the scrolled composite and the assignment areas, in that order.
 * When the source dialog changes the node's source, or the facade sends a
 * BRANCH_SOURCE_TASK_CONDITIONALS_REFRESHED BranchEvent, the whole group is disposed, rebuilt from
 * the node's current conditionals, and the node is validated. The observer registration is dropped
 * when the panel is disposed.
 */
package com.dranotia.es.wfb.gui.tasks.editors.branches;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Configuration;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.LabelEditor;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.SCLoader;
import com.dranotia.es.wfb.gui.dialogs.SourceSelectionDialog;
import com.dranotia.es.wfb.gui.events.BranchEvent;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.VariableIntent;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.conditionals.EqualsConditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

public class BranchToCondtionMapper extends Composite implements Observer
{
  public class BoundaryTracker
  {
    public BoundaryTracker(LabelEditor conditionNameEditor,
                           CCombo branchToList)
    {

    }
  }

  /**
   * Standalone demo that sets up logging and configuration, builds a workflow holding a selection
   * prompt task and a branch task, opens this panel in a shell, and runs the SWT event loop until
   * the shell closes.
   */
  public static void main(String[] args)
  {
    Display dis = new Display();
    try
    {
      // Setup failures are only printed, and the demo goes on to build its shell anyway.
      SCLoader loader = SCLoader.getInstance();
      loader.addSwtToClasspath();
      Properties props = loader.loadLogProperties();

      PropertyConfigurator.configure(props);

      new Configuration();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    Shell shell = new Shell(dis);
    FillLayout flayout = new FillLayout(org.eclipse.swt.SWT.VERTICAL);
    shell.setLayout(flayout);

    ModelFacade.getInstance().createWorkflow(Platform.MFP);
    Workflow workflow = ModelFacade.getInstance().getWorkflow();
    Task t = null;

    try
    {
      Task selTask = workflow.createTask("SelectionPrompt");
      selTask.setUserLabel("School Session");

      t = workflow.createTask("BranchTask");

      TaskNode tNode = workflow.createTaskNode(t);
      // Stub source variable: only the label, owning task, task id and isBranchable return real
      // values; the other getters return null or false and the setters do nothing.
      Variable v = new Variable()
      {
        public Variable clone(Task taskClone)
        {
          return null;
        }

        public String getDynamicValue()
        {
          return null;
        }

        public String getFormattedId()
        {
          return null;
        }

        public String getId()
        {
          return null;
        }

        public String getLabel()
        {
          return "Value";
        }

        public Property getPairedProperty()
        {
          return null;
        }

        public Task getTask()
        {
          return selTask;
        }

        public String getTaskId()
        {
          return selTask.getTaskId();
        }

        public WorkflowConstants.VARIABLE_TYPE getType()
        {
          return null;
        }

        public String getUniqId()
        {
          return null;
        }

        public VariableIntent getVariableIntent()
        {
          return null;
        }

        public boolean hasAttribute(Attrs attribute)
        {
          return false;
        }

        public boolean isBranchable()
        {
          return true;
        }

        public void setDynamicValue(String s)
        {

        }

        public void setPairedProperty(Property property)
        {

        }

        public void setParentTask(Task task)
        {

        }

      };

      tNode.setNavigatorSourceVariable(v);

      // All three equals conditionals are attached to this one path, so the node ends up with
      // three conditionals and the panel shows three assignment areas.
      Path fallPath = workflow.createBranchPath("Fall Session");
      tNode.addPath(fallPath);

      EqualsConditional fall = new EqualsConditional("Fall");

      tNode.addConditionalToPath(fall, fallPath);

      EqualsConditional spring = new EqualsConditional("Spring");

      tNode.addConditionalToPath(spring, fallPath);

      EqualsConditional summer = new EqualsConditional("Summer");

      tNode.addConditionalToPath(summer, fallPath);

      t.setTaskNode(tNode);

    }
    catch (WorkflowException e)
    {
      e.printStackTrace();
    }

    t.setUserLabel("Branch Task 1");

    // The shell's vertical FillLayout stretches the panel over the whole shell before pack() sizes
    // the shell to it.
    new BranchToCondtionMapper(shell, SWT.NONE, t);

    shell.pack();
    shell.open();
    while (!shell.isDisposed())
    {
      if (!dis.readAndDispatch())
      {
        dis.sleep();
      }
    }
    dis.dispose();

  }

  /**
   * One entry per conditional, in the order the node's collection yields them; the paint listener
   * reads it to outline each area, and a rebuild replaces it with a new empty Vector.
   */
  private Vector<BranchAssignment> _assignmentAreas = new Vector<BranchAssignment>();

  /**
   * Recreated on each rebuild; refresh() lays it out.
   */
  private Group _branchAssignmentGroup;

  private CCombo _branchList;

  private Task _branchTask;

  /**
   * Holds this panel so the anonymous dispose listener can log the panel itself, because inside
   * that listener "this" would be the listener.
   */
  private BranchToCondtionMapper _instance;

  private WBLogger _logger = WBLogger.getInstance(BranchToCondtionMapper.class);

  /**
   * Replaced by each call to createScrolledComposite, so refresh() always works on the newest one.
   */
  private ScrolledComposite _sc;

  /**
   * The task must be set before createBranchToConditionMap, because addBranchAssignments reads it
   * through getBranchTask. The button is created before the group, so the one-column grid puts the
   * button above the group.
   */
  public BranchToCondtionMapper(Composite parent, int style, Task _branchTask)
  {
    super(parent, style);

    _instance = this;

    configureColors();

    setBranchTask(_branchTask);
    registerForEvents();

    configureLayout();

    addSourceSelectionButton();
    createBranchToConditionMap();

  }

  private void addSourceSelectionButton()
  {
    Button srcButton = new Button(this, SWT.PUSH);
    srcButton.setText(Messages.getString("property.tooltip.changebranchsource"));

    // The source is read before and after the dialog, and the areas are rebuilt only when the two
    // differ; the null check covers a node that had no source yet.
    srcButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Get the current source for future comparison
        Variable currSource = getBranchTask().getTaskNode()
                                             .getNavigatorSourceVariable();

        SourceSelectionDialog ssd = new SourceSelectionDialog(getBranchTask()
                                                                  .getTaskNode());
        ssd.open();

        Variable newSource = getBranchTask().getTaskNode()
                                            .getNavigatorSourceVariable();

        // Only rebuild when the source actually changed (the old one may be null)
        if (currSource == null ? newSource != null : !currSource.equals(newSource))
        {
          refreshBranchAssignments();
        }
      }
    });

  }

  /**
   * Creates a bordered BranchAssignment in parent for every conditional of the branch task's node
   * and records it in _assignmentAreas. A node with no conditionals leaves the area empty, so
   * nothing is outlined.
   */
  private void addBranchAssignments(Composite parent)
  {
    Task branchTask = getBranchTask();
    TaskNode taskNode = branchTask.getTaskNode();
    Collection<Conditional> conditionals = taskNode.getConditionals();

    Iterator it = conditionals.iterator();
    while (it.hasNext())
    {
      Conditional cond = (Conditional) it.next();
      BranchAssignment assignArea = new BranchAssignment(parent, SWT.BORDER, cond,
                                                         branchTask);
      // Style the assignment area
      assignArea.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
      // Each area's width hint is taken from the parent's client area at the moment it is created.
      assignArea.setLayoutData(getBranchAssignmentLayoutData(parent));

      _assignmentAreas.add(assignArea);
    }

  }

  private void configureColors()
  {
    setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
  }

  private void configureLayout()
  {
    GridLayout layout = new GridLayout(1, false);
    setLayout(layout);
  }

  /**
   * One arrow click scrolls 150 pixels and one page click 300, on both bars.
   */
  private void configureScrollBars()
  {
    ScrollBar verticalBar = _sc.getVerticalBar();
    verticalBar.setIncrement(150);
    verticalBar.setPageIncrement(300);

    ScrollBar horizontalBar = _sc.getHorizontalBar();
    horizontalBar.setIncrement(150);
    horizontalBar.setPageIncrement(300);

  }

  /**
   * Builds the composite placed in the scrolled composite. Its paint listener draws a dark gray
   * rounded rectangle, 9 pixels wide with 5-pixel corner arcs, around the bounds of every
   * assignment area. The bounds are in this composite's coordinates because the areas are its
   * children.
   */
  private Composite createAssignmentArea()
  {
    // Create the composite holding the assignment areas; it draws their bounds
    final Composite assignmentArea = new Composite(_sc, SWT.NONE);
    assignmentArea.setLayout(getAssignmentAreaLayout());

    assignmentArea.addPaintListener(new PaintListener()
    {
      public void paintControl(PaintEvent e)
      {
        Rectangle bounds;

        Iterator it = _assignmentAreas.iterator();
        while (it.hasNext())
        {
          BranchAssignment a = (BranchAssignment) it.next();
          bounds = a.getBounds();

          LineAttributes la = new LineAttributes(9.0f);
          la.join = SWT.JOIN_ROUND;
          e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
          e.gc.setLineAttributes(la);
          e.gc.drawRoundRectangle(bounds.x, bounds.y, bounds.width,
                                  bounds.height, 5, 5);
        }
      }
    });
    assignmentArea.setLayoutData(getAssignmentAreaLayoutData());
    assignmentArea.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
    // Here getParent() is the panel's own method, because Listener has none, so a resize repaints
    // both this area and the panel's parent.
    assignmentArea.addListener(SWT.Resize, new Listener()
    {
      public void handleEvent(Event event)
      {
        assignmentArea.redraw();
        getParent().redraw();
      }
    });

    return assignmentArea;
  }

  /**
   * Creates the group as a child of the panel. When it is rebuilt it becomes the panel's last
   * child, so it still sits below the source button.
   */
  private Group createBranchAssignmentGroup()
  {
    _branchAssignmentGroup = new Group(this, SWT.SHADOW_ETCHED_IN);

    _branchAssignmentGroup.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
    _branchAssignmentGroup.setText(Messages.getString("property.tooltip.branchassignment"));
    _branchAssignmentGroup.setLayout(getBranchAssignmentGroupLayout());
    _branchAssignmentGroup.setLayoutData(getBranchAssignmentGroupLayoutData());

    return _branchAssignmentGroup;
  }

  private void createBranchToConditionMap()
  {
    Group assignmentGroup = createBranchAssignmentGroup();
    createScrolledComposite(assignmentGroup);
  }

  /**
   * Expanding both ways with a minimum size equal to the content's preferred size makes the
   * content fill the viewport. Scroll bars appear only when the viewport is smaller than that
   * size. The assignments are added before computeSize, so the minimum size includes them.
   */
  private void createScrolledComposite(Composite parent)
  {
    _sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.DOUBLE_BUFFERED);
    _sc.setLayout(new GridLayout());

    _sc.setExpandHorizontal(true);
    _sc.setExpandVertical(true);
    _sc.setShowFocusedControl(true);
    _sc.setLayoutData(getScrolledCompositeLayoutData());
    _sc.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);

    configureScrollBars();

    Composite assignAreas = createAssignmentArea();
    addBranchAssignments(assignAreas);

    // Set the content and activate the scrolled composite
    _sc.setContent(assignAreas);
    _sc.setMinSize(assignAreas.computeSize(SWT.DEFAULT, SWT.DEFAULT));

  }

  /**
   * A single column of equal width, with 20 pixels above the first area and 20 pixels between
   * areas.
   */
  private Layout getAssignmentAreaLayout()
  {
    GridLayout gl = new GridLayout(1, true);
    gl.marginTop = 20;
    gl.verticalSpacing = 20;
    gl.horizontalSpacing = 10;

    return gl;
  }

  private Object getAssignmentAreaLayoutData()
  {
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;

    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;

    return gd;
  }

  private Layout getBranchAssignmentGroupLayout()
  {
    return new GridLayout();
  }

  private Object getBranchAssignmentGroupLayoutData()
  {
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;

    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;

    return gd;
  }

  private Object getBranchAssignmentLayoutData(Composite parent)
  {
    // A height hint of -1 lets each area take its own preferred height, and top alignment keeps it
    // from stretching vertically.
    GridData gd = new GridData(parent.getClientArea().width, -1);
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;

    gd.verticalAlignment = SWT.TOP;
    gd.grabExcessVerticalSpace = false;

    return gd;
  }

  public CCombo getBranchList()
  {
    return _branchList;
  }

  public Task getBranchTask()
  {
    return _branchTask;
  }

  private Object getScrolledCompositeLayoutData()
  {
    GridData gd = new GridData();
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;

    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;

    return gd;
  }

  /**
   * Measures the preferred size of assignArea before the relayout and uses it as the scroll
   * minimum. It then sets assignArea as the scrolled content again, so passing a composite other
   * than the current content would swap it in. Layout then runs from the inside out: the area, the
   * scrolled composite, the group and the panel.
   */
  public void refresh(Composite assignArea)
  {
    _logger.debug("Refreshing composite: " + assignArea, Trail.DRAGANDDROP);
    Point size = assignArea.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);

    assignArea.redraw();
    assignArea.update();
    assignArea.layout(true);

    _sc.setMinSize(size.x, size.y);

    _sc.setContent(assignArea);
    _sc.layout(true);

    _sc.redraw();
    _sc.update();

    _branchAssignmentGroup.update();
    _branchAssignmentGroup.layout(true);

    update();
    layout(true);
  }

  /**
   * Disposing the group also disposes the old scrolled composite and every old assignment area.
   * The group and its contents are then built again from the node's current conditionals, and the
   * node is validated. The final layout positions the new group inside the panel.
   */
  private void refreshBranchAssignments()
  {
    _assignmentAreas = new Vector<BranchAssignment>();
    _branchAssignmentGroup.dispose();
    createBranchAssignmentGroup();
    createScrolledComposite(_branchAssignmentGroup);
    
    ModelFacade.getInstance().validate(getBranchTask().getTaskNode());
    
    layout(true);
  }

  /**
   * The facade keeps a reference to this panel until the dispose listener removes it, so disposing
   * the panel is what ends its event handling.
   */
  private void registerForEvents()
  {
    ModelFacade.getInstance().addObserver(this);

    addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        _logger.debug(_instance + " heard Dispose event.", Trail.DISPOSAL);
        unregisterForEvents();
      }
    });
  }

  public void setBranchList(CCombo branchList)
  {
    _branchList = branchList;
  }

  public void setBranchTask(Task task)
  {
    _branchTask = task;
  }

  private void unregisterForEvents()
  {
    _logger.debug(_instance + " unregistering for events.", Trail.DISPOSAL);

    ModelFacade.getInstance().deleteObserver(this);
  }

  /**
   * Reacts only to a BranchEvent of type BRANCH_SOURCE_TASK_CONDITIONALS_REFRESHED and ignores
   * every other notification.
   */
  public void update(Observable o, Object arg)
  {
    if (arg instanceof BranchEvent)
    {
      BranchEvent bEvent = (BranchEvent) arg;

      switch (bEvent.getType())
      {
        case BRANCH_SOURCE_TASK_CONDITIONALS_REFRESHED:
          _logger.debug(this
                            + " heard BRANCH_SOURCE_TASK_CONDITIONALS_REFRESHED event from ModelFacade.",
                        Trail.BRANCHES);
          TaskNode tNode = getBranchTask().getTaskNode();
          // The node's conditionals are refreshed first, so the rebuild below creates areas for
          // the new set.
          tNode.refreshSourceConditionals();

          refreshBranchAssignments();
          layout(true);
      }
    }
  }
}
