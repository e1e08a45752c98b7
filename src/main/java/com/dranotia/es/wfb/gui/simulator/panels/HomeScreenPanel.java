/*
 * Builds the simulator's start screen: a titled group holding a centred label and a push button,
 * whose text and image come from the current workflow's system properties. Pressing the button
 * passes the workflow from ModelFacade to startWorkflowSimulation. That method disposes this panel
 * and replaces it with either the first step that has a UI or a SimulationErrorsPanel. Steps are
 * looked up and validated through SimulationControlsPanel.getNextSimulation, after
 * SimulationFactory has been initialized with the shell.
 */
package com.dranotia.es.wfb.gui.simulator.panels;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.Simulation;
import com.dranotia.es.wfb.gui.simulator.SimulationFactory;
import com.dranotia.es.wfb.gui.simulator.SystemVariables;
import com.dranotia.es.wfb.gui.simulator.simulations.AbstractSimulation;
import com.dranotia.es.wfb.gui.validation.ValidationException;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.properties.ImageProperty;
import com.dranotia.es.wfb.model.properties.ImagePropertyValue;
import com.dranotia.es.wfb.model.properties.Property;

import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class HomeScreenPanel extends Composite
{
	public HomeScreenPanel(Shell shell, int style)
	{
		super(shell, style);
		createControls();
	}
	
	public void createControls()
	{
		//Group
		setLayout(new FillLayout());
		Group homeScreenGroup = new Group(this, SWT.SHADOW_ETCHED_IN);
		
		homeScreenGroup.setText(Messages.getString("simulation.homescr.panel.label"));
		GridLayout homeScreenGroupLayout = new GridLayout(1, true);
		homeScreenGroup.setLayout(homeScreenGroupLayout);
				
		Composite solutionButtonComposite = new Composite(homeScreenGroup, SWT.NONE);
		solutionButtonComposite.setLayout(new GridLayout(1, true));
		GridData solutionGroupData = new GridData();
		// Centre alignment plus grabbing spare space in both directions keeps the label and button
		// block in the middle of the group.
		solutionGroupData.horizontalAlignment = SWT.CENTER;
		solutionGroupData.verticalAlignment = SWT.CENTER;
		solutionGroupData.grabExcessVerticalSpace = true;
		solutionGroupData.grabExcessHorizontalSpace = true;
		solutionButtonComposite.setLayoutData(solutionGroupData);
		
		//Label
		Label label = new Label(solutionButtonComposite, SWT.CENTER | SWT.H_SCROLL | SWT.WRAP);
		label.setText(getIconText());
		label.setSize(30, SWT.DEFAULT);
		GridData labelData = new GridData();
		labelData.horizontalAlignment = SWT.CENTER;
		labelData.grabExcessVerticalSpace = true;
		labelData.grabExcessHorizontalSpace = true;
		label.setLayoutData(labelData);
		
		//Button
		Button button = new Button(solutionButtonComposite, SWT.PUSH);
		Image image = getIconImage();
		// Without a configured icon the button keeps no image and its default size.
		if(image != null)
		{
			
			button.setImage(image);
			button.setSize(image.getImageData().width, image.getImageData().height);
		}
		GridData buttonData = new GridData();
		buttonData.horizontalAlignment = SWT.CENTER;
		buttonData.grabExcessVerticalSpace = true;
		buttonData.grabExcessHorizontalSpace = true;
		button.setLayoutData(buttonData);
		
		button.addListener(SWT.Selection, new Listener() 
		{
			public void handleEvent(Event event)
			{
				startWorkflowSimulation(ModelFacade.getInstance().getWorkflow());
			}
		});
		
		// Refresh and re-lay out the shell so the new controls are sized and shown; layout(true)
		// discards cached sizes.
		getShell().update();
		getShell().layout(true);
	}
	
	protected void startWorkflowSimulation(Workflow workflow)
	{
		int numberOfTasks = workflow.getAllTasks().size();
		
		// A workflow with zero or one task gets the no-solution message instead of a simulation.
		if(numberOfTasks > 1)
		{
			//populate variables:
			SystemVariables.populate(workflow.getTaskGraph().getRoot());
			// The simulation starts at the root's default child, not at the root itself.
			TaskNode initialTask = workflow.getTaskGraph().getRoot().getDefaultChildNode();
			
			// The shell is read before dispose(), because SWT throws on calls to a disposed
			// widget.
			Shell shell = getShell();
			
			SimulationFactory.initialize(shell);
			
			// remove simulation home screen panel
			dispose();
			
			Simulation simulation;
			try
			{
				// A validation failure and a flow that ends before any step with a UI both leave
				// simulation null, and both lead to the errors panel below.
				simulation = SimulationControlsPanel.getNextSimulation(initialTask);
			}
			catch (ValidationException e)
			{
				simulation = null;
			}
			if(simulation != null && !simulation.hasReferenceErrors() && !simulation.hasRequiredFieldErrors())
			{
				// A scan step with preview enabled shows its preview and sets the shared flag
				// instead of starting directly.
				if(simulation.isScanSimulation() && simulation.isScanPreviewEnabled())
				{
					simulation.displayScanPreview();
					// Set scan preview has been displayed:
					AbstractSimulation._scanPreviewHasBeenDisplayed = true;
				}
				else
				{
					simulation.startSimulation();
				}
			}
			else
			{
				// A simulation that was built but has reference or required-field errors is
				// disposed before the message is shown.
				if(simulation != null)
					simulation.dispose();
				new SimulationErrorsPanel(shell, SWT.NONE).display("simulation.hasErrors.message");
			}
		}
		else
		{
			Shell shell = getShell();
			dispose();
			new SimulationErrorsPanel(shell, SWT.NONE).display("simulation.no.solution.exists");
			
		}
		
	}
	
	protected String getIconText()
	{
		String iconText = Messages.getString("simulation.icon.text");
		Workflow workflow = ModelFacade.getInstance().getWorkflow();
		Property property =  workflow.getSystemProperty("appName");
		// The appName value replaces the default text only when it is non-empty.
		if(!property.getValueAsString().equals(""))
		{
			iconText = property.getValueAsString();
		}
		return iconText;
	}
	
	protected Image getIconImage()
	{
		Image iconImage = null;
		
		Workflow workflow = ModelFacade.getInstance().getWorkflow();
		Property property =  workflow.getSystemProperty("welcomePrideIcon");
		// Returns null when the welcomePrideIcon property or its value is missing; otherwise the
		// image is decoded from the value's stream on this panel's display.
		if(null != property)
		{
			ImageProperty imageProperty = (ImageProperty)property;
			ImagePropertyValue imgValue = (ImagePropertyValue) imageProperty.getValue();
			if(null != imgValue)
			{
				InputStream inputStream = imgValue.getValueAsInputStream();
				iconImage = new Image(this.getDisplay(),inputStream);
			}
		}
		
		return iconImage;
	}

}
