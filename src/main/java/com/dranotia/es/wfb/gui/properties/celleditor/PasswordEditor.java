package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds two radio choices, a typed password or a variable. Only the panel of the selected choice
 * is enabled.
 */
public class PasswordEditor extends Composite
{
	
	private Button 				_enterHereButton;
	private PasswordVariable	_passwordVariable;
	private PasswordTextEntry	_passwordTextEntry;
	private Property			_property;
	private String				_value;
	private Button				_variablePasswordButton;
	
	
	public PasswordEditor( Composite parent, int style, Property property )
	{
		super( parent, style );

		_property = property;
		
		createContent(parent);
	}

	private void createContent(Composite parent)
	{
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 0;
		setLayout(layout);

		// create the radio button for entering the password here.
		_enterHereButton = new Button(this, SWT.RADIO);
		FormData enterHereFormData = new FormData();
		enterHereFormData.left = new FormAttachment(0,0);
		// Attaching top to this composite itself offsets the first radio button 10 pixels from the
		// top edge.
		enterHereFormData.top = new FormAttachment(this,10);
		_enterHereButton.setLayoutData(enterHereFormData);
		_enterHereButton.setText(Messages.getString("passwordDialog.passwordEnteredHere.label"));
		
		// create the password and verify password components.
		_passwordTextEntry = new PasswordTextEntry(this,
												   SWT.NONE, 
												   Messages.getString("property.tooltip."+_property.getId())); 
		  
		FormData passwordEditorFormData = new FormData();
		passwordEditorFormData.top = new FormAttachment(_enterHereButton, 10);
		passwordEditorFormData.left = new FormAttachment(_enterHereButton,10, SWT.LEFT);
		passwordEditorFormData.right = new FormAttachment(90, 0);
		_passwordTextEntry.setLayoutData(passwordEditorFormData);
		
		// create the radio button for keeping the password at the printer
		_variablePasswordButton = new Button(this, SWT.RADIO);
		FormData variablePasswordFormData = new FormData();
		variablePasswordFormData.left = new FormAttachment(0,0);
		variablePasswordFormData.top = new FormAttachment(_passwordTextEntry, 20);
		_variablePasswordButton.setLayoutData(variablePasswordFormData);
		_variablePasswordButton.setText(Messages.getString("passwordDialog.passwordEnteredAtPrinter.label"));
	
		
		_passwordVariable = new PasswordVariable(this, SWT.NONE, _property);
		FormData passwordVariableFormData = new FormData();
		passwordVariableFormData.top = new FormAttachment(_variablePasswordButton, 10);
		passwordVariableFormData.left = new FormAttachment(_variablePasswordButton,10, SWT.LEFT);
		passwordVariableFormData.right = new FormAttachment(90, 0);
		_passwordVariable.setLayoutData(passwordVariableFormData);
		
		// add selection listener for the first radio button.
		_enterHereButton.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event ) {
								
				getEditor().setEnabled( true );
				_passwordVariable.setEnabled( false );
				
			}

		} );
		
		// add selection listener for the second (stored at printer) radio button
		_variablePasswordButton.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected( SelectionEvent event ) {
					
				_passwordTextEntry.setEnabled(false);	
				_passwordVariable.setEnabled(true);
			}

		} );
		
		// set whether the password text entry and password variable components are enabled or disabled.
		// both are not enabled at the same time even though the widget is displayed in both states.
		_passwordTextEntry.setEnabled(!valueIsAVariable());
		// The initial state follows whether the stored value references a variable.
		_passwordVariable.setEnabled(valueIsAVariable());
	}
	
	
	private Control getEditor()
	{
		return _passwordTextEntry;
	}
	
	
	/**
	 * @return Returns the passwordVariable.
	 */
	public PasswordVariable getPasswordVariable(){
		return _passwordVariable;
	}
	
	/**
	 * returns the value entered in the password editor, taken from
	 * the password fields when they are enabled, otherwise from the
	 * selected variable.
	 * 
	 * @return Value of passwordEditor
	 * @throws Exception 
	 */
	public String getValue() throws Exception
	{
		// The value is cleared first so a failed read never leaves an earlier value behind.
		_value = null;
		
		if( _passwordTextEntry.isEnabled())
		{
			try
			{
				_value = _passwordTextEntry.getValue();
			}
			catch ( Exception e )
			{
				throw new Exception(e.getMessage());
			}
		}
		else
		{
			// "None" in the variable list, compared ignoring case, means nothing was chosen and is
			// rejected. getValue on the variable must not return null here.
			if(_variablePasswordButton.isEnabled() && _passwordVariable.getValue().equalsIgnoreCase("None"))
				throw new Exception(Messages.getString("passwordEditor.error.noVariableSelected"));
			
			_value = _passwordVariable.getValue();
		}
		
		return _value;
	}
	
	
	/**
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	@Override
	public void setEnabled( boolean enabled )
	{
		// When enabled, which panel is active follows the stored value, not the radio button the
		// user clicked last.
		if( enabled )
		{	
			_passwordTextEntry.setEnabled(!valueIsAVariable());	
			_passwordVariable.setEnabled(valueIsAVariable());
		}
		else
		{
			_passwordTextEntry.setEnabled(false);
			_passwordVariable.setEnabled(false);
		}
		
		_enterHereButton.setEnabled(enabled);
		_variablePasswordButton.setEnabled(enabled);
		
		// if enabled and the value selected is a regular string the enter here button is selected,
		// if enabled and the value selected is a variable the variable password button is selected.
		// otherwise they will both be deselected.
		_enterHereButton.setSelection(enabled && !valueIsAVariable());
		// Both radio buttons end up deselected when the editor is disabled.
		_variablePasswordButton.setSelection(enabled && valueIsAVariable());

		super.setEnabled(enabled);
	}
	
	public void setValue( String value )
	{
		if( value == null )
		{
			throw new NullPointerException("setValue( ) was called with a null value.");
		}
		
		// The branch depends on the stored property, not on the text passed in, so a plain string
		// is treated as a variable name whenever the property references exactly one variable.
		if(valueIsAVariable())		// value must be a variable
		{
			_variablePasswordButton.setSelection(true);
			_passwordVariable.selectValueInList(value);
		}
		else						// value must be just a text string.
		{
			if(!_passwordTextEntry.isDisposed())
			{
				_enterHereButton.setSelection(true);
				_passwordTextEntry.setValue(value);
			}	
		}
	}
	
	
	public boolean valueIsAVariable()
	{		
		List<Variable> variablesReferenced = _property.getVariablesReferenced();
		
		// Unlike the dialog's check, a null list throws here.
		return variablesReferenced.size() == 1;
	}

}
