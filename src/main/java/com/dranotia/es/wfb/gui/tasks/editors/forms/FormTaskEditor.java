/*
 * Builds the editor view for one form task as a two-column grid. The first row is a header holding
 * a Return button and the task's name; below it a ScrolledComposite shows a FormComposite that
 * contains one FormControl. The editor observes the model facade, the workflow and its own task,
 * and it drops all three observers when disposed. A rename of its task updates the header label,
 * while the other observed events are only logged. As a mouse listener, a left double-click
 * selects the form task and a right mouse-down opens the menu of the TaskControl carried in the
 * event.
 */
package com.dranotia.es.wfb.gui.tasks.editors.forms;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.WorkflowEditor;
import com.dranotia.es.wfb.gui.events.ActivationEvent;
import com.dranotia.es.wfb.gui.events.ActivationListener;
import com.dranotia.es.wfb.gui.events.ControlEvent;
import com.dranotia.es.wfb.gui.events.DeactivationEvent;
import com.dranotia.es.wfb.gui.panels.DesignArea;
import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.gui.tasks.editors.branches.Connection;
import com.dranotia.es.wfb.gui.tasks.editors.branches.Connector;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowEvent;
import com.dranotia.es.wfb.model.tasks.TaskEvent;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class FormTaskEditor extends Composite 
	implements Observer, Listener, ActivationListener, WorkflowEditor {
	
	/**
	 * The header grid's column count, and also the scrolled area's span, so the scrolled area
	 * takes a full row of the editor's two-column grid.
	 */
	static private final int NO_COLUMNS_HEADER =
		2;
	
	static private final int FORM_TASK_EDITOR_COLUMNS =
		2;
	
	private ArrayList<Connection> _branches =
		new ArrayList<Connection>();
	
	private Connector _connector;
	
	private Composite _formComposite;

	private Task _formTask;
	
	private Label _formTaskLabel;
	
	private WBLogger _logger =
		WBLogger.getInstance(FormTaskEditor.class);
	
	private Button _returnButton;
	
	/**
	 * The viewport whose content is _formComposite; FormControl.refresh later updates its minimum
	 * size as tasks are added.
	 */
	private ScrolledComposite _sc;
	
	private WorkflowEditor _returnToWorkflowEditor;
	
	/**
	 * setFormTask must come first because the header reads the task's label. Observers are
	 * registered only after all widgets exist, so setLabels in an update never meets a null label.
	 */
	public FormTaskEditor(Composite parent, int style, Task formTask) {
		super(parent, style);

		setFormTask(formTask);
		
		configureColors();
		configureLayout();

		createHeader();
		createScrolledComposite();

		registerForEvents();

		initialize();

		setLabels();
		refresh();
	}
	
	/**
	 * The form area must be created before the FormControl that is its child and before
	 * setContent. The first minimum size comes from the form composite's preferred size; because
	 * both expand flags are set, the content fills the viewport and scrolling starts only below
	 * that size.
	 */
	private void createScrolledComposite() {
		
		_sc = new ScrolledComposite(this,
									SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		_sc.setExpandHorizontal(true);
		_sc.setExpandVertical(true);
		_sc.setShowFocusedControl(true);

		_sc.setLayoutData(getLayoutDataForScrolledComposite());
		
		// The bars stay visible even when the content fits, which keeps their size available when
		// FormControl.refresh subtracts it.
		_sc.setAlwaysShowScrollBars(true);
		GridLayout layout = new GridLayout(1, true);
		_sc.setLayout(layout);
		
		createFormArea();
		
		configureScrollBars();
		
		createTheFormControl();
		
		_sc.setContent(_formComposite);
		_sc.setMinSize(_formComposite.computeSize(SWT.DEFAULT,
															SWT.DEFAULT));

	}
	
	public Object getLayoutDataForScrolledComposite() {
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = NO_COLUMNS_HEADER;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.verticalAlignment = GridData.FILL;
		
		return layoutData;
	}
	
	
	/**
	 * An arrow click scrolls 150 pixels and a page click 300 pixels, on both axes.
	 */
	private void configureScrollBars() {
		ScrollBar verticalBar = _sc.getVerticalBar();
			verticalBar.setIncrement(150);
			verticalBar.setPageIncrement(300);
			
		ScrollBar horizontalBar = _sc.getHorizontalBar();
			horizontalBar.setIncrement(150);
			horizontalBar.setPageIncrement(300);
	}
	
	private void createHeader() {
		// The override passes a background colour on to the header's direct children, the button
		// holder and the label, one level deep only.
		Composite header = new Composite(this, SWT.NONE) {
			
			public void setBackground(Color color) {
				super.setBackground(color);
				
				for (Control control : this.getChildren()) {
					control.setBackground(color);
				}
				
			}
			
		};
	
		header.setLayout(new GridLayout(NO_COLUMNS_HEADER, true));
		header.setLayoutData(getLayoutDataForTitleBar());
		
		createButtonComposite(header);
		createTaskLabel(header);
	}

	private void createButtonComposite(Composite parent) {
		
		// A plain composite: a tool bar sizes itself by its items and would hide the button.
		Composite toolBar = new Composite(parent, SWT.NONE);
		
		GridData gridData = getLayoutDataForButtonComposite();
		toolBar.setLayoutData(gridData);

		toolBar.setLayout(new FillLayout());
		
		createReturnButtonForHeader(toolBar);
}
	
	/**
	 * A span of 2 in the header's two-column grid gives the button holder the whole first row, so
	 * the task label that follows wraps to a second row.
	 */
	private GridData getLayoutDataForButtonComposite() {
		GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			gridData.horizontalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			
		return gridData;
	}

	/**
	 * The parameter is the button holder, not the header. The "id" data is what getButton matches,
	 * and the editor also stores the button under its own data key so callers can reach it.
	 */
	private void createReturnButtonForHeader(Composite header) {
		_returnButton = new Button(header, SWT.PUSH);
		
		_returnButton.setData("id",
							  "formTaskEditor.button.return");
		
		_returnButton.setText("Return");

		_returnButton.setLayoutData(getReturnButtonLayoutData());
		
		this.setData("taskEditor.button.return",
					 _returnButton);
	}
	
	/**
	 * Delegates unchanged to Composite's size computation.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return super.computeSize(wHint, hHint, changed);
	}

	private void configureColors() {
	
	}
	
	/**
	 * Two equal columns with no spacing or margins, so the header and scrolled area sit flush
	 * against the editor's edges.
	 */
	private void configureLayout() {
		GridLayout layout = new GridLayout(FORM_TASK_EDITOR_COLUMNS, true);
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
			layout.makeColumnsEqualWidth = true;
			
		setLayout(layout);
	}


	private void createFormArea() {
		_formComposite =
			new FormComposite(_sc, SWT.NONE);
			_formComposite.setLayout(getFormCompositeLayout());
			_formComposite.setLayoutData(getFormCompositeLayoutData());

	}
	
	/**
	 * The editor listens for the control's activation events, and the control's design area is
	 * recorded as the active one at creation.
	 */
	private FormControl createTheFormControl() {
		FormControl formControl =
			new FormControl(_formComposite, SWT.NONE, getFormTask());
			formControl.setLayout(new GridLayout(1, true));
			formControl.setLayoutData(getFormControlLayoutData());
			
			formControl.addActivationListener(this);
			
			setActiveArea(formControl);
			
		return formControl;
	}
	
	private void createTaskLabel(Composite titleBar) {
		_formTaskLabel = new Label(titleBar, SWT.NONE);
		
		_formTaskLabel.setAlignment(SWT.LEFT);
		_formTaskLabel.setForeground(GuiConstants.COLOR_TEXT);
		_formTaskLabel.setText(getFormTask().getUserLabel());
		_formTaskLabel.setFont(GuiConstants.APPLICATION_BRANCH_TITLE);
		_formTaskLabel.setLayoutData(getLabelLayoutData());	
	}
	
	/**
	 * Spans both columns but neither fills nor grabs, so the header is only as wide as its
	 * preferred size and sits at the left.
	 */
	private Object getLayoutDataForTitleBar() {
		GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			gridData.horizontalAlignment = SWT.LEFT;
			gridData.grabExcessHorizontalSpace = false;
		
		return gridData;
	}


	public void doOnActivationEvent(ActivationEvent event) {

	}
	
	
	public void doOnDeactivationEvent(DeactivationEvent event) {
		
	}

	
	/**
	 * Scans only this editor's direct children, matching the "id" data with equals; returns null
	 * when no child matches.
	 */
	public Button getButton(String buttonId) {
		Control[] children = getChildren();

		for (Control control : children) {
			if (control instanceof Button) {
				String id = (String) control.getData("id");
				
				if ((id != null) && (id.equals(buttonId))) {
					return (Button) control;
				}
			}
		}
		
		return null;
	}
	
	private Object getConnectorLayoutData() {
		GridData gridData = new GridData(SWT.DEFAULT, SWT.DEFAULT);
			gridData.horizontalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = SWT.CENTER;
			
		return gridData;
	}

	
	/**
	 * Horizontal spacing keeps its default, while vertical spacing and all margins are zero.
	 */
	private Layout getFormCompositeLayout() {
		GridLayout layout =
			new GridLayout(FORM_TASK_EDITOR_COLUMNS, true);
			layout.verticalSpacing = 0;
			layout.marginTop = 0;
			layout.marginBottom = 0;
			layout.marginLeft = 0;
			layout.marginRight = 0;
		
		return layout;
	}
	
	private Object getFormCompositeLayoutData() {
		GridData gridData = new GridData();
			gridData.horizontalSpan =  FORM_TASK_EDITOR_COLUMNS;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessVerticalSpace = true;
			gridData.verticalAlignment = GridData.FILL;
	
		return gridData;
	}

	/**
	 * Spanning both columns and filling and grabbing in both directions makes the FormControl take
	 * all the space the form composite has.
	 */
	private Object getFormControlLayoutData() {
		GridData gridData = new GridData();
			gridData.horizontalSpan =  FORM_TASK_EDITOR_COLUMNS;
			gridData.horizontalAlignment = GridData.FILL;
			gridData.verticalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = true;
	
		return gridData;
	}
	
	public Task getFormTask() {
		return _formTask;
	}
	
	public void setFormTask(Task formTask) {
		_formTask = formTask;
	}
	
	
	private FormTaskEditor getInstance() {
		return this;
	}
	
	/**
	 * The later assignment wins, so the label is left-aligned within a cell that grabs the extra
	 * width.
	 */
	private Object getLabelLayoutData() {
		GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.horizontalAlignment = SWT.LEFT;
			
		return gridData;
	}
	
	private Object getOutlineLayoutData() {
		GridData gridData = new GridData();
	    	gridData.horizontalAlignment = GridData.FILL;
	    	gridData.verticalAlignment = GridData.FILL;
	    	gridData.grabExcessHorizontalSpace = true;
	    	gridData.grabExcessVerticalSpace = true;

	    return gridData;
	}
	
	public Button getReturnButton() {
		return _returnButton;
	}

	private Object getReturnButtonLayoutData() {
		GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.LEFT;
			gridData.grabExcessHorizontalSpace = false;

		return gridData;
	}
	

	/**
	 * Only mouse-down and double-click are acted on, and only button 1 on a double-click or button
	 * 3 on a mouse-down does anything. For a right mouse-down the event's data must be the
	 * TaskControl whose menu is shown; other data fails on the cast or the call.
	 */
	public void handleEvent(Event event) {
		
		switch (event.type) {
			
			case SWT.MouseDoubleClick: {
				_logger.debug(this + " heard MouseDoubleClick event.",
							  Trail.DESIGNPANE, Trail.TASKCONTROL);

				switch (event.button) {
					case 1: // left button
						selectFormTask();
					
						break;
						
					case 3: // right button
						break;
												
					case 2: // middle button
						break;
				}
				
				break;
			}
			
			case SWT.MouseDown: {
				_logger.debug(this + " heard MouseDown event.",
							  Trail.DESIGNPANE, Trail.TASKCONTROL);

				switch (event.button) {
					case 1: // left button
						break;
						
					case 3: // right button
						TaskControl taskControl =
							(TaskControl) event.data;
						
						taskControl.getMenu().setVisible(true);
						
						break;
												
					case 2: // middle button
						break;
				}
				
				break;
			}
			
		}
	}


	private void initialize() {

	}

	/**
	 * redraw and update repaint at once; layout with ALL and CHANGED then lays out every
	 * descendant and discards cached sizes.
	 */
	public void refresh() {

		redraw();
		update();
		layout(null, SWT.ALL | SWT.CHANGED);
		
	}

	public void setReturnToWorkflowEditor(
		WorkflowEditor returnToWorkflowEditor) {
		
		_returnToWorkflowEditor = returnToWorkflowEditor;
	}

	private void refreshConnector() {
		_connector.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		_connector.layout(true);
	}
	
	/**
	 * The dispose listener removes all three observers, so a disposed editor stops getting model
	 * notifications; update also checks isDisposed for calls that arrive during disposal.
	 */
	private void registerForEvents() {
		ModelFacade.getInstance().addObserver(this);
		ModelFacade.getInstance().getWorkflow().addObserver(this);
		getFormTask().addObserver(this);
		
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				unregisterForEvents();
			}
			
		});
	}

	/**
	 * Stored as widget data under "activeDesignArea" so it can be read back by key from the
	 * editor.
	 */
	private void rememberActiveDesignArea(DesignArea designArea) {
		setData("activeDesignArea", designArea);
	}

	private void removeListeners() {
		ModelFacade.getInstance().deleteObserver(this);
		ModelFacade.getInstance().getWorkflow().deleteObserver(this);
		getFormTask().deleteObserver(this);
	}
	
	/**
	 * Selects by task id through the model facade rather than by passing the Task object.
	 */
	private void selectFormTask() {
		ModelFacade.getInstance().setSelectedTask(getFormTask().getTaskId());
	}
	
	public void setActiveArea(FormControl formControl) {
		DesignArea designArea =
			formControl.getDesignArea();
	
		rememberActiveDesignArea(designArea);
	}
	
	private void setLabels() {
		_formTaskLabel.setText(_formTask.getUserLabel());
	}
	
	
	public String toString() {
		return "[" + getFormTask().getUserLabel() + " Task Editor]";
	}
	
	private void unregisterForEvents() {
		ModelFacade.getInstance().deleteObserver(this);
		ModelFacade.getInstance().getWorkflow().deleteObserver(this);
		getFormTask().deleteObserver(this);
	}
		

	/**
	 * The event's class depends on the source: a ControlEvent from ModelFacade, a TaskEvent from a
	 * Task, a WorkflowEvent from the Workflow. Each check is a separate if, so an observable
	 * matching several types is handled by each matching branch.
	 */
	public void update(Observable observable, Object event) {

		if (isDisposed()) {
			return;
		}

		if (observable instanceof ModelFacade) {
			ControlEvent controlEvent = (ControlEvent) event;
			
			switch (controlEvent.getType()) {
				case TASK_SELECTED:
					_logger.debug(this +
								  " heard TASK_SELECTED event from TaskController.",
								  Trail.DESIGNPANE, Trail.TASKSELECTION,
								  Trail.DRAGANDDROP);

					break;
			}
		}
		
		if (observable instanceof Task) {
			Task task = (Task) observable;
			TaskEvent taskEvent = (TaskEvent) event;
			
			switch (taskEvent.type) {
			
				case TASK_RENAMED:
					// The header is reset only when the renamed task is this editor's own form
					// task.
					if (task.equals(getFormTask())) {
						_logger.debug("BranchTaskEditor heard TASK_RENAMED event.",
									  Trail.PANELS, Trail.PROPERTYPANEL);
						
						setLabels();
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
					_logger.debug(this + " heard TASK_CREATED",
						  			     Trail.BRANCHES, Trail.DESIGNPANE);
					
					break;
					
				case TASK_DELETED:
					_logger.debug(this + " heard TASK_DELETED", Trail.DELETE);
					
					break;
				
			}
		}
	}

	/**
	 * The editor widget itself serves as the WorkflowEditor's content.
	 */
	public Composite getContent() {
		return this;
	}

	public DesignArea getActiveDesignArea() {

		return null;
	}

}
