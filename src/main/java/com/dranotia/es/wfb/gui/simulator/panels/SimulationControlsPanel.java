package com.dranotia.es.wfb.gui.simulator.panels;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.Simulation;
import com.dranotia.es.wfb.gui.simulator.SimulationFactory;
import com.dranotia.es.wfb.gui.simulator.VariableReplacement;
import com.dranotia.es.wfb.gui.simulator.simulations.AbstractSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.MultiSelectionPromptSimulation;
import com.dranotia.es.wfb.gui.validation.ValidationException;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Help/Home/Back/Next bar of a simulation. The back stack and response cache are static, so they
 * are shared by every instance and survive from one step to the next.
 */
public class SimulationControlsPanel extends Composite
{
	/**
	 * Position in the response history: Next adds 1 and Back subtracts 1, and cached responses are
	 * keyed by this value.
	 */
	private static int _responseId;
	
	private enum Direction
	{
		FORWARD(1),
		BACKWORD(-1);
		int _value;
		Direction(int value)
		{
			_value = value;
		}
		public int getValue()
		{
			return _value;
		}
	}
	
	/**
	 * Maps a history position to the saved response: a String for text prompts, or a
	 * text-to-selected map for selection prompts.
	 */
	private static LinkedHashMap<Integer, Object> _responseCache = new LinkedHashMap<Integer, Object>();
	
	/**
	 * Maps a history position to the task node whose response is cached there, so that another
	 * step reached at the same position after Back does not take it.
	 */
	private static LinkedHashMap<Integer, TaskNode> _responseNodes = new LinkedHashMap<Integer, TaskNode>();
	
	/**
	 * Task nodes already passed through; Back pops one and Home or the end of the flow clears it.
	 */
	private static Stack<TaskNode> _stack = new Stack<TaskNode>();
	
	private Button _helpButton;
	private Button _homeButton;
	private Button _backButton;
	private Button _nextButton;
	
	public SimulationControlsPanel(Composite parent, int style)
	{
		super(parent, style);
		setLayout(new FormLayout());
		createControls();
	}
	
	public void createControls()
	{
		// Step Help button:
		_helpButton = new Button(this, SWT.PUSH);
		_helpButton.setText(Messages.getString("simulation.scan.to.help"));
		FormData data = new FormData();
		data.top = new FormAttachment(26, 0);
		_helpButton.setLayoutData(data);
		//Add listener to step help button:
		_helpButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				//provide the help from the current task node
				getCurrentSimulation().displayHelpMessage();
			}
		});

		// Home button:
		_homeButton = new Button(this, SWT.PUSH);
		_homeButton.setText(Messages.getString("simulation.controls.panel.home.label"));
		data = new FormData();
		data.left = new FormAttachment(69, 0); 
		data.top = new FormAttachment(26, 0);
		_homeButton.setLayoutData(data);
		// Add listener to home button:
		_homeButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{		
				displayHomeScreen(getShell());
				_stack.clear();
			}
		});

		// Add back button only if the current simulation allows it
		if(getCurrentSimulation().isBackButtonEnabled())
		{		
			// Back button:
			_backButton = new Button(this, SWT.PUSH);
			_backButton.setText(Messages.getString("simulation.controls.panel.back.label"));
			data = new FormData();
			data.left = new FormAttachment(80, 0);
			data.top = new FormAttachment(26, 0);
			_backButton.setLayoutData(data);
			
			// Add listener to back button:
			_backButton.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event event)
				{
					Shell shell = getShell();
					// State is saved under the current position before the simulation is disposed;
					// Back then steps the position down by one.
					preserveSimulationState(getCurrentSimulation());
					
					getCurrentSimulation().dispose();
					
					// With an empty stack, Back leaves the simulation and returns to the home
					// screen.
					if( !getStack().empty() )
					{
						TaskNode taskNode = _stack.pop(); 
						Simulation simulation = SimulationFactory.getSimulation(taskNode);
						simulation.startSimulation();
						resetSimulationState(simulation, Direction.BACKWORD);
					}
					else
					{
						displayHomeScreen(shell);
						_stack.clear();
					}
				}				
			});			
		}
		
		// Next button:
		_nextButton = new Button(this, SWT.PUSH);
		_nextButton.setText(Messages.getString("simulation.controls.panel.next.label"));
		
		data = new FormData();
		data.left = new FormAttachment(90, 0);
		data.top = new FormAttachment(26, 0);
		_nextButton.setLayoutData(data);
		
		// Add listener to next button:
		_nextButton.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				Simulation currentSimulation = getCurrentSimulation();
				preserveSimulationState(currentSimulation);
				// Input is saved even when it is invalid, so it comes back if the user leaves and
				// later returns to this step.
				if(currentSimulation.isDataValid())
				{
					VariableReplacement.setResponse(currentSimulation);
					// The node is pushed only after validation, so Back returns to the last
					// accepted step.
					_stack.push(currentSimulation.getTaskNode());
					// A null next node means the workflow is finished, so the home screen is
					// shown.
					TaskNode nextTaskNode = currentSimulation.getNextTaskNode();
					Shell shell = getShell();
					currentSimulation.dispose();
					if(nextTaskNode != null)
					{
						Simulation nextSimulation = null;
						try
						{
							nextSimulation = getNextSimulation(nextTaskNode);
							// Steps without a UI that lead nowhere end the flow on the home screen.
							if(nextSimulation == null)
							{
								displayHomeScreen(shell);
								_stack.clear();
							}
							// Check scan preview
							else if(nextSimulation.isScanSimulation() && nextSimulation.isScanPreviewEnabled())
							{

									nextSimulation.displayScanPreview();
									// Set scan preview has been displayed:
									AbstractSimulation._scanPreviewHasBeenDisplayed = true;
							}
							else
							{
								nextSimulation.startSimulation();
								resetSimulationState(nextSimulation, Direction.FORWARD);
								// Reset the scan preview flag:
								AbstractSimulation._scanPreviewHasBeenDisplayed = false;
							}
						}
						catch (ValidationException e)
						{
							// On a validation error the whole simulation area is swapped for the
							// error panel.
							removeSplitterControl(shell);
							new SimulationErrorsPanel(shell, SWT.NONE).display("simulation.hasErrors.message");
						}
					}
					else
					{
						displayHomeScreen(shell);
						_stack.clear();
					}
				}	
				else
				{					
					getCurrentSimulation().displayErrorMessage();
				}
			}
		});
	}

	
	/**
	 * Steps over nodes that have no UI and validates each one on the way. Nodes skipped this way
	 * are not pushed onto the back stack. Returns null when a skipped node has no next node, so the
	 * flow ends there.
	 */
	static Simulation getNextSimulation(TaskNode node) throws ValidationException
	{	
		validateNode(node);
		
		Simulation nextSimulation = SimulationFactory.getSimulation(node);
		while(!nextSimulation.hasUI())
		{
			// Skip simulations without a UI, validating each following node.
			TaskNode nextNode = nextSimulation.getNextTaskNode();
			nextSimulation.dispose();
			if(nextNode == null)
			{
				return null;
			}
			validateNode(nextNode);
			nextSimulation = SimulationFactory.getSimulation(nextNode);
		}
		return nextSimulation;
	}

	private static void validateNode(TaskNode node) throws ValidationException
	{
		node.validate();
		// Report validation problems of the node to the caller:
		if(node.hasValidationErrors())
		{
			throw new ValidationException("Node "+node.getTaskNodeId()+" has validation errors.");
		}
	}
	
	protected void resetSimulationState(Simulation simulation, Direction direction) 
	{
		// Example: at position 2, Back gives 1 and the entry saved at 1 is restored.
		_responseId += direction.getValue();
		if(simulation.getTaskNode() != _responseNodes.get(_responseId))
		{
			return;
		}
		
		if((simulation.getSimulationId().equals("String Prompt Simulation"))
		|| (simulation.getSimulationId().equals("Integer Prompt Simulation")))
		{
			String response = (String) _responseCache.get(_responseId);
			if(response != null)
			{
				((Text)simulation.getWidget()).setText(response);
			}
		}
		else if(simulation.getSimulationId().equals("Selection Prompt Simulation"))
		{
			HashMap<String, Boolean> buttonsState = (HashMap)_responseCache.get(_responseId);
			if(buttonsState != null)
			{
				resetButtonSelections(simulation, buttonsState);
			}
		}
	}

	protected void preserveSimulationState(Simulation simulation) 
	{
		// Add entry into the cache.
		_responseNodes.put(_responseId, simulation.getTaskNode());
		
		if((simulation.getSimulationId().equals("String Prompt Simulation"))
		|| (simulation.getSimulationId().equals("Integer Prompt Simulation")))
		{
			_responseCache.put(_responseId, simulation.getResponse());
		}
		else if(simulation.getSimulationId().equals("Selection Prompt Simulation"))
		{
			_responseCache.put(_responseId, getButtonSelections(simulation));
		}
	}
	
	protected HashMap<String, Boolean> getButtonSelections(Simulation simulation)
	{
		Button[] buttons = ((MultiSelectionPromptSimulation)simulation).getButtons(); 
		HashMap<String, Boolean> buttonSelections = new HashMap<String, Boolean>();
		// Starts at index 1, so button 0 is never saved or restored.
		for(int i = 1; i < buttons.length; i++)
		{
			buttonSelections.put(buttons[i].getText(), new Boolean(buttons[i].getSelection()));
		}
		return buttonSelections;
	}
	
	protected void resetButtonSelections(Simulation simulation, HashMap<String, Boolean> buttonsState)
	{
		Button[] buttons = ((MultiSelectionPromptSimulation)simulation).getButtons(); 
		for(int i = 1; i < buttons.length; i++)
		{
			// Every button text must be present in the saved map, or unboxing the missing value
			// fails.
			boolean isSelected = buttonsState.get(buttons[i].getText()).booleanValue();
			buttons[i].setSelection(isSelected);
		}
	}
	
	protected void removeSplitterControl(Shell shell)
	{
		// Assumes the shell's first child is the simulation container.
		shell.getChildren()[0].dispose();
	}

	protected void displayHomeScreen(Shell shell) 
	{
		removeSplitterControl(shell);
		new HomeScreenPanel(shell, SWT.NONE);
	}

	public Simulation getCurrentSimulation()
	{
		return (Simulation)getParent();
	}

	
	/**
	 * Disables all the controls buttons except the back button
	 */
	public void disableAllButtonsExceptBackButton()
	{
		_homeButton.setEnabled(false);
		_nextButton.setEnabled(false);
		_helpButton.setEnabled(false);
		if(_backButton != null)
			_backButton.setEnabled(true);
	}
	
	/**
	 * Disables all the controls buttons
	 */
	public void disable()
	{
		_homeButton.setEnabled(false);
		_nextButton.setEnabled(false);
		_helpButton.setEnabled(false);
		if(_backButton != null)
			_backButton.setEnabled(false);
	}
	

	
	/**
	 * Enables all the controls buttons
	 */
	public void enable()
	{
		_homeButton.setEnabled(true);
		_nextButton.setEnabled(true);
		_helpButton.setEnabled(true);
		if(_backButton != null)
			_backButton.setEnabled(true);
	}
	
	/**
	 * @return the _stack
	 */
	public static Stack<TaskNode> getStack()
	{
		return _stack;
	}

	/**
	 * @param stack the _stack to set
	 */
	public static void setStack(Stack<TaskNode> stack)
	{
		_stack = stack;
	}

	/**
	 * Reset the response cache for response history.
	 */
	public static void resetResponseCache()
	{
		_responseId = 0;
		_responseCache.clear();
		_responseNodes.clear();
	}
}
