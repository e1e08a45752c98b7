package com.dranotia.es.wfb.gui.tasks.editors.branches;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Configuration;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.LabelEditor;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.SCLoader;
import com.dranotia.es.wfb.gui.events.BranchEvent;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;

import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Allows us to assign a condition to a branch.
 * 
 *         <hr>
 *         <br>
 *         The following diagram illustrates the design elements of a Branch Assignment user control.
 * 
 *         <pre>
 *   
 *                   -----------------------------------------
 *                   | LABEL    |  LABEL    |   SELECTOR     |
 *                   -----------------------------------------
 *                   
 * Element:             LABEL              LABEL                     SELECTOR
 * Logical Name:   [Conditional ID] [If support as a page] [ No branch assigned ]    
 * User Label:     [Conditional Name]   [is greater than] [ Path 1]
 *                                                        [ Path 2]
 *                                                        [ Path 3]
 *                                                        [ Path 4]
 * </pre>
 */
public class BranchAssignment extends Composite implements Observer
{

	private static final int NO_OF_COLUMNS = 3;

	/**
	 * @param args
	 */
	public static void main(String[] args)
	{
		final Display display = new Display();
		try
		{
			SCLoader loader = SCLoader.getInstance();
			loader.addSwtToClasspath();
			Properties logProperties = loader.loadLogProperties();
			PropertyConfigurator.configure(logProperties);
			new Configuration();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Shell shell = new Shell(display);
		FillLayout layout = new FillLayout(SWT.VERTICAL);
		shell.setLayout(layout);
		// Passing a null conditional and task here reaches getBranchTask().getTaskNode() while the
		// constructor builds the source label, so it fails.
		new BranchAssignment(shell, 4, null, null);

		shell.pack();
		shell.open();

		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
	}

	private final int _style;

	// Contains path that can be assigned to a condition
	private List<Path> _allPaths;

	private Path[] _branches;

	/** Drop-down selector for all path values */
	private CCombo _branchListControl;
	/** The task that owns the conditional */
	private Task _branchTask;
	// This conditional guy can be assigned to one of the contained paths
	private Conditional _conditional;
	// Label used to display and edit the condition's name
	private LabelEditor _conditionNameEditor;

	/**
	 * The composite that contains this user control.
	 */
	private Composite _container;

	/*
	 * User Controls =============
	 */
	// Displays a static "Then" label
	private Label _goToLabel;

	// All central logging is done here
	private WBLogger _logger = WBLogger.getInstance(BranchAssignment.class);

	// This member holds the previously selected value of the drop-down
	// list
	private Path _previousSelection = null;

	public BranchAssignment(Composite parent, int style, Conditional conditional, Task branchTask)
	{
		super(parent, style);

		// Check the parameters
		if (parent == null)
		{
			throw new IllegalArgumentException("The argument \"parent\" cannot be null");
		}

		_style = style;

		// Configure ourselves
		this.configureLayout();

		// These calls set the environment up to the 'correct' values
		this.setConditional(conditional);
		// The conditional and task must be set before the branch list and the child controls are
		// built, because each of them reads these fields.
		this.setBranchTask(branchTask);
		this.getListOfBranchesFromModel();

		// Keep a reference to the containing composite
		setContainer(parent);

		// Add the user interface
		createSourceVariableDisplay();
		// Children are created in grid order: the source label spans two columns, so the name
		// editor and "Then" label share the next row, followed by the selector.
		createCondition();
		createGoToLabel();
		createBranchSelector();

		this.addListeners();
		this.configureColors();
		this.configureFonts();
	}

	/**
	 * Add event listeners to this object.
	 */
	private void addListeners()
	{
		// Registers with the model facade singleton; removeListeners runs when this control is
		// disposed, so the facade does not keep it referenced.
		ModelFacade.getInstance().addObserver(this);
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				removeListeners();
			}
		});
	}

	/**
	 * Configure this object's colors.
	 */
	private void configureColors()
	{
		getConditionNameEditor().setBackground(getParent().getBackground());
		getBranchListControl().setBackground(getParent().getBackground());
	}

	/**
	 * Configure this object's fonts.
	 */
	private void configureFonts()
	{
		getConditionNameEditor().getLabel().setFont(getBranchListControl().getFont());
	}

	/**
	 * Configure this object's layout rules.
	 */
	private void configureLayout()
	{
		// Set the layout for the Condition. The user control containing the
		// condition should be a tightly packed group to make efficient use of
		// screen real estate.
		GridLayout layout = new GridLayout(NO_OF_COLUMNS, false);
		layout.marginTop = 10;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 5;
		setLayout(layout);
	}

	/**
	 * Configure the branch selector drop-down list.
	 */
	private void configureTheSelector()
	{
		// Add an item that indicates that the current condition has
		// not been assigned
		getBranchListControl().add(Messages.getString("condition.notAssigned.branch")); //$NON-NLS-1$

		// Don't allow the user to edit a menu option
		getBranchListControl().setEditable(false);

		// Populate the selector box with branch values
		Collection<Path> allPaths = ModelFacade.getInstance().getListOfBranches(getBranchTask());

		// Combo item i + 1 matches path i in the facade's branch list; item 0 is the "not
		// assigned" entry, and getSelectedBranch relies on this offset.
		for (Path path : allPaths)
		{
			getBranchListControl().add(path.getUserLabel());
		}

		// Add a selection listener
		getBranchListControl().addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{

				// Query the source of the event for the UI.
				int selectionIndex = getBranchListControl().getSelectionIndex();
				Path previousSelection = getPreviousSelection();

				// If we've had a selection before, then be sure to remove it
				// from the model
				if (previousSelection != null)
				{
					_logger.debug(this + " Previous selection: " + previousSelection.getUserLabel(), Trail.BRANCHES); //$NON-NLS-1$

					/*
					 * Verify that the condition has been assigned to a conditional path. If this condition hasn't been
					 * assigned, then we can assume it's a valid condition that hasn't been assigned to a conditional
					 * path.
					 */
					if (getBranchTask().getTaskNode().getPath(previousSelection.getId()) != null)
					{
						ModelFacade.getInstance().removeConditionFromBranch(getBranchTask(), getConditional(),
								previousSelection);
					}
				}

				// Do not process the selection event if the selection index is
				// zero because this is the option that indicates the condition
				// has been "unassigned".
				if (selectionIndex != 0)
				{
					// Get the 'selected' branch from the Model
					Path selectedBranch = getSelectedBranch();

					// Make sure the path is changed
					_logger.debug(this + " drop-down item selected. Selected item: " + selectedBranch.getUserLabel(), //$NON-NLS-1$
							Trail.BRANCHES);
					// Assign the condition to the path
					_logger.debug(this + " Assigning " + selectedBranch.getUserLabel() + " to " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							getConditional().asLabel(), Trail.BRANCHES);

					// Update the Model
					ModelFacade.getInstance().assignConditionToBranch(getBranchTask(), getConditional(), selectedBranch);

					// Set the 'previously' selected index so we can free off
					// the condition that we're currently mapped to
					setPreviousSelection(selectedBranch);
				}

				// Notify the model to update title decorator
				ModelFacade.getInstance().validate(getBranchTask().getTaskNode());
			}
		});
	}

	/**
	 * Create the 'selector' drop-down view control.
	 */
	private void createBranchSelector()
	{
		/*
		 * Create the branch drop-down list view
		 */
		setBranchList(new CCombo(this, SWT.NONE));

		// Configure the selector
		this.configureTheSelector();

		// Select already assigned branch
		selectTheBranchAssignedToThisConditional();

		// Assign the layout to the list control
		getBranchListControl().setLayoutData(getBranchListLayoutData());
	}

	/**
	 * Create the condition's display.
	 */
	private void createCondition()
	{
		// Add the 'Condition' name editor
		LabelEditor conditionNameEditor = new LabelEditor(this, SWT.NONE)
		{
			@Override
			protected String getInitialLabel()
			{
				return getConditional().asLabel();
			}

			@Override
			protected void updateLabel(String label)
			{
				getParent().layout(true);
			}
		};
		this.setConditionNameEditor(conditionNameEditor);
		conditionNameEditor.setLayoutData(getConditionNameEditorLayoutData());

		// Set the tint the appropriate tint
		conditionNameEditor.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);

	}

	/**
	 * Create the 'goto' label display.
	 */
	private void createGoToLabel()
	{
		// Add a label that says "Then"
		_goToLabel = new Label(this, SWT.NONE);
		_goToLabel.setAlignment(SWT.LEFT);

		_goToLabel.setText(" Then "); //$NON-NLS-1$
		_goToLabel.setLayoutData(getGoToLabelLayoutData());

		_goToLabel.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);

	}

	/**
	 * Create this source variable's display.
	 */
	private void createSourceVariableDisplay()
	{
		// Create a "free standing" label that indicates the name of the
		// source task for this conditional
		Label label = new Label(this, SWT.WRAP);
		label.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);

		label.setAlignment(SWT.LEFT);
		// Show where the condition is coming from
		Task branchTask = getBranchTask();
		TaskNode taskNode = branchTask.getTaskNode();
		String taskUserLabel = taskNode.getNavigatorSourceVariable().getTask().getUserLabel();
		String variableUserLabelId = taskNode.getNavigatorSourceVariable().getLabel();
		String variableUserLabel = Messages.getString(variableUserLabelId);

		label.setText("If " + taskUserLabel + " " + variableUserLabel); //$NON-NLS-1$ //$NON-NLS-2$

		label.setLayoutData(getSourceTaskDisplayLayoutData());
	}

	/**
	 * Access the branch selector drop-down control.
	 * 
	 * @return The branch list control
	 */
	private CCombo getBranchListControl()
	{
		return _branchListControl;
	}

	/**
	 * This call is responsible for laying out the UI used to show the contents of the branch control list view
	 * 
	 * @return A platform specific layout data element
	 */
	private Object getBranchListLayoutData()
	{
		// Create the 'correct' layout
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = NO_OF_COLUMNS - 1;
		layoutData.horizontalAlignment = SWT.RIGHT;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.verticalAlignment = SWT.TOP;
		layoutData.grabExcessVerticalSpace = true;

		// Return the result
		return layoutData;
	}

	/**
	 * @return The Task associated with this user control
	 */
	public Task getBranchTask()
	{
		return this._branchTask;
	}

	/**
	 * @return The conditional associated with this user control
	 */
	public Conditional getConditional()
	{
		return this._conditional;
	}

	/**
	 * Access the condition's name editor control.
	 * 
	 * @return The condition's name editor control
	 */
	public LabelEditor getConditionNameEditor()
	{
		return _conditionNameEditor;
	}

	/**
	 * Create the 'correct' layout for the condition's name editor control.
	 * 
	 * @return The platform specific optimal layout data
	 */
	private Object getConditionNameEditorLayoutData()
	{
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.LEFT;
		layoutData.grabExcessHorizontalSpace = false;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.grabExcessVerticalSpace = true;

		return layoutData;
	}

	/**
	 * Access this object's container.
	 * 
	 * @return This object's container
	 */
	public Composite getContainer()
	{
		return _container;
	}

	/**
	 * @return The 'Then' label
	 */
	public Label getGoToLabel()
	{
		return this._goToLabel;
	}

	/**
	 * @return Left justified optimal layout
	 */
	private Object getGoToLabelLayoutData()
	{
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = SWT.LEFT;
		layoutData.grabExcessHorizontalSpace = false;
		layoutData.verticalAlignment = SWT.TOP;
		layoutData.grabExcessVerticalSpace = true;

		// Return the result
		return layoutData;
	}

	/**
	 * Get the list of branches from the model.
	 */
	private void getListOfBranchesFromModel()
	{
		// Populate the selector box with branch values
		Collection<Path> allPaths = ModelFacade.getInstance().getListOfBranches(getBranchTask());

		// Update the internal data member
		_branches = new Path[allPaths.size()];
		allPaths.toArray(_branches);
	}

	/**
	 * This method will yield the previously selected value.
	 * 
	 * @return The previous selection of the drop-down control
	 */
	public Path getPreviousSelection()
	{
		return this._previousSelection;
	}

	/**
	 * This method will yield the currently selected path in the branch list control.
	 */
	protected Path getSelectedBranch()
	{
		// Query the 'selection' index from the drop-down
		int selectionIndex = getBranchListControl().getSelectionIndex();

		/*
		 * Note: This calculation subtracts one from the retrieved selection index. This is necessary because the first
		 * item in the branch list control is a message indicating that no branch is assigned. This violates the
		 * expectation that the cardinality of the branches displayed on-screen should correlate to a positive value
		 * when indexing into the list maintained by the TaskNode.
		 */
		selectionIndex = Math.max(selectionIndex - 1, 0);
		_logger.debug(this + " Adjusted selection index for drop-down item is: " + selectionIndex, Trail.BRANCHES); //$NON-NLS-1$

		// Query the branches for the selection that the user made
		Path selectedBranch = _branches[selectionIndex];

		// Return the result
		return selectedBranch;
	}

	/**
	 * Get the displayed index associated with the drop-down list where the logical name is found.
	 * 
	 * @param userLabel The label to query the index for
	 * @return The index of the label or 0 if not found
	 */
	private int getSelectionIndex(String userLabel)
	{
		String[] items = getBranchListControl().getItems();

		// Labels are compared with equals, so when two paths share a label the first match wins,
		// and any later path with the same label can't be selected.
		for (int i = 0; i < items.length; i++)
		{
			// Query each item to determine if it is our drop-down
			if (items[i].equals(userLabel))
			{
				_logger.debug(this + " Selection index: " + i, Trail.BRANCHES); //$NON-NLS-1$
				return i;
			}
		}

		// Assumes 0 means not found (assuming the first item indicates no branch assigned)
		return 0;
	}

	/**
	 * Retrieve the 'correct' layout for the source task's variable display.
	 * 
	 * @return The source task's variable display
	 */
	private Object getSourceTaskDisplayLayoutData()
	{
		GridData layoutData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		layoutData.horizontalSpan = NO_OF_COLUMNS - 1;
		layoutData.horizontalAlignment = SWT.LEFT;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.grabExcessVerticalSpace = false;

		return layoutData;
	}

	/**
	 * Clean-up all subscriptions from the Model
	 */
	private void removeListeners()
	{
		ModelFacade.getInstance().deleteObserver(this);
	}

	/**
	 * This method is responsible for determining the assigned branch and then selecting the associated selector drop
	 * down index.
	 */
	private void selectTheBranchAssignedToThisConditional()
	{
		// Query the Model for the a list of Paths 'available' to this
		// conditional
		Task branchTask = getBranchTask();
		TaskNode taskNode = branchTask.getTaskNode();
		Collection<Path> allPaths = taskNode.getConditionalPaths();
		_logger.debug(this + " Here's a list of all the branches available for assignment: " + allPaths, Trail.BRANCHES); //$NON-NLS-1$

		// When several paths hold this conditional, the last one in the list decides both the
		// selection and _previousSelection.
		int selectionIndex = 0; // Represents an 'unassigned' condition

		// For each path, see if it is handling out conditional
		for (Path path : allPaths)
		{
			// See if this branch contains our conditional
			Collection<Conditional> conditionals = path.getConditionals();
			_logger.debug(this + " List of conditionals assigned to path '" + path.getUserLabel() + ": " + conditionals, //$NON-NLS-1$ //$NON-NLS-2$
					Trail.BRANCHES);
			if (conditionals.contains(getConditional()))
			{
				// Align the drop-down list to the correct value
				selectionIndex = getSelectionIndex(path.getUserLabel());
				_logger.debug(this + " Path " + path.getUserLabel() + " contains conditional: " + getConditional()
						+ ". Selection index for path is: " + selectionIndex, Trail.BRANCHES);

				this.setPreviousSelection(path);
			}
		}

		// Select the correct 'assigned' (or 'not assigned') drop-down item
		getBranchListControl().select(selectionIndex);
	}

	/**
	 * Set the branch list control.
	 * 
	 * @param branchList The branch list control
	 */
	public void setBranchList(CCombo branchList)
	{
		_branchListControl = branchList;
	}

	/**
	 * Set this object's Task.
	 * 
	 * @param branchTask This object's Task
	 */
	public void setBranchTask(Task branchTask)
	{
		_branchTask = branchTask;
	}

	/**
	 * Set this object's conditional.
	 * 
	 * @param conditional This object's conditional
	 */
	public void setConditional(Conditional conditional)
	{
		_conditional = conditional;
	}

	/**
	 * Set the condition's name editor control.
	 * 
	 * @param conditionNameEditor The condition's name editor control
	 */
	public void setConditionNameEditor(LabelEditor conditionNameEditor)
	{
		_conditionNameEditor = conditionNameEditor;
	}

	/**
	 * Set this object's container.
	 * 
	 * @param container This object's container
	 */
	public void setContainer(Composite container)
	{
		_container = container;
	}

	/**
	 * @param goToLabel The 'Then' label to assign
	 */
	public void setGoToLabel(Label goToLabel)
	{
		this._goToLabel = goToLabel;
	}

	/**
	 * This method will set the previously selected value.
	 * 
	 * @param previousSelection The previously selected value.
	 */
	public void setPreviousSelection(Path previousSelection)
	{
		this._previousSelection = previousSelection;
	}

	/**
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Condition: '" + getConditional().asLabel() + "'."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Rebuilds the branch selector when branches are created, deleted or renamed.
	 */
	@Override
	public void update(Observable observable, Object event)
	{
		// Events will be BranchEvents
		if (!isDisposed() && event instanceof BranchEvent)
		{
			BranchEvent branchEvent = (BranchEvent) event;
			switch (branchEvent.getType())
			{
			// The created and deleted cases both reload _branches, because the number of paths
			// changed. The log text says only "BRANCH_CREATED" for either.
			case BRANCH_CREATED:
			case BRANCH_DELETED:
				_logger.debug(this + " heard BRANCH_CREATED event from ModelFacade.", Trail.BRANCHES); //$NON-NLS-1$
				// The old combo is disposed before a new one is created, so the new one takes its
				// grid cell as the last child. The new combo reselects its item from the model.
				getBranchListControl().dispose();
				createBranchSelector();
				// _branches is reloaded after the selector is rebuilt. It comes from the same
				// facade query that filled the combo, so the item indexes still match.
				getListOfBranchesFromModel();
				layout(true);
				break;
			// A rename keeps the same paths in the same order, so _branches stays valid and only
			// the labels in the combo are rebuilt.
			case BRANCH_NAME_CHANGED:
				_logger.debug(this + " heard BRANCH_NAME_CHANGED event from ModelFacade.", Trail.BRANCHES); //$NON-NLS-1$
				getBranchListControl().dispose();
				createBranchSelector();
				layout(true);
				break;
			default:
				break;
			}
		}
	}
}
