package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal dialog that chooses between a password typed in twice and a variable, and exposes the
 * result through getValue after OK.
 */
public class PasswordDialog extends Dialog
{

	private String 					_cancelLabel = Messages.getString("property.cancelbutton.label");
	private PropertyDescriptor 		_descriptor;
	private String 					_filter;
	private String 					_okLabel = Messages.getString("property.okbutton.label");
	private PasswordEditor 			_passwordEditor;
	private PasswordVariable		_passwordVariable;
	private String 					_title;
	private String					_value;
	private PropertyValue 			_result;
	
	private Button 					_enterHereButton;
	private Button 					_variablePasswordButton;
	
	
	public PasswordDialog( Shell shell,
						   String title,
						   PropertyDescriptor property)
	{
		super( shell );
		
		setTitle( title ); 
		setDescriptor(property); 
		
		// Starts from the descriptor value so that Cancel, or OK pressed without changes, still
		// yields the current value.
		_value = property.getValue().getValueAsString();
	}
	
	/**
	 * Button id 0 is OK. If reading the editor throws, for example on a password mismatch or when
	 * no variable is chosen, an error box is shown and the dialog stays open, because
	 * super.buttonPressed is skipped.
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		// If OK then try to validate before the dialog is closed.
		if(buttonId == 0)
		{
			// try to store the results.
			// if it can't be saved then keep the dialog open.
			try
			{
				setProperties();
				
				super.buttonPressed(buttonId);
			}
			catch ( Exception e )
			{
		   		MessageBox messageBox = new MessageBox( getShell(), SWT.ICON_ERROR | SWT.OK );
		   		messageBox.setText( Messages.getString("authDialog.error.windowTitle") );
		   		messageBox.setMessage( e.getMessage() );
		   		messageBox.open();	
			}
		}
		else
		{
			// Pass on cancel and help presses.
			super.buttonPressed(buttonId);
		}
	}

	private void setProperties( ) throws Exception
	{
		// get the value from the password editor component.
		_value = _passwordEditor.getValue();
	}
     
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		
		if(getTitle() != null )
		{
			// Set the dialog title
			shell.setText( getTitle() );
		}
		
		// Set the minimum size for the dialog
	    shell.setMinimumSize( 400, 250 );	
	}
	
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK and Cancel buttons by default
		this.createButton(parent, 0, _okLabel, true);
		// The editor already exists here, so the descriptor value is applied again after the
		// button bar is built. A null value is skipped because PasswordEditor.setValue rejects
		// null.
		this.createButton(parent, 1, _cancelLabel, false);

		// set the value back to what the descriptor has.
		if(_value != null)
			setValue(_value);
	}
	
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
	    // Create the top level composite for the dialog area
	    Composite composite = (Composite)super.createDialogArea(parent);
	    composite.setLayout( new GridLayout( 1, true ) );

	    _passwordEditor = new PasswordEditor(composite,
										  SWT.NONE,
										  _descriptor);
	    
		GridData passwordEditorGridData = new GridData();
		passwordEditorGridData.grabExcessHorizontalSpace = true;
		passwordEditorGridData.horizontalAlignment = GridData.FILL;
		_passwordEditor.setLayoutData(passwordEditorGridData);
		
		PropertyValue value = _descriptor.getValue();
		// A null or box default value leaves the editor empty.
		if((value != null) && !(value instanceof BoxDefaultValue))
		{
			// set the value of the password editor using the descriptor's saved value
			setValue(_descriptor.getValueAsString());	
		}
		
	    return _passwordEditor;
	}
	

	public PropertyDescriptor getDescriptor()
	{
		return _descriptor;
	}
	
	private Control getEditor()
	{
		return _passwordEditor;
	}
	
	/**
	 * Answers with the property's filter
	 * @return filter
	 */
	protected String getFilter()
	{
		return _filter;
	}
	
	public PropertyValue getResult()
	{
		return _result;
	}
	

    public String getTitle()
    {
        return _title;
    }
    
    public String getValue()
    {
    	return _value;
    }

	/**
	 * Sets the PropertyDescriptor.
	 * 
	 * @param descriptor
	 */
	public void setDescriptor(PropertyDescriptor descriptor)
	{
		_descriptor = descriptor;
	}
	

	/**
	 * Sets the property's filter
	 * @param filter
	 */
	public void setFilter(String filter)
	{
		_filter = filter;
	}
	
	
    public void setTitle( String title )
    {
        _title = title;
    }


    public void setValue( String value )
	{
		_passwordEditor.setValue(value);
	}
    
	/**
	 * A value counts as a variable only when exactly one variable is referenced; none, or two and
	 * more, mean plain text. A null list counts as plain text.
	 */
	public boolean valueIsAVariable()
	{		
		List<Variable> variablesReferenced = _descriptor.getVariablesReferenced();
		
		return variablesReferenced != null && variablesReferenced.size() == 1;
	}
}
