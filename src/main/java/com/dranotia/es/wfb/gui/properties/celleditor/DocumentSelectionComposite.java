/*
 * Builds the body of a selection list with one checkbox per variable offered by the base class.
 * Task and sub-task callbacks create nothing, so only variables appear. A checkbox starts ticked
 * when the property already references its variable. Ticking or clearing it updates a working set
 * of variables and fires an ItemSelectedEvent for that variable. That set starts as a copy of the
 * property's references, and selectionHasChanged compares it with a separate snapshot taken at
 * construction.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ItemSelectedEvent;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableCompositeAdapter;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableCompositeBase;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DocumentSelectionComposite extends VariableCompositeBase
{
    /**
     * One column, so each checkbox sits on its own row.
     */
    private static int COLUMNS = 1;
	
    /**
     * Snapshot of the property's references at construction; never changed afterwards, so it
     * serves as the baseline for selectionHasChanged.
     */
    private HashSet<Variable> _initialState;
    private WBLogger        _logger     = WBLogger.getInstance(DocumentSelectionComposite.class);
    private Property        _property;
    private HashSet<Variable>     _selectedVariables = new HashSet<Variable>();

	public DocumentSelectionComposite(Composite parent, int style, Property property, VariableCompositeAdapter adapter)
	{
		super( parent, style, adapter );
        _property = property;
        // Two separate copies are made, so toggling checkboxes changes _selectedVariables but
        // never the snapshot.
        _initialState = new HashSet<Variable>( property.getVariablesReferenced() );
        _selectedVariables = new HashSet<Variable>( property.getVariablesReferenced() );
        init();
	}
	
 	 @Override
 	 protected void addNoVariableComposite()
    {
        // Intentionally empty.
    }

	private void configureLayout() 
	{
	    GridLayout layout = new GridLayout( COLUMNS, true );
	    layout.marginHeight = 10;
	    layout.marginLeft = 20;
	    layout.horizontalSpacing = 20;
	    layout.verticalSpacing = 20;
	    
		this.setLayout( layout );
	}

	@Override
	protected void configureTheComposite()
	{
        configureLayout();
	}

    /**
     * The label is the task's user label, a space, then the localised variable label; the variable
     * is stored under the "variable" key so it can be read back from the widget.
     */
    public Button createDocumentEntry( Variable variable )
    {
        Button button = new Button( this, SWT.CHECK | SWT.WRAP );        
        button.setText( variable.getTask().getUserLabel() + " " + Messages.getString( variable.getLabel() ) );
        button.setLayoutData( getButtonLayoutData() );

        button.setData( "variable", variable );
        return button;
    }

	/**
	 * Tasks and sub-tasks get no entry of their own; only variables become checkboxes.
	 */
	@Override
	protected void createSubTaskEntry(Task task)
	{
	}

	@Override
	protected void createSubTaskVariableEntry(Variable variable)
	{
	}

	@Override
	protected void createTaskEntry(Task task)
	{
	}

	@Override
	protected void createVariableEntry(final Variable variable)
	{
        final Button checkbox = createDocumentEntry( variable );

        // Pre-ticks the box from the property's current references; setSelection here does not
        // fire the listener added below.
        if( variableIsAlreadyBeingUsed( variable ) )
        {
            checkbox.setSelection( true );
        }

        SelectionAdapter selectionListener = new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent event )
            {
                Button button = (Button)event.widget;
                
                if( button.getSelection() )
                {
                    _logger.debug( "Adding: " + variable.getLabel(), Trail.EDITORS );
                    _selectedVariables.add( variable );
                }
                else
                {
                    _logger.debug( "Removing: " + variable.getLabel(), Trail.EDITORS );
                    _selectedVariables.remove( variable );
                }
                // The event source is the anonymous SelectionAdapter, not this composite, because
                // "this" refers to the listener here.
                ItemSelectedEvent itemSelectedEvent = new ItemSelectedEvent(this);
                itemSelectedEvent.setVariable( variable );
                fireItemSelectedEvent( itemSelectedEvent );
            }
        };
        checkbox.addSelectionListener( selectionListener );
	}
	
    /**
     * Each checkbox fills the row's width and stays at its natural height at the top of its cell.
     */
    private Object getButtonLayoutData() 
    {
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.verticalAlignment = GridData.BEGINNING;
		return layoutData;
	}
    
    /**
     * Returns the live set, so changes a caller makes show up in selectionHasChanged.
     */
    public HashSet<Variable> getSelectedVariables()
    {
        return _selectedVariables;
    }
    
	public VectoredPropertyValue getValue()
	{
		Vector<PropertyValue> value = new Vector<PropertyValue>();
		return(new VectoredPropertyValue(value));
	}

    public boolean selectionHasChanged()
    {
        _logger.debug( "Initial state:" + _initialState, Trail.EDITORS );
        _logger.debug( "Current state:" + _selectedVariables, Trail.EDITORS );
        // Set equality ignores order, so ticking and then clearing the same box reports no change.
        return !_selectedVariables.equals( _initialState );
    }

    private boolean variableIsAlreadyBeingUsed( Variable variable )
    {
        List<Variable> variablesReferenced = _property.getVariablesReferenced();
        // Membership uses the variables' equals method on the property's current list, not on the
        // snapshot.
        return variablesReferenced.contains(variable);
    }
}
