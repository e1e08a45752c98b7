package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolBar;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.properties.TreeTabOrderController;
import com.dranotia.es.wfb.gui.tasks.editors.branches.BranchToCondtionMapper;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.tasks.TaskEvent;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetCategory;
import org.eclipse.ui.views.properties.PropertySheetViewer;

/**
 * This pane displays the properties of the selected task.
 * It observes the model facade, the workflow and its tasks so it
 * can show, update or clear the property sheet as tasks are
 * selected, renamed, added or deleted.
 */
@SuppressWarnings("nls")
public class PropertiesPanel extends AbstractPanel implements Observer
 {

    /**
     * Set by newInstance only; getInstance returns null until the first call, and each call
     * replaces the previous panel.
     */
    private static PropertiesPanel _instance;
    /**
     * Declared volatile, so a write from one thread is visible to readers on other threads.
     */
    public static volatile Control currentControl;
    private Composite _blankComposite;
    private LinkedHashMap<Task,Integer> _usageData;
    private ModelFacade _controller;
    private Task _currentlyDisplayedTask;
    private Control _firstControl;
    private Group _group;
    private String _groupLabel;
    private StackLayout _stackLayout;
    private ToolBar  _toolBar;
    private Composite _propertiesArea;
    private PropertySheetViewer _propertySheetViewer;
    private WBLogger _logger = WBLogger.getInstance(PropertiesPanel.class);


    /**
     * Constructs the property pane that allows the user to see
     * and interact with the data associated with the element being editted.
     * Good examples fo the editing area is : Text fields, combo boxes,
     * radio buttons, and many other user interaction tools.  
     * 
     * @param mainWindow - composite window that is the parent to this pane
     * @param style - style for the composite
     */
    private PropertiesPanel(Composite mainWindow, int style) 
    {
        super(mainWindow, style);
        // Observers are registered before createControls runs, so update can arrive while the
        // widgets and the property sheet viewer are still null.
        registerForEvents();
    }
    
    public static PropertiesPanel newInstance(Composite mainWindow, int  style)
    {
    	// Each call replaces the stored instance; an earlier panel keeps its observers until it is
    	// disposed.
    	_instance = new PropertiesPanel(mainWindow, style);
    	return _instance;
    }
    public static PropertiesPanel getInstance()
    {
    	return _instance;
    }

    private void registerForEvents() 
    {
        _controller = ModelFacade.getInstance();
        _controller.addObserver(this);
        Workflow workflow = _controller.getWorkflow();
        workflow.addObserver(this);
    }
    
    private void unregisterForEvents() 
    {
        _controller.deleteObserver(this);
        // Unregisters from whatever workflow the facade holds now; if a new workflow replaced the
        // one observed at construction, the old one keeps this observer.
        Workflow workflow = _controller.getWorkflow();
        workflow.deleteObserver(this);
    }

    /**
     * Registers this panel as an observer of the workflow and
     * of every task in it.
     */
    private void addPropertiesPanelAsListener() 
    {
        Workflow workflow = _controller.getWorkflow();
    	workflow.addObserver(this);
            
    	// The returned graph is discarded; only the call itself takes place here.
    	workflow.getTaskGraph();
    	
        // add Properties Pane as an observer of each task.
        for (Task task : workflow.getAllTasks()) 
        {
            task.addObserver(this);
        }
    }

    /**
     * SUB_TASK only !
     *
     * Adds a Destinations category and item for each subtask of
     * a multiTask.
     *
     * @param subTask
     *            The subTask.
     */
    private void addSubtaskToTree(Task subTask) 
    {
        // Requires a current property sheet viewer; getTree dereferences it.
        Tree tree = getTree();

        // Destinations should be the first item in the tree.
        TreeItem destinationsItem = tree.getItem(0);
        // New item should always follow any existing Destinations items.
        destinationsItem.setExpanded(true);

        // Create subTask category and items.
        TaskCategories taskCategories = _propertySheetViewer.getTaskCategories();
        taskCategories.createCategoriesAndEntriesForTask(subTask);

        // The category is looked up by user label, so two subtasks with the same label resolve to
        // the same category.
        PropertySheetCategory category = taskCategories.getCategory(subTask.getUserLabel(), subTask);
        category.setDestination(true);
        
        TreeItem[] allDestinationItems = destinationsItem.getItems();
        // Appending at the child count places the new subtask after every existing destination,
        // e.g. three existing items give index 3.
        int nextAvailableIndex = allDestinationItems.length;
        TreeItem subTaskItem = _propertySheetViewer.createItem(category, destinationsItem, nextAvailableIndex);
        subTaskItem.setData("task", subTask);
        subTaskItem.setExpanded(false);

        // Map the TreeItem the task in case the child task is deleted.
        Hashtable<String, TreeItem> destinationsHash = (Hashtable<String, TreeItem>)tree.getData("destinations");
        // The map is created lazily on the first subtask added to this tree and stored on the tree
        // itself.
        if (destinationsHash == null) 
        {
            destinationsHash = new Hashtable<String, TreeItem>();
            tree.setData("destinations", destinationsHash);
        }
        // Keyed by user label, so a second subtask with the same label replaces the earlier
        // mapping.
        destinationsHash.put(subTask.getUserLabel(), subTaskItem);
        
        // Add a PropertySheetEntry for each property.
        Vector<PropertySheetCategory> keyList = taskCategories.asVector();

        // Listeners are attached to every category again, not only to the new subtask's entries.
        PropertySheetFactory.getInstance().attachListenersToEditorControls(tree, keyList, _toolBar);
        
        // Remove the No Destinations from the property tree.
        TreeItem emptyItem = _propertySheetViewer.findItem(Messages.getString("propertysheet.destinations.empty"));
        // The placeholder item is only present while there are no destinations.
        if (emptyItem != null) {
            _propertySheetViewer.removeItem(emptyItem);
        }

        _propertySheetViewer.refreshTree();
        _propertySheetViewer.updateToolbarButtons();
    }
    
    
    private void addToolBar()
    {
    	// The toolbar is obtained through PropertyToolBar's getInstance with the group as parent;
    	// showProperties later uses the no-argument getInstance.
    	_toolBar = PropertyToolBar.getInstance(_group).getToolBar();
    	
    	GridData groupLayout = new GridData(SWT.DEFAULT, SWT.DEFAULT);
    	groupLayout.horizontalAlignment = SWT.FILL;
    	_toolBar.setLayoutData(groupLayout);
    	_toolBar.pack();
    	_toolBar.layout();
    }

    /**
     * Create the layout objects associated with this abstract panel.
     * @param parent - composite window that will be the parent of all 
     *                  composite interaction elements created within this call.
     */
    @Override
    public void createControls(Composite parent) 
    {
        // Main Window
        FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.VERTICAL;
        setLayout(fillLayout);

        // group - holster
        _group = new Group(this, SWT.SHADOW_ETCHED_IN);
        _group.setFont(GuiConstants.APPLICATION_FONT);

        // Property Title
        setGroupLabel("");
        
        _stackLayout = new StackLayout();
        _stackLayout.marginWidth = 0;
        _stackLayout.marginHeight = 0;


        // Grouping items within the group to contain the properties interaction items
        GridLayout groupLayout = new GridLayout();
        groupLayout.numColumns = 1;
        groupLayout.marginHeight = 0;
        _group.setLayout(groupLayout);
        _group.addControlListener(new ControlAdapter() 
        {
        	@Override
        	public void controlResized(ControlEvent e) 
        	{
        		// Resize events can arrive before any task is shown or after a deletion has
        		// cleared the viewer.
        		if(_propertySheetViewer != null){
        			_propertySheetViewer.adjustColumnWidths();
        		}
        	}
        });

        // The toolbar is created before the properties area so it sits above it in the one-column
        // grid.
        addToolBar();

        // properties area
        _propertiesArea = new Composite(_group, SWT.NONE);
        _propertiesArea.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
        _propertiesArea.setLayout(_stackLayout);

        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessVerticalSpace = true;
        _propertiesArea.setLayoutData(gridData);

        _blankComposite = new Composite(_propertiesArea, SWT.NONE);
        _blankComposite.setBackground(GuiConstants.COLOR_LIBRARY_EXPAND_BAR);

        // Starts with the blank composite on top until a task is selected.
        setEmptyWorkflowState();
        _group.layout();
    }
   
        
    /**
     * Removes listeners that keep the property table listening for changes
     * to the model.
     */
    @Override
    public void dispose() 
    {
    	// Only the reference is dropped; the viewer's widgets are released by
    	// removeAllPropertySheets and super.dispose.
    	if(_propertySheetViewer != null){
    		_propertySheetViewer = null;
    	}
        unregisterForEvents();
        PropertySheetManager.getInstance().removeAllPropertySheets();
        super.dispose();
    }
    
    /**
     * Increments the width of the value column to force the
     * property sheet to be redrawn.
     */
    private void forcePropertySheetRefresh() 
    {
    	Tree tree = getTree();
    	// Column 1 is the value column; the tree must have at least two columns.
    	TreeColumn  treeColumn = tree.getColumn(1);
    	// Widening by one pixel, e.g. 200 to 201, triggers a relayout; the column grows by one
    	// pixel on each call.
    	int size = treeColumn.getWidth() + 1 ;
    	treeColumn.setWidth(size);
    }
    
    public  Control getFirstControl(){
    	return (_firstControl);
    }

    /**
     * Returns the editor of the first entry in the first expanded category that has entries, or
     * null when none qualify.
     */
    private PropertyEditor getFirstEditor(PropertySheetCategory[] categories)
    {
        PropertyEditor firstEditor = null;
        for (int i = 0; i < categories.length; i++)
        {
            if (categories[i].isExpanded())
            {
                Vector<IPropertySheetEntry> entries = categories[i].getChildEntries();
                if (entries.size() > 0)
                {
                    IPropertySheetEntry entry = entries.elementAt(0);
                    firstEditor = (PropertyEditor)entry.getEditor(getTree());
                    break;
                }
            }
        }
        
        return firstEditor;
    }
    
    public Control getToolBar(){
        return _toolBar;
    }
    
    public Tree getTree(){
    	// Throws NullPointerException when no viewer is current, such as before the first
    	// selection or after a task is deleted.
    	return (Tree)_propertySheetViewer.getControl();
    }
    
    private void setCircularTabListener()
    {
        _logger.debug("setCircularTabListener() top", Trail.PANELS, Trail.PROPERTYPANEL);
        
        Vector<PropertySheetCategory> keyList = _propertySheetViewer.getCategories();
        
        TreeTabOrderController.getInstance().initialize(getTree(), keyList);
        
        _logger.debug("setCircularTabListener() bottom", Trail.PANELS, Trail.PROPERTYPANEL);
    }
    
    /**
     * Remembers the task whose properties are currently displayed.
     */
    private void  setCurrentlyDisplayedTask(Task taskToDisplay)
    {
        _currentlyDisplayedTask = taskToDisplay;
    }
    
    /**
     * Set's the current panel to have a blank area for the properties view
     * attached to the group
     * This is done from many conditions.  First when no task are present when
     * the world is created. 
     * 
     */
    private void  setEmptyWorkflowState() 
    {
        _stackLayout.topControl = _blankComposite;
        _propertiesArea.layout();
    }
    
    protected void  setFirstControl(Control control){
    	 _firstControl = control;
    }

    /**
     * Sets the group title, appending the given label when it is not empty.
     */
    private void setGroupLabel(String groupName) 
    {
    	// For a label "Scan", the argument becomes " - Scan"; an empty label adds nothing to the
    	// title.
    	String propertiesPanelTitle = MessageFormat.format(Messages.getString("panel.taskProperties.label"), 
    			(!(groupName.equalsIgnoreCase("")) ? " - " + groupName : "")); //$NON-NLS-1$
      
        _groupLabel = propertiesPanelTitle;
        _group.setText(_groupLabel);
    }

    
    /**
     * Each task has it's own table that will display the unique data associated
     * with this data.
     * 
     */
    public void showProperties(Task taskToDisplay) {
        
        // Branch tasks get a condition mapper instead of a property sheet, and
        // _propertySheetViewer keeps its previous value.
        if (taskToDisplay.getTaskClassification() != Task.TaskClassification.BRANCH) {
             
        	// The manager supplies the sheet for this task, so switching back to a task can show
        	// its earlier sheet.
        	_propertySheetViewer =  PropertySheetManager.getInstance().getPropertySheet(_propertiesArea, taskToDisplay, _toolBar);
        	
            _propertySheetViewer.setIsTopSheet(true);
            _propertySheetViewer.updateToolbarButtons();
            _stackLayout.topControl = getTree();
        }
        else {
        	PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.EXPAND_ALL, false);
        	PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.COLLAPSE_ALL, false);
            // A new mapper composite is built on every branch selection; earlier ones stay
            // children of the properties area.
            _stackLayout.topControl = new BranchToCondtionMapper(_propertiesArea, SWT.NONE, taskToDisplay);
        }
        _propertiesArea.layout();
    }


    /**
     * This is the major action handling area for the PropertiesPanel class
     * This class hears events from three places.  Tasks issue:
     *
     *    task renamed, subtask added,
     *
     * the workflow issues:
     * 
     *    task created, task deleted,
     *
     * and the control class issues:
     *    task selected, workflow created
     * 
     * @param o - the object that is the main reference for the item.
     * @param arg - event that will have specific methods of operation 
     *              for the action for the argument.
     */
    @Override
    @SuppressWarnings("synthetic-access")
	public void update(Observable o, Object arg) 
    {
    	WorkflowEvent event = null;

    	if (o instanceof Task)
    	{
    		Task task = (Task)o;
    		// Assumes every notification from a Task carries a TaskEvent; any other argument
    		// throws ClassCastException.
    		TaskEvent taskEvent =(TaskEvent)arg;
    		switch(taskEvent.type) 
    		{
				case TASK_RENAMED:
		            _logger.debug("Properties Pane heard TASK_RENAMED", Trail.PANELS, Trail.PROPERTYPANEL);
		    		setGroupLabel(task.getUserLabel());
		    		break;
				
				case SUBTASK_ADDED:
					// a multiTask sent this event
		            _logger.debug("Properties Pane heard SUBTASK_ADDED", Trail.PANELS, Trail.PROPERTYPANEL);
		            if (_propertySheetViewer != null && task.equals(_currentlyDisplayedTask)) {
						addSubtaskToTree((Task)taskEvent.relatedObject);
		                // Only the sheet of the displayed multitask is updated here.
		                _propertySheetViewer.refresh();
		            }
		            break;
								
				default :
					break;
			}
    	}
    	
    	if (o instanceof Workflow) 
    	{
            // new Workflow event
            event = (WorkflowEvent)arg;
            switch(event.type) 
            {
    		    case TASK_CREATED:
                    // Add Task - Add a new Task Node to the Workflow Tree
                    _logger.debug("Properties Pane heard TASK_CREATED", Trail.PANELS, Trail.PROPERTYPANEL);
                    // Registers the new task so its rename and subtask events reach this panel.
                    event.task.addObserver(this);
                    break;
                    
    		    case TASK_DELETED:
            		if (! event.task.hasAttribute(Task.Attributes.IS_SUB_TASK)) 
            		{
                        // Delete Task
                        _logger.debug("Properties Pane heard TASK_DELETED", Trail.DELETE);
                        // Clearing the displayed task makes the next selection rebuild the sheet,
                        // even if the same task is selected again.
                        boolean deletedWasDisplayed = event.task.equals(_currentlyDisplayedTask);
                        if (deletedWasDisplayed) {
                            _currentlyDisplayedTask = null;
                        }
                        PropertySheetManager.getInstance().removePropertySheet(event.task);

                        // Does the Workflow need to be reset ??
                        if (_controller.getWorkflow().getTaskGraph().getRootTaskFlow().getNodes().size() <= 1) 
                        {
                            setGroupLabel("");
                            setEmptyWorkflowState();
                        }
                         // Cleared when the deleted task was the one displayed, or when the sheet
                         // held here was the deleted task's and has just been disposed.
                         if (deletedWasDisplayed || (_propertySheetViewer != null && _propertySheetViewer.getControl().isDisposed())) {
                             _propertySheetViewer = null;
                         }
                    }
                    // a multiTask sent this event; only the sheet of the displayed multitask is updated
                    else if (_propertySheetViewer != null && event.task.getParentTask().equals(_currentlyDisplayedTask)) {
						TaskCategories  taskCategories = _propertySheetViewer.getTaskCategories();
                        taskCategories.removeDestination(event.task);

                        forcePropertySheetRefresh();
                    }
                    break;

                default:
                    break;
            }
        }


        if ( o instanceof ModelFacade )
        {
            com.dranotia.es.wfb.gui.events.ControlEvent controlEvent = (com.dranotia.es.wfb.gui.events.ControlEvent)arg;

            switch ( controlEvent.getType() )
            {  
            

                case TASK_SELECTED: {
                    final Task nodeToDisplay = (Task) controlEvent.getSource();
                    _logger.debug("Properties Pane heard TASK_SELECTED for Task '"+ nodeToDisplay.getUserLabel() + "' Id: " + nodeToDisplay.getTaskId(), Trail.PANELS, Trail.PROPERTYPANEL);
                    setGroupLabel(nodeToDisplay.getUserLabel());
                    
                    // Reselecting the displayed task only refreshes the title, keeping the current
                    // sheet and its editor state.
                    if (_currentlyDisplayedTask == null || !_currentlyDisplayedTask.equals(nodeToDisplay)) {
                        if(_propertySheetViewer != null){
                        	// The outgoing sheet is marked as no longer on top before the new one
                        	// replaces it.
                        	_propertySheetViewer.setIsTopSheet(false);
                        }
                   
                        setCurrentlyDisplayedTask(nodeToDisplay);
                        showProperties(nodeToDisplay);

                    }

                    break;
                }

                case WORKFLOW_CREATED:
            		// Sheets of the previous workflow are dropped before observers are attached to
            		// the new workflow and its tasks.
            		PropertySheetManager.getInstance().removeAllPropertySheets();
            		_propertySheetViewer = null;
            		_currentlyDisplayedTask = null;
            		addPropertiesPanelAsListener();
                    setGroupLabel("");
                    setEmptyWorkflowState();
            		break;
                    
                default:
                	break;
            }
        }
    }


}
