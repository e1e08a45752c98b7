/*
 * Holds the single open Workflow and the GUI-facing state around it: the selected task, how many
 * times each task has been selected, and one label registry per branch task. createWorkflow or
 * loadWorkflow must run before the editing methods, because those methods dereference the current
 * workflow. Both entry points detach every observer from the previous workflow, reset the counts
 * and registries, select the "system" task and broadcast WORKFLOW_CREATED. Edits to branches,
 * conditions and tasks go through the Workflow, usually mark it modified, and announce the change
 * to observers. The facade also observes its own workflow so that deleted tasks lose their
 * selection counts.
 */
package com.dranotia.es.wfb.control;

import com.google.common.collect.Maps;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.deploy.DeployMethod;
import com.dranotia.es.wfb.deploy.DeployToFile;
import com.dranotia.es.wfb.deploy.DeployViaHermes;
import com.dranotia.es.wfb.deploy.SolutionDeployer;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.BranchEvent;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.events.TaskSelectEvent;
import com.dranotia.es.wfb.gui.menu.DeployInfo;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.warnings.WarningManager;
import com.dranotia.es.wfb.model.LastPlatformUsed;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.UserLabelRegistry;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;
import com.dranotia.es.wfb.model.license.LicenseException;
import com.dranotia.es.wfb.model.license.LicenseManager;
import com.dranotia.es.wfb.model.license.SoCoLicenseFeature;
import com.dranotia.es.wfb.model.license.Validatable;
import com.dranotia.es.wfb.model.navigation.NavigatorConfigurationException;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalService;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.tasks.CoreTask;
import com.dranotia.es.wfb.model.tasks.TaskFactory;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.saveFile.SaveFileCreator;
import com.dranotia.es.wfb.saveFile.SaveFileLoader;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Extends Observable so that GUI components can subscribe to the ControlEvent subclasses it sends,
 * and implements Observer so it can register on each Workflow it opens.
 */
public class ModelFacade extends Observable implements Controller, Observer
{
	/**
	 * Set by the first getInstance call and never replaced afterwards, so every caller shares the
	 * same workflow and selection state.
	 */
	private static ModelFacade _instance;


	public static ModelFacade getInstance()
	{
		if (null == _instance)
		{
			_instance = new ModelFacade();
		}
		return _instance;
	}

	private WBLogger    _logger				  = null;
	/**
	 * True after createWorkflow and false after loadWorkflow; setSelectedTask flags a first
	 * selection only while it is true, so loaded workflows never report one.
	 */
	private boolean     _newWorkflow;
	private Task        _selectedTask;
	private TaskFactory _taskFactory;
	/**
	 * Maps each task to how many times it became the selected task. initializeSelectionCounts
	 * replaces the table, and entries are removed when the workflow reports TASK_DELETED.
	 */
	private Hashtable<Task,Integer>	_taskSelectionCounts;
	Workflow            _workflow;
	/**
	 * One registry per branch task, created on first request and cleared whenever a workflow is
	 * created or loaded, so labels never carry over between workflows.
	 */
	private final Map<Task,UserLabelRegistry> _taskToLabelRegistryMap = Maps.newHashMap();
	private Calendar _calendar;
	
	/**
	 * Constructs a new ModelFacade.
	 *
	 */
	private ModelFacade()
	{
		super();
		_logger = WBLogger.getInstance(ModelFacade.class);
		_taskFactory = TaskFactory.getInstance();
		_taskSelectionCounts = new Hashtable<Task, Integer>();
	}

	/**
	 * Rejects any task that is not a BRANCH. If the node refuses the conditional, the exception is
	 * only printed and the workflow stays unmodified. No event is sent either way.
	 */
	public void assignConditionToBranch(Task branchTask, Conditional conditional, Path selectedBranch)
	{
		if (branchTask.getTaskClassification() != Task.TaskClassification.BRANCH)
		{
			throw new IllegalArgumentException(branchTask.getUserLabel() + " is not a Branch Task");
		}
		try
		{
			branchTask.getTaskNode().addConditionalToPath(conditional, selectedBranch);
			_workflow.setWorkflowModified(true);
		}
		catch (NavigatorConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	public void createABranch(Task branchTask) throws NavigatorConfigurationException
	{
		TaskNode taskNode = branchTask.getTaskNode();

		// Get a "branch" number for the new path
		taskNode.getAllPaths();
		// The label is produced by this task's own registry from the localized Branch string, so
		// the labels of different branch tasks are tracked separately.
		String branchName = getNextBranchLabel(branchTask);
		Path path = _workflow.createBranchPath(branchName);
		taskNode.addPath(path);
		_workflow.setWorkflowModified(true);
		
		// java.util.Observable delivers nothing from notifyObservers unless setChanged was called
		// first, so every broadcast in this class pairs the two calls.
		setChanged();
		BranchEvent branchEvent = new BranchEvent(ControlEvent.Type.BRANCH_CREATED, path);
		notifyObservers(branchEvent);	
	}

	private String getNextBranchLabel(Task branchTask)
	{
		UserLabelRegistry registry = getLabelRegistryForBranchTask(branchTask);		
		return registry.transformLabel(Messages.getString("property.tooltip.Branch"));
	}	
	
	/**
	 * Lookup uses the Task's equals and hashCode. A missing entry is filled with a fresh registry,
	 * so this never returns null and repeated calls for one task share a single registry.
	 */
	public UserLabelRegistry getLabelRegistryForBranchTask(Task branchTask)
	{
		UserLabelRegistry registry = _taskToLabelRegistryMap.get(branchTask);
		if (null == registry )
		{
			registry = new UserLabelRegistry();
			_taskToLabelRegistryMap.put(branchTask, registry);
		}
		return registry;
	}
	
	/**
	 * Records the labels of the task's existing conditional paths in its registry, so that later
	 * label generation and renames see the names already in use.
	 */
	public void registerBranchNames(Task branchTask)
	{
		UserLabelRegistry registry = getLabelRegistryForBranchTask(branchTask);
		for (Path path : branchTask.getTaskNode().getConditionalPaths())
		{
			registry.registerLabel(path.getUserLabel());
		}
	}
	
	/**
	 * @see com.dranotia.es.wfb.control.Controller#createWorkflow(Platform)
	 */
	@Override
	public void createWorkflow(Platform requestedPlatform)
	{
		// A MOBILE request without the MOBILE license feature silently falls back to the default
		// platform. The adjusted platform is the one used for the workflow and remembered as last
		// used.
		Platform platform = requestedPlatform;
		if (platform == Platform.MOBILE && !LicenseManager.getInstance().hasAccessToFeature(SoCoLicenseFeature.MOBILE))
		{
			// Mobile was requested but we don't have a license for it.
			platform = WorkflowConstants.DEFAULT_PLATFORM;
		}
		_logger.debug("Creating new workflow.");
		// Observers are detached from the old workflow's tasks and properties before _workflow is
		// replaced; after this point nothing holds a reference to reach them.
		releaseAllObservers();
		initializeSelectionCounts();

		// The barcode template registry is emptied so that templates from the previous workflow
		// are not offered in the new one.
		BarcodeTemplateRegistry.getInstance().clear();

		_newWorkflow = true;
		_workflow = new Workflow(platform);
		_workflow.addObserver(this);
		// The system task is assigned directly rather than through setSelectedTask, so no
		// TASK_SELECTED event is sent and its visit count stays at zero.
		_selectedTask = getTask("system");
		_selectedTask.setUserLabel(Messages.getString("system.label"));
		
		_logger.debug("Workflow created", Trail.WORKFLOW);

		LastPlatformUsed.setLastPlatformUsed(platform);	
		ControlEvent controlEvent = new ControlEvent(ControlEvent.Type.WORKFLOW_CREATED, this);
		controlEvent.setDetail(ControlEvent.DetailType.NEW_WORKFLOW);
		setChanged();
		notifyObservers(controlEvent);

		// The modified flag is cleared after every earlier step that can touch the workflow,
		// including labelling the system task, so a fresh workflow starts out unmodified.
		DeployInfo.newInstance(); // New workflow, so let's get fresh deployment
		// information
		getWorkflow().setWorkflowModified(false);
	}

	/**
	 * @see com.dranotia.es.wfb.control.Controller#deployWorkflow(com.dranotia.es.wfb.deploy.DeployMethod)
	 */
	@Override
	public void deployWorkflow(DeployMethod mode) throws Exception
	{
		// The deployer is chosen by the method's type, and any type other than the two handled
		// returns without deploying or throwing. shutDown runs after deploy returns false as well
		// as true. On failure the thrown Exception carries the deployer's status resource id as
		// its message.
		_logger.debug("Deploying to address [" + mode.getDeviceAddress() + "].");

		boolean rc = false;
		SolutionDeployer solutionDeployer = null;
		switch (mode.getType())
		{
		case DEPLOY_VIA_HERMES:
			solutionDeployer = new DeployViaHermes(mode);
			break;
		case DEPLOY_TO_FILE:
			solutionDeployer = new DeployToFile(mode);
			break;
		default:
			return;
		}
		rc = solutionDeployer.deploy(_workflow);
		solutionDeployer.shutDown();
		if (!rc)
		{
			throw new Exception(solutionDeployer.getStatusResourceId());
		}
	}

	public Task getSelectedTask()
	{
		return _selectedTask;
	}

	/**
	 * A task that has never been selected, or whose entry was removed on deletion, reports 0.
	 */
	public int getSelectionCount(Task selectedTask)
	{
		if (_taskSelectionCounts == null)
		{
			throw new IllegalStateException("_taskSelectionCounts has not been initialized!");
		}

		Integer selectCount = _taskSelectionCounts.get(selectedTask);

		return (selectCount != null) ? selectCount.intValue() : 0;
	}

	/**
	 * @see com.dranotia.es.wfb.control.Controller#getTask(String)
	 */
	@Override
	public Task getTask(String taskId)
	{
		// Delegates to the current workflow, so it fails if no workflow has been created or loaded
		// yet.
		_logger.debug("Retrieving task " + taskId + ".", Trail.WORKFLOW, Trail.TASKS);
		return _workflow.getTask(taskId);
	}

	public Iterator<Task> getTaskDescriptions()
	{
		// Builds one description per type the factory knows. A type without a description aborts
		// the whole call with a NullPointerException instead of being skipped, and the returned
		// iterator walks a fresh Vector.
		_logger.debug("Retrieving task descriptions.");
		Vector<Task> _taskDescriptions = new Vector<Task>();
		Iterator<TaskFactory.TaskKey> allTypes = _taskFactory.getAllTypes();
		while (allTypes.hasNext())
		{
			TaskFactory.TaskKey typeId = allTypes.next();
			Task taskDescription = _taskFactory.getDescription(typeId);

			if (taskDescription == null)
			{
				throw new NullPointerException("Could not find task description for " + typeId);
			}
			_taskDescriptions.addElement(taskDescription);
		}
		return _taskDescriptions.iterator();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dranotia.es.wfb.control.Controller#getWorkflow()
	 */
	@Override
	public Workflow getWorkflow()
	{
		return _workflow;
	}

	public void incrementNumberOfVisits(Task selectedTask)
	{
		_logger.debug("incrementSelectionCount(Task) top", Trail.TASKS);
		if (_taskSelectionCounts == null)
		{
			throw new IllegalStateException("_taskSelectionCounts has not been initialized!");
		}

		// A missing entry counts as 0, so the first call for a task stores 1 and the second stores
		// 2.
		Integer selectionCount = _taskSelectionCounts.get(selectedTask);

		if (selectionCount == null)
		{
			selectionCount = Integer.valueOf(0);
		}

		_taskSelectionCounts.put(selectedTask, selectionCount = Integer.valueOf(selectionCount.intValue() + 1));
		_logger.debug("incrementSelectionCount(Task) bottom", Trail.TASKS);
	}

	void initializeSelectionCounts()
	{
		_logger.debug("initializeSelectionCounts() top", Trail.TASKS);
		// The table is replaced with a new one rather than cleared, and the branch label
		// registries are reset at the same time.
		_taskSelectionCounts = new Hashtable<Task, Integer>();
		_taskToLabelRegistryMap.clear();		
		_logger.debug("initializeSelectionCounts() bottom", Trail.TASKS);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dranotia.es.wfb.control.Controller#loadWorkflow(java.io.InputStream,
	 *      java.lang.String)
	 */
	@Override
	public void loadWorkflow(InputStream fin, String passphrase) throws InvalidValueException, LicenseException
	{
		// The file is parsed before any state changes, so a parse failure or license refusal
		// leaves the current workflow, its observers and the selection untouched.
		_logger.debug("Loading workflow from file.");

		SaveFileLoader saver = new SaveFileLoader();
		Workflow oldWorkflow = getWorkflow();
		Workflow workflow;
		try
		{
			// A null passphrase selects the plain load. Otherwise the passphrase both decrypts the
			// stream and is stored on the loaded workflow.
			if ( null == passphrase )
			{
				workflow = saver.loadWorkflowFromStream(fin);
			}
			else
			{
				workflow = saver.loadWorkflowFromStream(fin, passphrase);
				workflow.setUserPassphrase(passphrase);
			}
		}
		catch (WorkflowException e)
		{
			// A failed load leaves the open workflow and its observers as they were.
			throw new InvalidValueException(e.getMessage());
		}

		// The license check comes after the load because the platform is known only from the file.
		// On failure the open workflow stays, and the menus go back to its platform.
		if ( !licensedToOpenWorkflow(workflow) )
		{
			MenuBar.getInstance().indicatePlatformChange(oldWorkflow.getPlatform());
			throw new LicenseException("This Solution Composer installation is not licensed to open " + workflow.getPlatform().name() + " workflows.");
		}

		// From here on the new workflow is accepted, so the same reset sequence as createWorkflow
		// runs.
		_newWorkflow = false;

		releaseAllObservers();

		initializeSelectionCounts();

		if ( null != oldWorkflow )
		{
			// The outgoing workflow's modified flag is cleared before the new workflow replaces
			// it.
			oldWorkflow.setWorkflowModified(false);
		}
		_workflow = workflow;
		_workflow.addObserver(this);
		LastPlatformUsed.setLastPlatformUsed(_workflow.getPlatform());	
		_selectedTask = getTask("system");
		_selectedTask.setUserLabel(Messages.getString("system.label"));
		setChanged();
		ControlEvent controlEvent = new ControlEvent(ControlEvent.Type.WORKFLOW_CREATED, this);
		// SAVED_WORKFLOW lets observers tell a loaded workflow from a new one, since both send
		// WORKFLOW_CREATED.
		controlEvent.setDetail(ControlEvent.DetailType.SAVED_WORKFLOW);
		notifyObservers(controlEvent);
		// Unlike createWorkflow, a load validates the whole workflow, which broadcasts
		// VALIDATION_COMPLETED after WORKFLOW_CREATED.
		validate();
		getWorkflow().setWorkflowModified(false);
	}
	
	/**
	 * Only MOBILE workflows need a license here, and a missing LicenseManager counts as
	 * unlicensed. Every other platform returns true.
	 */
	private boolean licensedToOpenWorkflow(Workflow workflow)
	{
		LicenseManager licenseManager = LicenseManager.getInstance();
		if ( workflow.getPlatform() == Platform.MOBILE &&
				(null == licenseManager || !licenseManager.hasAccessToFeature(SoCoLicenseFeature.MOBILE)) )
		{
			return false;
		}
		return true;
	}

	public void refreshBranchTaskConditionals(Task task)
	{
		// Changes nothing on the task itself; it marks the workflow modified and tells observers
		// to re-read the branch task's conditionals.
		_workflow.setWorkflowModified(true);
		setChanged();
		BranchEvent branchEvent = new BranchEvent(ControlEvent.Type.BRANCH_SOURCE_TASK_CONDITIONALS_REFRESHED, task);
		notifyObservers(branchEvent);			
	}

	private void releaseAllObservers()
	{
		// Does nothing before the first workflow exists. Otherwise it clears the observers of
		// every task returned by getAllTasks, then those of the workflow itself, which includes
		// this facade.
		if (_workflow != null)
		{
			_logger.debug("Releasing all observers for workflow.", Trail.WORKFLOW);
			for (Task task : _workflow.getAllTasks())
			{
				releaseTaskObservers(task);
			}

			_workflow.deleteObservers();
		}
	}

	private void releaseTaskObservers(Task task)
	{
		// Depth first: each sub-task's tree is cleared before this task's own properties and, for
		// a CoreTask, the task's own observers.
		Task[] subTasks = task.getSubTasks();

		// Release observers for sub-tasks as well.

		for (Task subTask : subTasks)
		{
			releaseTaskObservers(subTask);
		}

		for (Property property : task.getProperties())
		{
			property.deleteObservers();
		}

		if (task instanceof CoreTask)
		{
			((CoreTask) task).deleteObservers();
		}
	}

	/**
	 * Mirrors assignConditionToBranch: only BRANCH tasks are accepted, and a refused removal is
	 * printed without marking the workflow modified.
	 */
	public void removeConditionFromBranch(Task branchTask, Conditional conditional, Path selectedBranch)
	{
		if (branchTask.getTaskClassification() != Task.TaskClassification.BRANCH)
		{
			throw new IllegalArgumentException(branchTask.getUserLabel() + " is not a Branch Task");
		}
		try
		{
			branchTask.getTaskNode().removeConditionalFromPath(conditional, selectedBranch);
			_workflow.setWorkflowModified(true);
		}
		catch (NavigatorConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dranotia.es.wfb.control.Controller#saveScript(java.io.OutputStream,
	 *      java.lang.String)
	 */
	@Override
	public void saveScript(OutputStream fout, String passphrase)
	{
		// Writes the current workflow with the given passphrase. The modified flag is not reset
		// here.
		SaveFileCreator saver = new SaveFileCreator();
		saver.saveWorkflowToStream(_workflow, fout, passphrase);
	}

	public void setBranchUserLabel(Path path, String newName)
	{
		String oldName = path.getUserLabel();
		// The registry belongs to the task owning the path's parent node, that is, the branch task
		// the path leaves from.
		UserLabelRegistry labelRegistry = getLabelRegistryForBranchTask(path.getParentNode().getTask());
		// The new label is registered before the old one is removed, and the path is renamed in
		// between. Observers hear BRANCH_NAME_CHANGED, but the workflow is not marked modified
		// here.
		labelRegistry.registerLabel(newName);
		path.setUserLabel(newName);
		labelRegistry.removeLabel(oldName);
		setChanged();
		BranchEvent branchEvent = new BranchEvent(ControlEvent.Type.BRANCH_NAME_CHANGED, path);
		notifyObservers(branchEvent);				
	}

	public void setSelectedTask(String taskId)
	{
		_logger.debug("setSelectedTask() called.", Trail.TASKS, Trail.TASKCONTROL, Trail.DESIGNPANE,
				Trail.TASKSELECTION);

		if (taskId == null)
		{
			throw new IllegalArgumentException("Task Id cannot be null.");
		}

		// Locate the task the user is interested in.
		Task newlySelectedTask = _workflow.getTask(taskId);
		// Leaving a non-system task for a different one validates the node of the task being left.
		// This also happens when the workflow finds no task for the id, because equals(null) is
		// false.
		Task currentlySelectedTask = getSelectedTask();
		if ((currentlySelectedTask != null) && (!currentlySelectedTask.equals(newlySelectedTask)) &&
				(currentlySelectedTask.getTaskClassification() != Task.TaskClassification.SYSTEM))
		{
			_logger.debug("Selected task before change: " + currentlySelectedTask.getUserLabel(), Trail.TASKS,
					Trail.TASKCONTROL, Trail.DESIGNPANE, Trail.TASKSELECTION);
			this.validate(currentlySelectedTask.getTaskNode());
		}
		
		// An unknown id changes no selection and sends no event.
		if (newlySelectedTask != null)
		{
			_logger.debug("Task requested for selection: " + newlySelectedTask.getUserLabel(), Trail.TASKS,
					Trail.TASKCONTROL, Trail.DESIGNPANE, Trail.TASKSELECTION);

			_selectedTask = newlySelectedTask;

			// Notify observers of a change.
			_logger.debug("Setting selected task to: '" + _selectedTask.getUserLabel() + "'. Notifying observers.",
					Trail.TASKS, Trail.TASKCONTROL, Trail.DESIGNPANE, Trail.TASKSELECTION);
			setChanged();
			TaskSelectEvent taskSelectEvent = new TaskSelectEvent(ControlEvent.Type.TASK_SELECTED, _selectedTask);
			// The count is read before it is incremented. For example, the first selection of a
			// task in a new workflow reads 0, so firstSelection is true and the count becomes 1. A
			// later return reads 1 and sends false.
			int selectionCount = getSelectionCount(_selectedTask);
			boolean firstSelection = _newWorkflow && selectionCount < 1;
			taskSelectEvent.setFirstSelection(firstSelection);
			notifyObservers(taskSelectEvent);

			// Increment the number of visits.
			if (!newlySelectedTask.equals(currentlySelectedTask))
			{
				// Reselecting the task that is already selected still sends TASK_SELECTED but
				// leaves its count unchanged.
				incrementNumberOfVisits(_selectedTask);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.dranotia.es.wfb.control.Controller#startGUI()
	 */
	@Override
	public void startGUI()
	{

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observed, Object event)
	{
		// Only Workflow notifications are handled, and their argument is cast to WorkflowEvent.
		// TASK_DELETED drops the task's count, so getSelectionCount reports 0 for it afterwards.
		if (observed instanceof Workflow)
		{
			WorkflowEvent wfEvent = (WorkflowEvent) event;
			switch (wfEvent.type)
			{
			case TASK_DELETED:
			{
				_logger.debug("Heard TASK_DELETED");
				_taskSelectionCounts.remove(wfEvent.task);
				break;
			}
			default:
				break; // Do nothing
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.dranotia.es.wfb.control.Controller#validate(com.dranotia.es.wfb.model.license.Validatable)
	 */
	@Override
	public void validate(Validatable validatableObject)
	{
		// Validate the object.
		validatableObject.validate();

		// Notify observers that we're done with validation.
		_logger.debug("Broadcasting VALIDATION_COMPLETED event", Trail.VALIDATION);
		// VALIDATION_COMPLETED is broadcast after validate returns, whatever the outcome. It
		// carries no reference to the object that was validated.
		ControlEvent controlEvent = new ControlEvent(ControlEvent.Type.VALIDATION_COMPLETED, this);
		broadcastEvent(controlEvent);
	}

	public void validateProperty(Property property)
	{		
		Task task = property.getTask();
		Validatable validatable = property;
		// On the first visit (count 1 or less) only the property is validated. From the second
		// visit on, the whole task node is validated instead, so the property's siblings are
		// checked too.
		if (this.getSelectionCount(task) > 1)
		{
			// This is not the first time task is visited; validate only the task node.
			validatable = task.getTaskNode();
		}
		this.validate(validatable);
	}

	public Collection<Path> getListOfBranches(Task branchTask)
	{
		// Same BRANCH guard as the condition methods. The paths come straight from the task's
		// node.
		if (branchTask.getTaskClassification() != Task.TaskClassification.BRANCH)
		{
			throw new IllegalArgumentException(branchTask.getUserLabel() + " is not a Branch Task");
		}
		TaskNode taskNode = branchTask.getTaskNode();
		return taskNode.getAllPaths();
	}

	private TaskNode getParentTaskNodeOrRootNode(String parentTaskId)
	{
		// A null parent id stands for the top of the task graph, and yields its root node.
		if (parentTaskId != null)
		{
			return getWorkflow().getTask(parentTaskId).getTaskNode();	
		}
		else
		{
			return getInstance().getWorkflow().getTaskGraph().getRoot();
		}
	}

	public void insertNode(Task task, Path path)
	{
		Workflow workflow = this.getWorkflow();		
		// A node is created for the task and inserted on the path. If the insert fails, the error
		// is printed and the workflow is not marked modified by this method.
		TaskNode node = workflow.createTaskNode(task);
		try
		{
			workflow.insertNode(node, path);
		}
		catch (NavigatorConfigurationException e)
		{
			e.printStackTrace();
		}		
	}

	public Task createTask(String taskType)
	{
		Workflow workflow = this.getWorkflow();		
		Task task = null;
		try
		{
			// The warning manager's task count is updated only when creation succeeds. The display
			// name is based on the localized key "task.<type>.label".
			task = workflow.createTask(taskType);
			WarningManager.getInstance().updateTaskCount(taskType, WorkflowEvent.Type.TASK_CREATED);
		}
		catch (WorkflowException e)
		{
			e.printStackTrace();
		}
		workflow.setWorkflowModified(true);
		workflow.assignUniqueTaskName(task, Messages.getString("task."+taskType+".label"));
		return task;
	}	
	
	public void deleteTask(Task taskToDelete)
	{
		// Branch tasks are removed together with the subgraph reached from their own node. Other
		// tasks are removed singly. Each removed task lowers the warning manager's count for its
		// type.
		if (taskToDelete.getTaskClassification() == Task.TaskClassification.BRANCH)
		{
			// Branch requires cascaded delete
			this.doCascadedDelete(taskToDelete.getTaskNode());
		}
		else
		{
			_logger.debug("Deleting task: " + taskToDelete.getUserLabel(), Trail.DELETE);		
			try
			{
				this.getWorkflow().removeTask(taskToDelete.getTaskId());		
				this.getWorkflow().setWorkflowModified(true);
				WarningManager.getInstance().updateTaskCount(taskToDelete.getTaskType(), WorkflowEvent.Type.TASK_DELETED);
			}
			catch (NavigatorConfigurationException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void broadcastEvent(ControlEvent controlEvent)
	{
		// Public helper that pairs setChanged with notifyObservers, for callers that need to send
		// arbitrary control events.
		setChanged();
		_logger.debug("broadcasting event: " + controlEvent, Trail.EVENTS);
		notifyObservers(controlEvent);
	}

	public void validate()
	{
		this.validate(_workflow);
	}

	public void deleteBranch(Task branchTask, Path branchTaskPath)
	{
        // The path is detached from the branch node first, then the tasks reached from the path's
        // next node are deleted. The event carries the removed path.
        TaskNode taskNode = branchTask.getTaskNode();
        taskNode.removePath(branchTaskPath);
		this.doCascadedDelete(branchTaskPath.getNextNode());		
		_workflow.setWorkflowModified(true);
		setChanged();
		BranchEvent branchEvent = new BranchEvent(ControlEvent.Type.BRANCH_DELETED, branchTaskPath);
		notifyObservers(branchEvent);
	}

	private void doCascadedDelete(TaskNode startingNode)
	{
		// The traversal service decides which nodes are visited; the adapter only deletes what it
		// is handed. A traversal failure is printed, and deletions already done stay in place.
		TaskGraphTraversalService traversalService = TaskGraphTraversalService.getServiceForAdapter(new CascadedDelete());
		try
		{
			traversalService.traverseGraphFromNode(startingNode);
		}
		catch (WorkflowException e)
		{
			e.printStackTrace();
		}		
	}

	/**
	 * An internal TaskNode traversal adapter that deletes the task of every node it visits.
	 */
	private class CascadedDelete implements TaskGraphTraversalAdapter
	{
	
		/*
		 * (non-Javadoc)
		 * @see com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter#processTaskNode(com.dranotia.es.wfb.model.navigation.TaskNode)
		 */
		@Override
		public void processTaskNode(TaskNode node)
		{
			// Each visited node's task is removed from the workflow and counted out of the warning
			// totals. A removal failure is caught here, so it never reaches the traversal service.
			Task thisTask = node.getTask();
            try
			{
            	_logger.debug("Deleting task: " + thisTask.getUserLabel(), Trail.DELETE);				
			    getWorkflow().removeTask(thisTask.getTaskId());
			    getWorkflow().setWorkflowModified(true);
                WarningManager.getInstance().updateTaskCount(thisTask.getTaskType(), WorkflowEvent.Type.TASK_DELETED);
			}
			catch (NavigatorConfigurationException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
	public Date getLicenseEndDate(SoCoLicenseFeature feature){
		// Returns null for a "permanent" feature or when the text fails to parse. Otherwise the
		// text is read as day, short month name and year in the default locale, then moved to the
		// last millisecond of that day, so the license stays valid through its whole final day.
		Date licenseEndDate = null;
	    String featureExpirationDate = LicenseManager.getInstance().getFeatureExpirationDate(feature);
		if(!featureExpirationDate.equals("permanent")){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
			try {
				licenseEndDate = simpleDateFormat.parse(featureExpirationDate);
				licenseEndDate = DateUtils.setHours(licenseEndDate, 23);
				licenseEndDate = DateUtils.setMinutes(licenseEndDate, 59);
				licenseEndDate = DateUtils.setSeconds(licenseEndDate, 59);
				licenseEndDate  = DateUtils.setMilliseconds(licenseEndDate, 999);							
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		return licenseEndDate;
	}
	
	public boolean isDemoLicenseFeature(SoCoLicenseFeature feature){
		// Delegates straight to the license manager.
		return LicenseManager.getInstance().isDemoFeature(feature);
	}
	
	
}
