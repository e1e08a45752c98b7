package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.gui.events.ItemSelectedEvent;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableCompositeAdapter;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableCompositeBase;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableSelectDialogBase;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.VariablePropertyValue;
import com.dranotia.es.wfb.model.properties.VectoredPropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Vector;

import org.apache.commons.lang.NullArgumentException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

public class DocumentSelectDialog extends VariableSelectDialogBase
{

	private PropertyDescriptor _descriptor;
	private DocumentSelectionComposite _documentSelectComposite;
	private boolean _enableOkButton = false;
	
	// Starting node to be passed to the DocumentSelectionComposite
	private TaskNode _startingNode;
	private ScrolledComposite _scrolledComposite;

	/**
	 * Constructor.
	 *
	 * @param startingNode path will be calculated based on this node
	 */
	public DocumentSelectDialog(final TaskNode startingNode,
		final PropertyDescriptor descriptor)
	{
		// Make sure the starting node variable isn't null
		if( startingNode == null )
		{
			// The starting node is dereferenced later for the incoming path, so a null is rejected
			// at construction.
			throw new NullArgumentException( "startingNode" );
		}

		// Copy off the starting node to save outside the scope of the private
		// composite class below
		_startingNode = startingNode;
		
		_descriptor   = descriptor;
	}

	/**
	 *  Overriding this so we can enable the OK button.
	 * @see VariableSelectDialogBase#createButtonsForButtonBar(Composite)
	 */
	protected void createButtonsForButtonBar( final Composite parent )
	{
		super.createButtonsForButtonBar(parent);
		
		// Enable the OK button if the flag is true
		if (_enableOkButton)
		{
			// If the flag was set before the buttons existed, the enable is applied here, once the
			// OK button has been created.
			enableOkButton();
		}
	}
	
	protected VariableCompositeBase createVariableSelectionControl(
		final Composite parent)
	{
		// Setup an adapter so that the variable selection control can obtain
		// data specific to our functionality
		VariableCompositeAdapter variableCompositeAdapter =
			new VariableCompositeAdapter()
		{
			/**
			 * Any task that has a document variable is eligible!
			 */
			public boolean isEligibleTask( final Task task )
			{
				// Return false if there are no doc variables, and true otherwise
				return !task.getDocumentVariables().isEmpty();
			}

			/**
			 * Implementation retrieves the document variables from task
			 */
			public Collection<Variable> getVariablesFromTask(final Task task)
			{
				return task.getDocumentVariables();
			}

			/**
			 * Implementation returns the incoming path of the starting node.
			 */
			public Path getPathToStartingNode()
			{
				// Return the incoming path of our starting node
				return _startingNode.getIncomingPath();
			}
			
			/**
			 * No "none" composite is provided.
			 */
			public Composite getNoVariableComposite(final Composite parent)
			{
				return null;
			}
			
			/**
			 * Implementation returns the help text.
			 */
			public String getHelpText()
			{
				return "Help me! Help me!";
			}
		};

		// The composite is placed in _dialogArea, not in the parent that was passed in.
		_documentSelectComposite = new DocumentSelectionComposite( _dialogArea,
				SWT.NONE,
				_descriptor,
				variableCompositeAdapter );

        //the listener is notified so it can change the
        //enabled/disabled state of the OK button
        _documentSelectComposite.addVariableItemSelectionListener(this);
		
		return _documentSelectComposite;
	}


	/**
	 * Calculate the value to be displayed if the user
	 * presses the OK button: the number of selected variables.
	 */
	public String getDisplayedValue() 
	{
		StringBuffer value = new StringBuffer();
		
		// The displayed value is only the count of selected variables, for example "3".
		value.append(_documentSelectComposite.getSelectedVariables().size());

		return value.toString();
	}

	public VectoredPropertyValue getValue() 
	{		
		// Each selected variable is wrapped in its own property value, in the order the collection
		// returns them.
		Vector<PropertyValue> value = new Vector<PropertyValue>();
		// A list of variables that have been selected.
		Collection<Variable> variables =
			_documentSelectComposite.getSelectedVariables();



		// Iterate across the collection of variables selected by the user.
		for( Variable v : variables )
		{
			// Wrap the variable in a property value.
			VariablePropertyValue variable = new VariablePropertyValue( v );

			// Populate the vector with the selected variables.
			value.add( variable );
		}

		// Create the property value with the variables selected by the user.
		return new VectoredPropertyValue( value );
	}

	/**
	 * Updates the OK button state when the user selects a variable.
	 */
	protected void onVariableSelected(Variable variable)
	{
		updateOkButton();
		
	}

	/**
	 * Updates the OK button state when an item is selected.
	 */
	public void doOnItemSelected(ItemSelectedEvent event)
	{
		updateOkButton();		
	}

	private void updateOkButton()
	{
		// OK is enabled only when the selection differs from its starting state. Returning to the
		// original selection disables it again.
		if (_documentSelectComposite.selectionHasChanged())
		{
			_logger.debug("Enabling OK button.", Trail.EDITORS);
			enableOkButton();
		}
		else
		{
			_logger.debug("Disabling OK button.", Trail.EDITORS);
			disableOkButton();
			
		}
	}

	protected String getDialogTitle()
	{
		return "Document Variable Selection";
	}
}
