package com.dranotia.es.wfb.gui.simulator.panels;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.Simulation;
import com.dranotia.es.wfb.gui.simulator.simulations.AbstractSimulation;
import com.dranotia.es.wfb.gui.validation.ValidationException;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The controls panel for the simulation window.
 */
public class ControlsPanel extends Composite 
{
	public ControlsPanel(Composite parent, int style)
	{
		super(parent, style);
		setLayout( new FormLayout() );
		Color color = getDisplay().getSystemColor( SWT.COLOR_GRAY );
		setBackground( color );
		
		createControls();
	}
	
	public void createControls()
	{
		// create the "Next" button
		Button nextBtn = new Button( this, SWT.PUSH );
		nextBtn.setText( Messages.getString("simulation.controls.panel.next.label") );
		FormData data = new FormData();
		data.left = new FormAttachment( 67, 0 );
		data.top = new FormAttachment( 30, 0 );
		nextBtn.setLayoutData( data );
		
		// If we are dealing with a prompt we can't enable next
		if( ((Simulation)this.getParent()).isPromptSimulation() )
			nextBtn.setEnabled( false );

		nextBtn.addListener( SWT.Selection, new Listener()
		{
			public void handleEvent( Event event )
			{
				Simulation currentSimulation = (Simulation)getParent();
					
				// if there is a child node display it, with Scan Preview being special as its not a Split.
				TaskNode nextTaskNode = null;
				// Scan preview shows the same task node again, so that node is not pushed and its
				// default child is not read.
				if( currentSimulation.getSimulationId().equals("Scan Preview Simulation") )
					nextTaskNode = currentSimulation.getTaskNode();
				else
				{
					// push the current node on the stack, then get the next node
					SimulationControlsPanel.getStack().push( currentSimulation.getTaskNode() );
					nextTaskNode = currentSimulation.getTaskNode().getDefaultChildNode();
				}
				
				// The shell is read before the simulation is disposed, because this panel is
				// disposed with it and can no longer reach its shell.
				Shell shell = getShell();
				
				currentSimulation.dispose();
				
				if ( nextTaskNode != null )
				{
					Simulation simulation;
					boolean hasErrors = false;
					try
					{
						simulation = SimulationControlsPanel.getNextSimulation( nextTaskNode );
					}
					catch ( ValidationException e )
					{
						simulation = null;
						hasErrors = true;
					}
					
					// Steps without a UI that lead nowhere end the flow, as a missing next node does.
					if ( simulation == null && !hasErrors )
					{
						removeSplitterControl();
						new HomeScreenPanel( shell, SWT.NONE );
						SimulationControlsPanel.getStack().clear();
					}
					else if ( simulation != null && !simulation.hasReferenceErrors() && !simulation.hasRequiredFieldErrors() )
					{
						// determine if Scan Preview should be displayed
						if ( simulation.isScanSimulation() && simulation.isScanPreviewEnabled() && 
								!simulation.hasScanPreviewBeenDisplayed() )
						{
							simulation.displayScanPreview();
							AbstractSimulation._scanPreviewHasBeenDisplayed = true;
						}
						else
						{
							simulation.startSimulation();
							AbstractSimulation._scanPreviewHasBeenDisplayed = false;
						}
					}
					else
					{
						// Remove the Splitter control
						removeSplitterControl();
						
						// encountered simulation errors so bring up the errors panel
						SimulationErrorsPanel simulationErrorsPanel = new SimulationErrorsPanel( shell, SWT.NONE );
						simulationErrorsPanel.display( "simulation.hasErrors.message" );
					}
				}
				else
				{
					// Remove the Splitter control
					removeSplitterControl();
					
					// show the home screen panel
					new HomeScreenPanel( shell, SWT.NONE );
					SimulationControlsPanel.getStack().clear();
					
				}
			}
		});
		
		// Create the "Show All Details" button
		_detailsBtn = new Button( this, SWT.PUSH );
		
		// The initial value for the text on this button has to take into account whether we are
		// coming back to a page with the Details Panel enabled (isDetailsPanelVisible) and whether
		// this is the first simulation.
		if ( isDetailsPanelVisible && !((Simulation)this.getParent()).isFirstSimulation() )
			_detailsBtn.setText( Messages.getString("simulation.controls.panel.hidedetails.label") );
		else
			_detailsBtn.setText( Messages.getString("simulation.controls.panel.showdetails.label") );

		data = new FormData();
		data.left = new FormAttachment( 78, -5 );
		data.top = new FormAttachment( 30, 0 );
		_detailsBtn.setLayoutData( data );
		
		final Button detailsBtn = _detailsBtn;
		
		_detailsBtn.addListener( SWT.Selection, new Listener()
		{
			// the size of the shell when Show All Details has not been clicked, 
			// and the size of the shell when Show All Details has been clicked
			Point initialSizeWithoutDetails = new Point( 500, 450 );
			// These fields are set once, when the listener is created; currentShellSize is read
			// again on each click.
			Point initialSizeWithDetails = new Point( 850, 450 );
			Point currentShellSize = getShell().getSize();
			
			// setup the percentage of how much the Details panel takes up
			float percentWindowWidthThatIsDetailsPane = 3.0F;
			float percentWindowWidthThatIsMessagePane = 1-percentWindowWidthThatIsDetailsPane;
			
			public void handleEvent( Event event )
			{
				// get the splitter control
				Splitter splitter = (Splitter)getParent().getParent();
				DetailsPanel detailsPanel = ((Simulation)getParent()).getDetailsPanel();
				
				// set the current shell size to the current size for when the Details are hidden
				currentShellSize = getShell().getSize();
				
				// The panel's current visibility flips the state, and the shared flag follows it.
				if ( detailsPanel.isVisible() )
				{
					detailsBtn.setText( Messages.getString("simulation.controls.panel.showdetails.label") );
					isDetailsPanelVisible = false;
				}
				else
				{
					detailsBtn.setText( Messages.getString("simulation.controls.panel.hidedetails.label") );
					isDetailsPanelVisible = true;
				}
				
				// Compute the size of the Splitter control based on whether the details panel is visible.
				setSplitterSize( splitter, isDetailsPanelVisible );
				
				// set visible
				splitter.setVisible( detailsPanel, isDetailsPanelVisible);
				
				// set the size of the shell
				getShell().setSize( getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT) );
				
				// initialize the column sizes in the details tree
				detailsPanel.initializeSize();
			}
			
			// Computes the size of the message area of the splitter.
			private Point setSplitterSize(Splitter splitter, boolean isDetailsPanelVisible)
			{
				Point splitterSize = splitter.getSize();
				
				// get the width that the details and message panel take up
				int[] weights = splitter.getWeights();

				// weights[0] is the weight of the message pane, used here as its width.
				int messageAreaWidth = weights[0];


				// splitterSize is the splitter's own Point, so changing x here does not resize the
				// splitter.
				if ( !isDetailsPanelVisible )
				{
					// set how wide the splitter object will be so it and all its controls 
					// appear the correct size
					splitterSize.x = messageAreaWidth;
					
				}
				return new Point( messageAreaWidth,  currentShellSize.y);
			}
		});
	}

	//===============================================================
	// Visibility and enabled/disabled methods for the controls
	//===============================================================
	
	public Button getDetailsBtn() 	{ return _detailsBtn; }
	public void disableDetailsButton() { getDetailsBtn().setEnabled(false); }

	/**
	 * Remove the Splitter control from the shell.
	 * 
	 */
	protected void removeSplitterControl()
	{
		this.getSplitter().dispose();
	}
	
	/**
	 * Get the splitter control.
	 * 
	 * @return Splitter
	 */
	protected Splitter getSplitter()
	{
		// This takes the active shell of the current display and assumes its first child is the
		// splitter; it fails if another shell is active or the layout changes.
		Shell shell = Display.getCurrent().getActiveShell();
		
		Control[] children = shell.getChildren();
		
		return (Splitter)children[0];
	}
	
	public void enableDetailsButton() { getDetailsBtn().setEnabled(true); }
	
	public static boolean isDetailsPanelVisible = false;
	
	private Button _detailsBtn;
}
