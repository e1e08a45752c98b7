/*
 * Hosts the single design area in which a form task's embedded path is edited, and acts as that
 * area's adapter by supplying the root task, the root path, image keys and post-action hooks. The
 * constructor builds things in a fixed order: listener list, task, layout, design area, colours,
 * then existing tasks. Activation and deactivation reported by the design area are shown as a
 * colour change and passed on, with this control as the source, to its own listeners. refresh()
 * resizes the design area and every ancestor up to the first enclosing ScrolledComposite, then
 * updates that viewport's minimum size and scrolls to the current selection.
 */
package com.dranotia.es.wfb.gui.tasks.editors.forms;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.LabelEditor;
import com.dranotia.es.wfb.gui.events.ActivationEvent;
import com.dranotia.es.wfb.gui.events.ActivationListener;
import com.dranotia.es.wfb.gui.events.DeactivationEvent;
import com.dranotia.es.wfb.gui.panels.DesignArea;
import com.dranotia.es.wfb.gui.panels.DesignAreaAdapter;
import com.dranotia.es.wfb.gui.panels.DesignPanel;
import com.dranotia.es.wfb.gui.properties.StartHereMessage;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskFlow;
import com.dranotia.es.wfb.model.navigation.paths.Path;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FormControl extends Composite 
	implements ActivationListener, DesignAreaAdapter {
	
	/**
	 * A single column, so the design area is the only grid cell and fills the whole control.
	 */
	static private final int FORM_CONTROL_COLUMNS =
		1;
	
	/**
	 * Copy-on-write, so a listener may add or remove listeners while a fire method is iterating;
	 * that loop keeps working over the earlier snapshot.
	 */
	private CopyOnWriteArrayList<ActivationListener> _activationListeners;

	private DesignArea _designArea;
	
	private Task _formTask;
	
	private LabelEditor _labelEditor;
	
	protected WBLogger _logger =
		WBLogger.getInstance(FormControl.class);
	
	
	/**
	 * The order matters: the list must exist before the design area can raise events, the task
	 * must be set before its name labels the design area, and colours and loading both call into
	 * _designArea.
	 */
	public FormControl(Composite parent, int style, Task formTask) {
		super(parent, style);
		
		initialize();
		
		setFormTask(formTask);
		
		configureLayout();
		
		createDesignArea();
		
		configureColors();
		
		populateWithExistingTasks();

	}
	
	
	/**
	 * add appends even when the listener is already present, so a listener registered twice is
	 * notified twice.
	 */
	public void addActivationListener(ActivationListener activationListener) {
		_activationListeners.add(activationListener);
	}
	
	private void configureColors() {
		setBackground(getParent().getBackground());
		getDesignArea().setActiveColor(GuiConstants.COLOR_BRANCH_ACTIVE);
	}
	
	private void configureLayout() {
		GridLayout layout = new GridLayout(FORM_CONTROL_COLUMNS, true);
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			
		setLayout(layout);
	}
	
	/**
	 * The new area becomes the panel's active design area, gets a start-here message, and is
	 * switched active only after this control listens to it.
	 */
	private void createDesignArea() {

	    _designArea =
			new DesignArea(this, SWT.BORDER, this);
			_designArea.setLabel(getFormTaskName() + " Design Area");
		
			_designArea.setTaskLabelsInitiallyEditable(true);
			_designArea.setLayoutData(getDesignAreaLayoutData());
		
		DesignPanel.setActiveDesignArea(_designArea);
		
		StartHereMessage startHereMessage =
		new StartHereMessage(_designArea, SWT.NONE,
			"image.branch.start",
			"branch.start.message");
		
		// Pressing a mouse button on the start-here message, or double-clicking it, makes this
		// area the active one.
		startHereMessage.addMouseListener(new MouseAdapter() {
			
			public void mouseDoubleClick(MouseEvent e) {
				setActiveArea(true);
			}

			public void mouseDown(MouseEvent e) {
				setActiveArea(true);
			}
		});
		
		_designArea.setStartHereMessage(startHereMessage,
			128);
		
		_designArea.addActivationListener(this);
		
		_designArea.setActiveArea(true);
	}
	
	/**
	 * Recolours first, then forwards a new event whose source is this control rather than the
	 * design area.
	 */
	public void doOnActivationEvent(ActivationEvent event) {
		showActivationState(true);

		fireActivationEvent();
	}
	
	/**
	 * setLabelEditor must have been called before the first deactivation, because the label editor
	 * field starts as null and is used here without a check.
	 */
	public void doOnDeactivationEvent(DeactivationEvent event) {
		showActivationState(false);
		
		getLabelEditor().stopEditing();

			fireDeactivationEvent();
	}
	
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
	
	public String getFormTaskName() {
		return _formTask.getUserLabel();
	}

	
	public DesignArea getDesignArea() {
		return _designArea;
	}
	
	
	private Object getDesignAreaLayoutData() {
		GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessVerticalSpace = true;
			gridData.verticalAlignment = GridData.FILL;
			
		return gridData;
	}
	

	/**
	 * Only NORTH gives the north key; any other location, null included, gives the south key.
	 */
	public String getInsertImageKey(TaskControl.Location insertLocation) {
		String key = 
			(insertLocation == TaskControl.Location.NORTH) ?
				"task.insertPoint.north" :
			    "task.insertPoint.south";
			    
		return key;
	}

	public LabelEditor getLabelEditor() {
		return _labelEditor;
	}

	/**
	 * The design area edits the path embedded in the form task's node, not the workflow's
	 * top-level path.
	 */
	public Path getRootPath() {
		return _formTask.getTaskNode().getEmbeddedPath();
	}
	
	public Task getRootTask() {
		return _formTask;
	}
	
	public String getTaskConnectorImageKey() {
		return null;
	}

	private void initialize() {
		_activationListeners = 
			new CopyOnWriteArrayList<ActivationListener>();
	}
	
	/**
	 * Only the first node of the embedded flow is handed to load; a null or empty flow leaves the
	 * area empty.
	 */
	private void populateWithExistingTasks() {
		TaskFlow taskFlow = _formTask.getTaskNode().getEmbeddedTaskFlow();

		if (taskFlow != null && !taskFlow.getNodes().isEmpty()) {
			_designArea.load(taskFlow.getNodes().get(0));
		}
	}

	public void performActionsAfterDrop(Task task) {
		refresh();
	}

	public void performActionsAfterNewWorkflow() {
		
	}

	/**
	 * Sizes the new control to its preferred size after label editing starts, then refreshes so
	 * that ancestors and the scroll range take in the new control.
	 */
	public void performActionsAfterTaskCreation(TaskControl taskControl,
												  Task task) {
		_logger.debug(this + " performActionsAfterTaskCreation called.",
					  Trail.FORMS, Trail.DESIGNPANE, Trail.DRAGANDDROP);

		taskControl.editLabel();

		taskControl.setSize(
			taskControl.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

		taskControl.editLabel();

		refresh();
	}

	public void performActionsAfterTaskDelete(Task task) {

	}
	

	public void refresh() {
		refresh(_designArea);
	}
	

	/**
	 * Recurses upward. Each ancestor that is not a ScrolledComposite is set to its preferred size
	 * and laid out. The first ScrolledComposite found ends the walk; if none exists, the walk
	 * stops where the parent is null.
	 */
	private void refresh(Composite composite) {
		_logger.debug("Refreshing: " + composite,
					  Trail.FORMS, Trail.DESIGNPANE, Trail.DRAGANDDROP);
		Point size = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		composite.setSize(size);
		
		composite.layout(true);
		
		Composite parent = composite.getParent();
		
		if (parent != null) {
			if (!(parent instanceof ScrolledComposite)) {
				refresh(parent);
			} else {
				_logger.debug("Finishing with: " + parent,
							  Trail.FORMS, Trail.DESIGNPANE, Trail.DRAGANDDROP);
				
				ScrolledComposite sc = (ScrolledComposite) parent;

				// The bar thickness is taken off the minimum size. For example, a preferred size
				// of 600x400 with a 17-pixel vertical bar width and a 17-pixel horizontal bar
				// height gives a minimum size of 583x383.
				Point verticalScrollBarSize = sc.getVerticalBar().getSize();
				Point horizontalScrollBarSize = sc.getHorizontalBar().getSize();
				
				size = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				sc.setMinSize(size.x - verticalScrollBarSize.x,
						      size.y - horizontalScrollBarSize.y);
				sc.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				sc.layout(true);
				
				// After the scroll range changes, the viewport scrolls so that the selected
				// control is visible.
				Control currentSelection = _designArea.getCurrentSelection();
				
				if (currentSelection != null) {
					_logger.debug(this + "- Showing control: " +
								  currentSelection,
								  Trail.FORMS, Trail.DESIGNPANE, Trail.DRAGANDDROP);

					sc.showControl(currentSelection);
				}
			}
		}
	}
	
	public void removeActivationListener(ActivationListener activationListener) {
		_activationListeners.remove(activationListener);
	}

	
	/**
	 * When activating, the area is registered as the panel's active design area before it is told
	 * it is active.
	 */
	public void setActiveArea(boolean makeThisAreaActive) {
		showActivationState(makeThisAreaActive);
		
		if (makeThisAreaActive) {
			DesignPanel.setActiveDesignArea(_designArea);

			_designArea.setActiveArea(true);
		} else {
			_designArea.setActiveArea(false);
		}
	}

	private void setFormTask(Task formTask) {
		_formTask = formTask;
	}
	
	public void setLabelEditor(LabelEditor labelEditor) {
		_labelEditor = labelEditor;
	}

	/**
	 * Colours both this control and its design area, so the whole branch reads as either active or
	 * a drop area.
	 */
	private void showActivationState(boolean isActiveBranch) {
		Color color = isActiveBranch ?
				GuiConstants.COLOR_BRANCH_ACTIVE :
				GuiConstants.COLOR_DESIGN_PANE_DROP_AREA;
		
		setBackground(color);

		_designArea.setBackground(color);
	}
	
	/**
	 * Every control except the last shows the down connector. With three controls, indexes 0 and 1
	 * show it and index 2 hides it; an empty vector changes nothing.
	 */
	public void updateConnectors() {
		Vector<TaskControl> taskControls = _designArea.getTaskControls(true);
		boolean showArrow;
		
		for (int j = 0; j < taskControls.size(); j++) {
			showArrow =
				j < (taskControls.size() - 1);
			
			TaskControl taskControl = taskControls.elementAt(j);
			
			taskControl.showImage("task.connector.down",
							      showArrow);
		}
	}

}
