/*
 * Base SWT composite for one simulated task screen, holding the task node being simulated and the
 * splitter it shares with a details panel. The constructor lays out a titled group, a
 * simulation-controls strip for prompt and scan simulations and a bottom controls strip, then
 * shows or hides the details panel. Subclasses read settings through getPropertyValue, which
 * searches the task and its sub-tasks, falls back to export ids, localizes special values and
 * replaces variables. startSimulation must follow construction, since it calls the subclass
 * createControls and builds the details panel controls. Static flags carry first-simulation state
 * across instances.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.menu.PopUpEditMenu;
import com.dranotia.es.wfb.gui.simulator.AppId;
import com.dranotia.es.wfb.gui.simulator.Simulation;
import com.dranotia.es.wfb.gui.simulator.VariableReplacement;
import com.dranotia.es.wfb.gui.simulator.panels.ControlsPanel;
import com.dranotia.es.wfb.gui.simulator.panels.DetailsPanel;
import com.dranotia.es.wfb.gui.simulator.panels.MessagePanel;
import com.dranotia.es.wfb.gui.simulator.panels.SimulationControlsPanel;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractSimulation extends Composite implements Simulation {

	private ControlsPanel _controlsPanel;
	private DetailsPanel _detailsPanel;
	private SimulationControlsPanel _simControlsPanel;
	private Composite _scrollBox;
	private TaskNode _taskNode;
	private Splitter _splitter;
	private Widget _widget;
	private Group _group;
	private ProgressMessenger _progressMessenger;
	
	/**
	 * Shared by every simulation: true until the first one is constructed, which then hides the
	 * details panel and clears it.
	 */
	public static boolean _firstSimulation = true;
	public static boolean _scanPreviewHasBeenDisplayed = false;
	private static String LINE_SEPARATOR = System.getProperty("line.separator");

	
	public AbstractSimulation(TaskNode taskNode, Splitter splitter, int flags, String simulationId) {
		super(splitter, flags);
		// The task node is set first because the virtual calls below, and any property they read,
		// go through it.
		setTaskNode(taskNode);
		setLayout(new FormLayout());
		Group group = createSimulationGroup();
		group.setLayout(new FormLayout());
		// Vertical layout in percent of this composite: group 0–80 with the simulation-controls
		// strip at 80–90 for prompt or scan simulations, otherwise group 0–90; the controls strip
		// always takes 90–100.
		if (isPromptSimulation() || isScanSimulation()) {
			setSimulationControlsPanel(createSimulationControlsPanel());
		}
		if (isScanSimulation()) {
			getSimulationControlsPanel().disableAllButtonsExceptBackButton();
		}
		setControlsPanel(createControlsPanel());
		setDetailsPanel(new DetailsPanel(splitter, this));
		splitter.setWeights(new int[] {59, 41});
		setGroup(group);
		// The splitter and panels must be stored before showHideDetailsPanel, which reads all
		// three.
		setSplitter(splitter);
		showHideDetailsPanel();
	}
	
	protected void addPopUpEditMenu(Menu parent) {

		PopUpEditMenu.getInstance().createEditMenu(parent);
	}
	
	/**
	 * Joins the text and data of each button in order, e.g. buttons "A" (data 1) and "B" (data 2)
	 * give option "A,B" and value "1,2"; an empty list gives two empty strings.
	 */
	private HashMap<String, String> buildResponse(List<Button> branches) {
		HashMap<String, String> response = new HashMap<String, String>();
		StringBuilder text = new StringBuilder();
		StringBuilder hiddenValue = new StringBuilder();
		for (Button button : branches) {
			text.append(button.getText());
			text.append(",");
			hiddenValue.append(button.getData());
			hiddenValue.append(",");
		}
		response.put("option", removeTrailingComma(text.toString()));
		response.put("value", removeTrailingComma(hiddenValue.toString()));
		
		return response;
	}
	
	protected ControlsPanel createControlsPanel() {
		ControlsPanel controlsPanel = new ControlsPanel(this, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(90, 0);
		fd.bottom = new FormAttachment(100, 0);

		controlsPanel.setLayoutData(fd);
		
		return controlsPanel;
	}

	protected void createMenu(Control control) {
	
		Menu menu = new Menu(control.getShell(), SWT.POP_UP);
		control.setMenu(menu);
		menu.setData(control);
	
		addPopUpEditMenu(menu);
	}
	
	protected SimulationControlsPanel createSimulationControlsPanel() {
		_simControlsPanel = new SimulationControlsPanel(this, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(80, 0);
		fd.bottom = new FormAttachment(90, 0);

		_simControlsPanel.setLayoutData(fd);
		return _simControlsPanel;
	}
	
	protected Group createSimulationGroup() {
		Group group = new Group(this, SWT.SHADOW_ETCHED_IN);
		group.setText(Messages.getString("simulation.panel.label"));
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.top = new FormAttachment(0, 0);
		// The bottom edge must match where createSimulationControlsPanel starts, so the same 80/90
		// choice is made here.
		fd.bottom = new FormAttachment((!isPromptSimulation() && !isScanSimulation())?90:80, 0);
		group.setLayoutData(fd);
		return group;
	}
	
	
	public void displayErrorMessage() {
		displayMessage(AppId.Display.ERROR.getLabel(), getErrorMessage());
		
	}
	
	public void displayHelpMessage() {
		displayMessage(AppId.Display.HELP.getLabel(), getHelpMessage());
	}
	
	/**
	 * When the current widget is a Text, its content is passed to the message panel. The
	 * simulation-controls panel is then disabled, and only the constructor creates it, for prompt
	 * or scan simulations.
	 */
	protected void displayMessage(String title, String message) {
		String simulationData = null;
		Widget w = getWidget();
		if (w instanceof Text) {
			simulationData = ((Text) w).getText();
		}
		new MessagePanel(getGroup(), message, title, getTaskNode(),
				simulationData);
		getSimulationControlsPanel().disable();
		
		getControlsPanel().disableDetailsButton();
	}
	
	
	public void displayScanPreview() {
		// This simulation is disposed before the preview is created on the same splitter.
		this.dispose();
		ScanPreviewSimulation sc = new ScanPreviewSimulation(getTaskNode(), getSplitter());
		sc.startSimulation();
	}

	public void dispose() {
		super.dispose();
		// The details panel is disposed explicitly because it is created with the splitter, not
		// this composite, as its first argument.
		getDetailsPanel().dispose();
	}

	protected List<Button> findSelectedButtons() {
		List<Button> selectedButtons = new ArrayList<Button>();
		// The cast requires this instance to be a MultiSelectionPromptSimulation; getResponse only
		// calls it for the selection prompt id. Null slots in the button array are skipped.
		Button[] buttons = ((MultiSelectionPromptSimulation) this).getButtons();
		for (Button button : buttons) {
			if (button != null && button.getSelection()) {
				selectedButtons.add(button);
			}
		}
		return selectedButtons;
	}
	
	public boolean getAllowMultipleSelections() {
		String allowMulti = getPropertyValue("allowMulti");
		return new Boolean(allowMulti).booleanValue();
	}

	protected String getBody() {
		return getPropertyValue("body");
	}
	
	protected String getContent() {
		return getPropertyValue("content");
	}

	public ControlsPanel getControlsPanel() {
		return _controlsPanel;
	}
	
	public boolean[] getDefaultSelected() {
		boolean[] defaultSelection = null;
		// The first and last characters are stripped before splitting, e.g. "[true, false]" gives
		// an array of length 3 with [1]=true and [2]=false; index 0 stays unused. A blank list
		// such as "[]" returns null.
		String selectedValues = getPropertyValue("optionSelected");
		selectedValues = selectedValues.substring(1,selectedValues.length()-1);
		if (! selectedValues.trim().equals("")) {
			String[] values = selectedValues.split(",");
			defaultSelection = new boolean[values.length + 1];
			int i = 0;
			for (String value : values) {
				defaultSelection[++i] = value.trim().equals("true");
			}
		}
		return defaultSelection;
	}

	public DetailsPanel getDetailsPanel() {
	    return _detailsPanel;
	}
	
	
	protected String getEmailToAddress() {
		return getPropertyValue("to");
	}

	public String getErrorMessage() {
		return getPropertyValue("errMsg");
	}

	public Group getGroup() {
		return _group;
	}

	public String getHelpMessage() {
		return getPropertyValue("help");
	}

	protected String getIndexFileToCIFSUrl() {
		return getPropertyValue("url");
	}
	
	protected String getIndexFileToFTPUrl() {
		return getPropertyValue("TextFileToFtp.url");
	}
	
	protected String getJustification() {
		return getPropertyValue("MsgPrompt.just");
	}

	protected int getMaxLen() {
		int maxLength = 0;
		String maxLen = getPropertyValue("maxLen");
		// Zero is returned when the property holds the box default or is blank; otherwise the text
		// must parse as an int.
		if (!valueIsBoxDefault("maxLen") && !maxLen.trim().equals("")) { 
			maxLength = Integer.parseInt(maxLen);
		}
		return maxLength;
	}
	
	protected int getMaxValue() {
		int maxValue = 0;
		String maxVal = getPropertyValue("maxVal");
		// Unlike the other bounds, the value is not trimmed before the empty check, so a
		// whitespace-only value reaches parseInt.
		if(!valueIsBoxDefault("maxVal") && !maxVal.equals("")) { 
			maxValue = Integer.parseInt(maxVal);
		}
		return maxValue;
	}

	protected String getMessage() {
		return getPropertyValue("msg");
	}
	
	protected int getMinLen() {
		int minLength = 0;
		String minLen = getPropertyValue("minLen");
		if (!valueIsBoxDefault("minLen") && !minLen.trim().equals("")) { 
			minLength = Integer.parseInt(minLen);
		}
		return minLength;
	}
	
	protected int getMinValue() {
		int minValue = 0;
		String minVal = getPropertyValue("minVal");
		if(!valueIsBoxDefault("minVal") && !minVal.trim().equals("")) { 
			minValue = Integer.parseInt(minVal);
		}
		return minValue;
	}
	
	protected List<String> getOptionLabels() {
		return getPropertyValueAsList("optionLabel");
	}
	
	protected List<String> getOptionValues() {
		return getPropertyValueAsList("optionId");
	}
	
	public ProgressMessenger getProgressMessenger() {
		if (_progressMessenger == null) 
		{
			// A messenger is created lazily so callers never receive null.
			setProgressMessenger(new NoMessagesProgressMessenger());
		}   
		return _progressMessenger;
	}
	
	/**
	 * Depth-first search: the task's own property wins, then each sub-task is searched in order,
	 * and the first match in that pre-order is returned; null if none.
	 */
	private Property getProperty(String propertyId, Task task) {
		if (task == null) {
			throw new NullPointerException("'task' parameter is null");
		}
		if (propertyId == null) {
			throw new NullPointerException("'propertyId' parameter is null");
		}
		
		Property property = task.getProperty(propertyId);
		if (property == null) {
			Task[] subTasks = task.getSubTasks();
			for (Task subTask : subTasks) {
				property = this.getProperty(propertyId, subTask);
				if (property != null)
					return property;
			}
		}
		return property;	
	}
	
	/**
	 * Reads from the task of the current task node.
	 */
	public String getPropertyValue(String id)
	{
		Task task = getTaskNode().getTask();
		return getPropertyValue(task, id);
	}
	
	public String getPropertyValue(Task task, String id) {
		if (task == null) {
			throw new NullPointerException("'task' parameter is null");
		}
		if (id == null) {
			throw new NullPointerException("'propertyId' parameter is null");
		}
		
		String value = "";
		
		// The sub-task search runs first; the export-id lookup is only tried on the top task, and
		// only when that search finds nothing.
		Property property = getProperty(id, task);
		if (property == null) {
			property = task.getPropertyByExportId(id);
		}
		if (property == null) {
			return null;
		}
		
		PropertyValue propertyValue = property.getValue();
		
		// A property with no value yields the empty string. A box default yields the localized
		// printer-setting text. A PossibleValue yields its localized label under
		// "property.value.<label>". A password yields a localized hidden placeholder; anything
		// else yields its raw string.
		if (propertyValue != null) {
			if (propertyValue.isBoxDefault()) {
				value = Messages.getString("usePrinterSetting.value");
				
			} else {
				if (propertyValue instanceof PossibleValue) {
					value = Messages.getString("property.value." + ((PossibleValue)propertyValue).getLabel());
				} else {
					if (property.isPassword()) {
						value = Messages.getString("property.value.password.hidden");
					} else {
						value = propertyValue.getValueAsString();
					}
				}
			}
		}
		
		String valueWithVariablesReplaced = VariableReplacement.replaceVariables(value, task);
		// The variable-replaced text is stored on the property as its dynamic value before 0xB6
		// characters become line separators, so the stored value keeps them.
		property.setDynamicValue(valueWithVariablesReplaced);
		
		return replaceParagraphSymbolWithNewLine(valueWithVariablesReplaced);
	}
	
	protected int getPropertyValueAsInt(String property) {
        
		// Reads only the top task's own property, without sub-task search, localization or
		// variable replacement; a non-numeric value makes parseInt throw.
		String stringValue = getTaskNode().getTask().getProperty(property).getValueAsString();
		return Integer.parseInt(stringValue);
	}
	
	public List<String> getPropertyValueAsList(String stringProperty) {
	    	    
	    List<String> optionValues = null;
	    List<StringPropertyValue> vectoredValues = null;
	    
        Task task = getTaskNode().getTask();
        Property property = task.getProperty(stringProperty);
        
		// Returns null unless both the property and its value are vectored; the string values then
		// get variable replacement.
		if (property.isVectoredProperty()) {
			PropertyValue propertyValue = property.getValue();
			if (propertyValue.isVectoredValue()) {
				
				vectoredValues = (List<StringPropertyValue>) propertyValue.getValue();
				optionValues = VariableReplacement.replaceVariables(vectoredValues, getTaskNode().getTask());
			}
		}
		return optionValues;
	}

	protected String getRegExp() {
		return getPropertyValue("regex");
	}

	/**
	 * The response is a map of option and value strings for the selection prompt, the text of a
	 * Text widget, or the Button itself; any other widget gives null.
	 */
	public Object getResponse() {
		Object response = null;
		if (this.getSimulationId().equals("Selection Prompt Simulation")) {
			List<Button> branches = findSelectedButtons();
			response = buildResponse(branches);
		} 
		else if (getWidget() instanceof Text) {
			response = ((Text) getWidget()).getText();
		}
		else if(getWidget() instanceof Button) {
			response = getWidget();
		}
		return response;
	}

	protected String getScanToCIFSAuthCreds() {
		return getPropertyValue("authType");
		
	}
	
	protected String getScanToCIFSFileName() {
		return getPropertyValue("fname");
	}

	protected String getScanToCIFSUrl() {
		return getPropertyValue("url");
	}

	protected String getScanToFTPFileName() {
		return getPropertyValue("ScanToFtp.fname");
	}

	protected String getScanToFTPUrl() {
		return getPropertyValue("ScanToFtp.url");
	}

	protected Composite getScrollBox()
	{
		return _scrollBox;
	}
	
	public SimulationControlsPanel getSimulationControlsPanel() {
		return _simControlsPanel;
	}

	public Splitter getSplitter() {
		return _splitter;
	}

	public TaskNode getTaskNode() {
		return _taskNode;
	}
	
	public TaskNode getNextTaskNode() {
		TaskNode tn = getTaskNode();
		return tn.getDefaultChildNode();
	}
	
	protected String getTitle() {
		// getPropertyValue returns null only when no such property exists, so "prompt" is used
		// only when "title" is absent, not when it is blank.
		String title = getPropertyValue("title");
		if (null != title) {
			return title;
		}
		return getPropertyValue("prompt");
	}
	
	protected String getValue() {
		return getPropertyValue("value");
	}

	protected String getWaitMsg() {
		return getPropertyValue("waitMsg");
	}
	
	
	public Widget getWidget() {
		return _widget;
	}

	public boolean hasReferenceErrors() {
		return false;
	}

	public boolean hasRequiredFieldErrors() {
		
		Task task = getTaskNode().getTask();
		// The whole model is validated first so the task's error flag is current.
		ModelFacade.getInstance().validate();
		return task.hasValidationErrors();
	}

	public boolean hasScanPreviewBeenDisplayed() {
		return _scanPreviewHasBeenDisplayed;
	}

	public boolean isBackButtonEnabled() {
		// "showBackBtn" is tried first and "showBack" second; if neither property exists the
		// button is off.
		String val = getPropertyValue("showBackBtn");
		if (null == val) {
			val = getPropertyValue("showBack");
		}
		if (null == val) {
			return false;
		}
		return Boolean.parseBoolean(val);
	}
	
	public boolean isDataValid() {
		return false;
	}
	
	public boolean isFirstSimulation() {
		return _firstSimulation;
	}
	
	public abstract boolean isPromptSimulation();
	
	
	
	
	public boolean isScanPreviewEnabled() {
		String val = getPropertyValue("scanPrev");
		return Boolean.parseBoolean(val);
	}

	public boolean isScanPreviewSimulation() {
		return false;
	}
	
	public abstract boolean isScanSimulation();

	public boolean hasUI()
	{
		return true;
	}
	
	protected boolean isTextVisible() {
		String val = getPropertyValue("isVis");
		return Boolean.parseBoolean(val);
	}
	
	public void reloadControls() {
		// Shell, splitter, group and this composite are updated and laid out in that order,
		// outermost first.
		getShell().update();
		getShell().layout(true);
		getSplitter().update();
		getSplitter().layout(true);
		getGroup().update();
		getGroup().layout(true);
		update();
		layout(true);
	}

	private String removeTrailingComma(String string) {
		// Drops the last character unconditionally; Math.max keeps an empty string from producing
		// a negative index.
		return string.substring(0, Math.max(string.length() - 1, 0));
	}
	
	protected String replaceParagraphSymbolWithNewLine(String stringMessage) {
    	StringBuilder sb = new StringBuilder(stringMessage);
    	
        for (int i = 0; i < sb.length(); i++) {
            switch (sb.charAt(i)) {
            	case (0xB6) :
            		sb.replace(i, i+1, LINE_SEPARATOR);
            }
        }
        return sb.toString();
	}
	
	
	protected void setControlsPanel(ControlsPanel controlsPanel) {
		this._controlsPanel = controlsPanel;
	}
	
	
	protected void setDetailsPanel(DetailsPanel detailsPanel) {
		this._detailsPanel = detailsPanel;
	}
	
	public void setGroup(Group group) {
		_group = group;
	}
	
	public void setProgressMessenger(ProgressMessenger progressMessenger) {
		_progressMessenger = progressMessenger;
	}
	
	protected void setScrollBox(Composite scrollBox) {
		this._scrollBox = scrollBox;
	}
	
	protected void setSimulationControlsPanel(SimulationControlsPanel controlsPanel) {
		this._simControlsPanel = controlsPanel;
	}
	
	protected void setSplitter(Splitter splitter) {
		_splitter = splitter;
	}
	
	protected void setTaskNode(TaskNode node) {
		_taskNode = node;
	}

	public void setWidget(Widget widget) {
		_widget = widget;
	}

	
	protected void showHideDetailsPanel() {
		ControlsPanel controlPanel = getControlsPanel();
		
		// First and scan-preview simulations always hide the details panel and reset the shared
		// visibility flag. Only the first one clears _firstSimulation, so every later simulation
		// follows the flag. When following the flag, the details button text shows the action that
		// would reverse the current state.
		if (isFirstSimulation() || isScanPreviewSimulation()) {
			getSplitter().setVisible(getDetailsPanel(), false);
			ControlsPanel.isDetailsPanelVisible = false;
			if (isFirstSimulation()) {
				_firstSimulation = false;
			}
			return;
		} else {
			if (ControlsPanel.isDetailsPanelVisible) {
				getSplitter().setVisible(getDetailsPanel(), true);
				controlPanel.getDetailsBtn().setText(Messages.getString("simulation.controls.panel.hidedetails.label"));
			}
			else {
				getSplitter().setVisible(getDetailsPanel(), false);
				controlPanel.getDetailsBtn().setText(Messages.getString("simulation.controls.panel.showdetails.label"));
			}
		}
	}

	public void startSimulation() {
		if (ControlsPanel.isDetailsPanelVisible) {
			// The shell is widened to fit the details panel only when the shared flag says it is
			// showing.
			getShell().setSize(850, 450);
		}

		// Subclass controls must exist before the layout pass, and the group title is set only
		// after it.
		createControls();
		getDetailsPanel().createControls();
		
		reloadControls(); 
		_group.setText(_taskNode.getTask().getUserLabel());
		getProgressMessenger().displayMessages();
	}
	
	
	protected boolean valueIsBoxDefault(String stringProperty) {

		Task task = getTaskNode().getTask();
		Property property = this.getProperty(stringProperty, task);
		// A property with no value counts as not box default; the lookup uses the sub-task search
		// but not export ids.
		PropertyValue value = property.getValue();
		if (value != null) {
			return value.isBoxDefault();
		}
		return false;
	}
}
