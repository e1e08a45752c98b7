/*
 * Shows a step's message in place of its simulation inside a Group, with a Back button that
 * rebuilds that step. The constructor stores the message, label, task node and saved data before
 * createControls reads them. Back disposes the shell's first child and restarts the stored node's
 * simulation on the active shell. It then puts the saved data back into the widget and re-enables
 * the buttons.
 */
package com.dranotia.es.wfb.gui.simulator.panels;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.Simulation;
import com.dranotia.es.wfb.gui.simulator.SimulationFactory;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class MessagePanel extends Composite 
{
	private static final String ID = "Message Panel";

	private String _msg;
	
	private Button _backButton;
	
	private String _label;
	
	private Text _text;
	
	private TaskNode _taskNode;

	private String _simulationData;
	
	
	public MessagePanel(Composite group, String message, String label, TaskNode taskNode, String simulationData)
	{
		super(group, 1);
		setMsg(message);
		setLabel(label);
		setTaskNode(taskNode);
		setSimulationData(simulationData);
		createControls();
	}

	private void setTaskNode(TaskNode taskNode)
	{
		_taskNode = taskNode;
	}

	private TaskNode getTaskNode()
	{
		return _taskNode;
	}

	public void createControls() 
	{
		// Set StackLayout for the shell
		StackLayout stackLayout = new StackLayout();
		// This replaces the parent's layout, so only this panel shows among the parent's children.
		getParent().setLayout(stackLayout);
		
		// Ensure current panel is shown
		stackLayout.topControl = this;
			
		// The parent must be a Group, since setGroupLabel casts it.
		setGroupLabel();
		
		setLayout(new FormLayout());

		FormData data = new FormData();
		// Percent attachments: the text spans 10% to 90% of the panel's width and 10% to 80% of
		// its height.
		data.left = new FormAttachment(10, 0);
		data.right = new FormAttachment(90, 0);
		data.top = new FormAttachment(10, 0);
		data.bottom = new FormAttachment(80, 0);
		
		_text = new Text(this, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		// Let Tab and Shift+Tab move the focus out of the multi-line text.
		_text.addTraverseListener(new TraverseListener() 
		{
			public void keyTraversed(TraverseEvent e)
			{
				if(e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
					e.doit = true;
			};
		});
		// getMsg() must not be null, because a StringBuilder cannot be built from null.
		_text.setText(replaceSymbolWithNewLine(getMsg()));
		_text.setLayoutData(data);

		
		_backButton = new Button(this, SWT.PUSH);
		_backButton.setText(Messages.getString("simulation.controls.panel.back.label"));
		data = new FormData();
		// The button's left edge sits at 45% of the width and its top at 90% of the height.
		data.left = new FormAttachment(45, 0);
		data.top = new FormAttachment(90, 0);
		_backButton.setLayoutData(data);
		
		// Add listener to back button:
		_backButton.addListener(SWT.FocusIn, new Listener()
		{
			// Listening for FocusIn rather than Selection runs this whenever the button gains
			// focus, by click or by keyboard traversal.
			public void handleEvent(Event event)
			{	
				// Remove current message panel
				getSplitter().dispose();
				
				// build the current panel on shell.
				SimulationFactory.initialize(Display.getCurrent().getActiveShell());
				Simulation simulation = SimulationFactory.getSimulation(getTaskNode());
				simulation.startSimulation();
				// Update the text with simulation data.
				Widget widget = simulation.getWidget();
				// Without saved data the restarted step keeps its own text; with data its widget
				// must be a Text for this cast.
				if(getSimulationData() != null)
					((Text)widget).setText(getSimulationData());
				// Enable buttons of the current simulation.
				simulation.getSimulationControlsPanel().enable();
				// Enable Details button of the current Simulator
				simulation.getControlsPanel().enableDetailsButton();
			}
			
			private Splitter getSplitter()
			{
				// Assumes the shell's first child is a Splitter.
				return (Splitter) getShell().getChildren()[0];
			}
		});
		getParent().update();
		getParent().layout(true);
	}
	
	private void setGroupLabel()
	{
		// The title is the message text, a space, then the label, so a label of Step 2 ends the
		// title with " Step 2".
		String label = Messages.getString("simulation.panel.label");
		((Group)getParent()).setText(label + " "+ getLabel());
		
	}

	public String getId() 
	{
		return ID;
	}
	
	public String getMsg() 
	{
		return _msg;
	}

	public void setMsg(String msg) 
	{
		this._msg = msg;
	}

	
	protected String getLabel() {
		return _label;
	}

	public void setLabel(String label) 
	{
		this._label = label;
	}
	
    protected String replaceSymbolWithNewLine(String text)
    {
    	// Each pilcrow becomes the platform line separator, so with a separator of \n, "A¶B"
    	// becomes A and B on two lines; inserted characters are never pilcrows, so scanning past
    	// them changes nothing.
    	StringBuilder sb = new StringBuilder(text);
    	for(int i = 0; i < sb.length(); i++)
    	{
    		switch(sb.charAt(i))
    		{
    		case '\u00b6':
    			sb.replace(i, i + 1, System.getProperty("line.separator"));
    			break;
    		default:
    			break;
    		}
    	}
    	
 		
    	return sb.toString();
    }

	private String getSimulationData() {
		return _simulationData;
	}

	private void setSimulationData(String _simulationData) {
		this._simulationData = _simulationData;
	}
 
}
