package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.menu.DestinationDropDownSelectionListener;
import com.dranotia.es.wfb.gui.menu.ToolTipHandler;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.tasks.TaskEvent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Toolbar items associated with the properties panel
 * 
 *
 */
public class PropertyToolBar implements Observer
{
	/**
	 * Singleton instance of Properties toolbar panel
	 */
	private static PropertyToolBar _propertyToolBar;

    /**
     * Singleton accessor method for the propertyToolBar. Use this method to obtain 
     * a reference to the propertyToolBar instead of calling the default constructor.
     * 
     * @return the singleton propertyToolBar.
     */
    public static PropertyToolBar getInstance()
    {
        // The no-argument accessor never creates the toolbar; getInstance(Composite) must run
        // first.
        if(_propertyToolBar == null)
        {
        	throw new NullPointerException("Cannot call PropertyToolBar::getInstance() before calling PropertyToolBar::getInstance(Composite parent).");
        }
        return _propertyToolBar;
    }

    /**
     * Singleton accessor method for the propertyToolBar. Use this method to obtain 
     * a reference to the propertyToolBar instead of calling the default constructor.
     * 
     * @return the singleton propertyToolBar.
     */
    public static PropertyToolBar getInstance(Composite parent)
    {
        // The parent is used only on the first call; later calls return the existing toolbar
        // whatever parent is given.
        if(_propertyToolBar == null)
        {
        	_propertyToolBar = new PropertyToolBar(parent);
        }
        return _propertyToolBar;
    }

	private WBLogger _logger = WBLogger.getInstance(PropertyToolBar.class);
	
	/**
	 * Task controller instance
	 */
	private ModelFacade _taskController;

	/**
	 * Tool bar containing buttons
	 */
	private ToolBar _toolBar;

	/**
	 * Collection of tool bar items
	 */
	private Hashtable<PropertyToolbarItemDescriptor, ToolItem> _toolItems;
	
	private Workflow _workflow;
	
    /**
     * Class constructor
     * 
     * @param parent the parent of this class
     */
    private PropertyToolBar(Composite parent)
    {
        // Order matters: the ToolBar and map must exist before items are added, and the items
        // before hover help is attached.
        initialize(parent);
        createToolbarItems();
        createToolTipHandler(parent);
        
        setupListeners();
    }
    
	/**
	 * Adds a tool bar item using the specified parameters
	 * 
	 * @param itemDescriptor the descriptor of the item to add
	 * @param type the button flag
	 * @param positionInToolbar the index in tool bar 
	 * @param width the width of the item
	 * @return the created tool bar item
	 */
	private ToolItem addToolbarItem(PropertyToolbarItemDescriptor itemDescriptor, int type, int positionInToolbar, Integer width)
	{
		// The position argument inserts at that index, so items must be added in ascending order
		// to avoid index errors.
		ToolItem toolItem = new ToolItem(_toolBar, type, positionInToolbar);
		if (type != SWT.SEPARATOR)
			toolItem.setImage(itemDescriptor.getEnabledImage());

		// The tooltip text is kept as item data, presumably for the hover help handler; separators
		// get an empty-id lookup.
		toolItem.setData(itemDescriptor.getTooltipText());
		// Every item starts disabled and is enabled only through enableButton.
		toolItem.setEnabled(false);

		if ((type == SWT.SEPARATOR) && (width != null))
			toolItem.setWidth(width.intValue());

		// Keyed by descriptor, so adding the same descriptor twice replaces the earlier map entry
		// while both items stay on the toolbar.
		_toolItems.put(itemDescriptor, toolItem);
		
		return toolItem;
	}
	
    /**
     * Creates and initializes the items on the toolbar
     */
    private void createToolbarItems()
    {
    	addToolbarItem(PropertyToolbarItemDescriptor.EXPAND_ALL, SWT.PUSH, GuiConstants.TOOLBAR_ID_EXPAND_ALL, null);
    	addToolbarItem(PropertyToolbarItemDescriptor.COLLAPSE_ALL, SWT.PUSH, GuiConstants.TOOLBAR_ID_COLLAPSE_ALL, null);

    	// Both separators use SEPARATOR, so only the one at index 5 remains in the map and
    	// disableAllButtons does not reach the first.
    	addToolbarItem(PropertyToolbarItemDescriptor.SEPARATOR, SWT.SEPARATOR, GuiConstants.TOOLBAR_ID_SEPARATOR, null);
    	
    	ToolItem addDestinationItem = addToolbarItem(PropertyToolbarItemDescriptor.CREATE_DESTINATION, SWT.DROP_DOWN, GuiConstants.TOOLBAR_ID_DESTINATION_CREATE, null);
    	// Uses the active shell at construction time; needs a current Display on this thread.
    	addDestinationItem.addSelectionListener(new DestinationDropDownSelectionListener(Display.getCurrent().getActiveShell()));
    	
    	addToolbarItem(PropertyToolbarItemDescriptor.DELETE_DESTINATION, SWT.PUSH, GuiConstants.TOOLBAR_ID_DESTINATION_DELETE, null);
    	
    	addToolbarItem(PropertyToolbarItemDescriptor.SEPARATOR, SWT.SEPARATOR, GuiConstants.TOOLBAR_ID_SEPARATOR_2, null);

    	addToolbarItem(PropertyToolbarItemDescriptor.INSERT_VARIABLE, SWT.PUSH, GuiConstants.TOOLBAR_ID_INSERT_VARIABLE, null);
    	addToolbarItem(PropertyToolbarItemDescriptor.PRINTER_DEFAULT, SWT.PUSH, GuiConstants.TOOLBAR_ID_PRINTER_DEFAULT, null);
    }

	/**
	 * Creates the tool tip handler and adds hover help enablement to the toolbar
	 * 
	 * @param parent parent composite in which to create the item
	 */
	private void createToolTipHandler(Composite parent)
	{
		ToolTipHandler toolTipHandler = new ToolTipHandler(parent.getShell());
		toolTipHandler.activateHoverHelp(_toolBar);
	}

	/**
	 * Makes all buttons on the tool bar disabled
	 */
	private void disableAllButtons()
	{
		Enumeration<ToolItem> toolItems = _toolItems.elements();
		while (toolItems.hasMoreElements() == true)
		{
			ToolItem item = toolItems.nextElement();
			item.setEnabled(false);
		}
	}
	
	/**
	 * Enables or disables the button on the toolbar
	 * 
	 * @param button the descriptor of the toolbar button to enable
     * @param enable <b>true</b> if button is to be enabled, <b>false</b> otherwise
     */		
	public void enableButton(PropertyToolbarItemDescriptor button, boolean enable)
	{
		// Throws if the descriptor was never added, since the map returns null.
		ToolItem toolItem = _toolItems.get(button);
		toolItem.setEnabled(enable);
	}
	
	/**
	 * Returns the tool bar button associated with the specified button descriptor, if any
	 * 
	 * @param button the toolbar item descriptor in question
	 * @return the toolbar button associated with the specified button descriptor, if any.
	 * Returns null if this tool bar does not have such an item.
	 */
	public ToolItem getButton(PropertyToolbarItemDescriptor button)
	{
		if (button == null)
			throw new NullPointerException("'button' parameter cannot be null");
		
		return _toolItems.get(button);
	}
	
	/**
     * Returns the property toolbar's tool bar
     * 
     * @return the property toolbar's tool bar
     */
    public ToolBar getToolBar()
    {
        return _toolBar;
    }
    
	/**
	 * Returns the current workflow
	 * 
	 * @return the current workflow
	 */
	private Workflow getWorkflow()
	{
		return ModelFacade.getInstance().getWorkflow();
	}
    
	/**
	 * Instantiates UI elements
	 * 
	 * @param parent the parent of this panel
	 */
	private void initialize(Composite parent)
	{
		_toolBar = new ToolBar(parent, SWT.HORIZONTAL | SWT.FLAT);
		
		_toolItems = new Hashtable<PropertyToolbarItemDescriptor, ToolItem>();
	}

	/**
	 * Returns a boolean flag indicating whether the current main task be subtasked
	 * 
	 * @return true if the current main task can be subtasked, false otherwise
	 */
	private boolean mainTaskCanBeSubtasked()
	{
		Task selectedTask = ModelFacade.getInstance().getSelectedTask();
		
		return (selectedTask != null) && (selectedTask.hasAttribute(Task.Attributes.CAN_BE_SUBTASKED));
	}
	
	/**
	 * Presents a confirmation dialog to the user
	 * 
	 * @param toolBarItem the tool bar item initiating the dialog presentation
	 * @param dialogTitle the title of the dialog
	 * @param confirmationMessage the confirmation message text to present to the user
	 * @return the integer code of the user's confirmation decision
	 */
	public int presentConfirmationDialog(PropertyToolbarItemDescriptor toolBarItem, String dialogTitle, String confirmationMessage)
	{
		// Default button index 0 is the first label in the yes/no/cancel set.
		MessageDialog messageDialog = new MessageDialog(_toolBar.getShell(), dialogTitle, null, 
				confirmationMessage,  MessageDialog.QUESTION, GuiConstants.BUTTONS_YES_NO_AND_CANCEL_LABELS, 
				0);
		return messageDialog.open();
	}
	
	/**
	 * Moves the workflow observer to the current workflow
	 */
	private void resetListeners()
	{
		// Detaches from the old workflow before attaching to the new one so events from a replaced
		// workflow stop arriving.
		_workflow.deleteObserver(this);
		_workflow = getWorkflow();
		_workflow.addObserver(this);
	}
	
	/**
	 * Adds this object as an observer for the workflow and task controller
	 */
	private void setupListeners()
	{
        _taskController = ModelFacade.getInstance();
        _taskController.addObserver(this);
	
		_workflow = getWorkflow();
        _workflow.addObserver(this);
	}

    /**
     * Responds to events posted by the objects this toolbar is observing.
     * 
     * @param observable the model object whose state is changing. this will generally define the specific
     * model object derivative.
     * @param event the event object defining the specific event type and any related data. 
     */
	public void update(Observable observable, Object event)
	{
		if (observable instanceof Task)
		{
			final Task task = (Task) observable;
			TaskEvent taskEvent = (TaskEvent) event;
			switch (taskEvent.type)
			{
			    default:
			        break;
			}
		}
		if (observable instanceof Workflow)
		{
			WorkflowEvent wfEvent = (WorkflowEvent) event;
			switch (wfEvent.type)
			{
                case TASK_CREATED:
                    // New tasks are observed so their task events reach this toolbar.
                    wfEvent.task.addObserver(this);
                    break;
                case TASK_DELETED:
                    _logger.debug("PropertyToolBar heard TASK_DELETED",Trail.DELETE);
                    // Buttons are disabled only when no parent tasks remain.
                    int taskCount = _workflow.getTaskCount(Task.Attributes.IS_PARENT_TASK);
                    if (taskCount == 0)
                    {
                        disableAllButtons();
                    }
                    break;
                default:
                    break;
			}
		}
        if (observable instanceof ModelFacade)
        {
            ControlEvent controlEvent = (ControlEvent) event;
            switch (controlEvent.getType())
            {
                case TASK_SELECTED:
                {
                    Task task = controlEvent.getTask();
                    break;
                }
                case WORKFLOW_CREATED:
                    // Listeners move before disabling so events from the new workflow are already
                    // observed.
                    resetListeners();
                    disableAllButtons();
                    break;
                default:
                    break;
            }
        }
	}
}
