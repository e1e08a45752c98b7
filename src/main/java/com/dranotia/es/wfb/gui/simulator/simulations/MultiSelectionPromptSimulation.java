package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.util.List;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents a simulation for the multi-selection prompt task within
 * the Workflow Builder. It provides the functionality required to display a
 * selection prompt to the user.  The difference between the 
 * multi-selection prompt and the selection prompt is the ability to
 * choose more than one thing on the multi-selection prompt.
 */

public class MultiSelectionPromptSimulation extends AbstractSimulation
{
    /**
     * Builds the selection prompt simulation for the given task node inside the given splitter.
     */
    public MultiSelectionPromptSimulation( TaskNode taskNode, Splitter sash )
    {
        super( taskNode, sash, SWT.NONE, SIMULATION );
    }

    @Override
    public void createControls()
    {
        // FillLayout lets the scrolled composite take all of the group's space.
        getGroup().setLayout( new FillLayout() );
        ScrolledComposite scolledComp = createScrolledComposite( getGroup() );
        Composite scrollBox = createScrollBox( scolledComp );
        scolledComp.setContent( scrollBox );
        setScrollBox( scrollBox );
        final Label label = new Label( getScrollBox(), SWT.WRAP );
        label.setText( getTitle() );
        // x and y are incremented per option but never used for placement; the GridLayout
        // positions the buttons.
        int x = 14;
        int y = 24;
        List<String> labels = getOptionLabels();
        List<String> values = getOptionValues();
        boolean[] defaults = getDefaultSelected();
        boolean multiSelect = getAllowMultipleSelections();
        // Radio buttons allow one choice; check boxes are used when multiple selections are
        // allowed.
        int style = SWT.RADIO;
        if( multiSelect )
        {
            style = SWT.CHECK;
        }
        // The array is one longer than the labels and slot 0 is never filled, so options live at
        // indexes 1 to size. This line throws if labels is null, before the null check below.
        _buttons = new Button[labels.size() + 1];
        if( ( labels != null ) && ( labels.size() > 0 ) )
        {
            for( int idx = 1, end = ( labels.size() + 1 ); idx < end; idx++ )
            {
                _buttons[idx] = new Button( getScrollBox(), style );
                try
                {
                    // The label index is shifted down by one to match the 1-based button index.
                    // defaults, however, is read with the unshifted index.
                    String buttonLabel = labels.get( idx - 1 ).replaceAll( "/t", "" );
                    _buttons[idx].setText( buttonLabel );
                    String data = values.get( idx - 1 );
                    _buttons[idx].setData( data );
                    _buttons[idx].setSelection( defaults[idx] );
                    x += 8;
                    y += 8;
                }
                catch( ArrayIndexOutOfBoundsException ex )
                {
                    _buttons[idx].dispose();
                    break;
                }
            }
            // Sets the minimum content size so scroll bars appear when the window is smaller than
            // the options.
            scolledComp.setMinSize( getScrollBox().computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
        }
    }

    /**
     * This method is used to create a message box that will be used to display
     * errors. Since it overrides the base class implementation of displaying
     * messages, the message itself must be directed to this class.
     */
    @Override
    public void displayErrorMessage()
    {
        final String title = "Selection Required";
        final String msgText = "You must make a selection.";
        displayMessage( title, msgText );
    }

    /**
     * This method is used to create the scollable composite used by the scroll
     * bar. The scroll bar may not always be displayed; if the window is not
     * larger than the minimum requirement, scroll bar is used.
     * 
     * @param group
     *            the parent for the scrolled composite
     * @return the scrolled composite
     */
    private ScrolledComposite createScrolledComposite( Group group )
    {
        // The group passed in is not used; getGroup() is used as the parent instead.
        ScrolledComposite scolledComp = new ScrolledComposite( getGroup(), SWT.H_SCROLL | SWT.V_SCROLL );
        scolledComp.setExpandVertical( true );
        scolledComp.setExpandHorizontal( true );
        // Content is never shrunk below 430 pixels high; a shorter viewport scrolls.
        scolledComp.setMinHeight( 430 );
        return scolledComp;
    }

    /**
     * This method is used to create the composite that will hold the primary
     * part of the GUI that will be scrolled over when the window is too small.
     * 
     * @param scolledComp
     *            the ScrolledComposite that the group will be contained in
     * @return the dialog group
     */
    protected Composite createScrollBox( ScrolledComposite scolledComp )
    {
        // Single-column grid with 10 pixels above, below and between rows, and a 20-pixel left
        // indent.
        final Composite scrollBox = new Composite( scolledComp, SWT.BORDER );
        GridLayout scrollGrid = new GridLayout();
        scrollGrid.marginWidth = 0;
        scrollGrid.marginHeight = 10;
        scrollGrid.marginLeft = 20;
        scrollGrid.horizontalSpacing = 0;
        scrollGrid.verticalSpacing = 10;
        scrollBox.setLayout( scrollGrid );
        final GridData data = new GridData( GridData.FILL, GridData.FILL, true, true );
        scrollBox.setLayoutData( data );
        return scrollBox;
    }

    @Override
    public boolean isDataValid()
    {
        boolean responseRequired = getPropertyValue( "forceSelect" ).equalsIgnoreCase( "true" );
        return ( !responseRequired ) || ( responseRequired && ( findSelectedButtons().size() > 0 ) );
    }

    @Override
    public boolean isPromptSimulation()
    {
        return true;
    }

    @Override
    public boolean isScanSimulation()
    {
        return false;
    }

    @Override
    public String getSimulationId()
    {
        return SIMULATION;
    }

    /**
     * Returns the internal array, with index 0 null.
     */
    public Button[] getButtons()
    {
        return _buttons;
    }

    private Button _buttons[];

    /**
     * This is the ID of this simulation.
     */
    private static final String SIMULATION = "Selection Prompt Simulation";
};
