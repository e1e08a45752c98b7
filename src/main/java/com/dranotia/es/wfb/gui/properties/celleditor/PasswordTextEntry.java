/*
 * Builds a two-row password form, each row a label beside a masked text field: one for the
 * password and one for its confirmation. Each field gets its own pop-up edit menu, which is left
 * disabled along with every item in it. getValue gives back the password only when both fields
 * hold exactly the same text, and otherwise throws with a localized mismatch message. setValue
 * writes one string into both fields, so they match until the user edits one of them.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.menu.PopUpEditMenu;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class PasswordTextEntry extends Composite{
	
	private String					_toolTip;	
	private Text					_passwordText;
	private Text							_verificationText;
	private Label							_verificationTextLabel;
	private Label							_passwordTextLabel;

	public PasswordTextEntry( Composite parent,
							  int style,
							  String toolTip )
	{
		super( parent, style );
		
		_toolTip = toolTip;
		
		// Two columns, not equal width, so each label sits to the left of its field and the two
		// pairs stack as rows.
		this.setLayout(createLayout(parent));
		
		createTextFields(parent);
	}
	
	private Layout createLayout(Composite parent)
	{
		return new GridLayout(2, false);
	}
	
	private void createMenu( Control control )
	{
		// The menu belongs to the field's shell but is attached only to this field; it ends up
		// disabled along with all of its items.
		Menu menu = new Menu(control.getShell(), SWT.POP_UP);
		
		// set the menu as the menu for the control
    	control.setMenu(menu);
		menu.setData(control);
	
		// add the labels widget menu items
		addPopUpEditMenu( menu );
		
		// set the menu to be not enabled by default
		menu.setEnabled(false);
	}
	
	protected void addPopUpEditMenu( Menu menu )
	{
		// create the edit menu items with every item disabled
		PopUpEditMenu.getInstance().createEditMenu(menu);
		
		MenuItem[] items = menu.getItems();
		
		// Disables each item createEditMenu added, whatever their number.
		for(int i=0; i<items.length; i++)
		{
			items[i].setEnabled(false);
		}
	}

	private void createTextFields( Composite parent )
	{
		_passwordTextLabel = new Label(this, SWT.NONE);
		_passwordTextLabel.setText(Messages.getString("passwordDialog.password.label"));
		
	    _passwordText = new Text( this, 
	    					  SWT.PASSWORD | SWT.BORDER);
	    _passwordText.setFont( GuiConstants.APPLICATION_FONT );
		_passwordText.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);  
		createMenu( _passwordText );
		
		// create a tool tip for the widget
	    new WBToolTip ( _passwordText,
    	    		    _toolTip
    	    		   );
	    
	    GridData passwordTextGridData = new GridData();
		passwordTextGridData.grabExcessHorizontalSpace = true;
		passwordTextGridData.horizontalAlignment = GridData.FILL;
		_passwordText.setLayoutData(passwordTextGridData);
		
		_verificationTextLabel = new Label(this, SWT.NONE);
		_verificationTextLabel.setText(Messages.getString("passwordDialog.confirmation.label"));
		
		_verificationText = new Text( this, 
				  SWT.PASSWORD | SWT.BORDER);
		_verificationText.setFont( GuiConstants.APPLICATION_FONT );
		_verificationText.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);  
		createMenu(_verificationText);
		
		GridData verificationTextGridData = new GridData();
		verificationTextGridData.grabExcessHorizontalSpace = true;
		verificationTextGridData.horizontalAlignment = GridData.FILL;
		_verificationText.setLayoutData(verificationTextGridData);
	}
	
	public String getValue() throws Exception
	{
		// if the password and its confirmation match then return the password value
		if(passwordsMatch())
		{
			// Example: "abc" in both fields returns "abc"; "abc" against "abd" falls to the throw
			// below.
			return _passwordText.getText();
		}
		else
		{
			throw new Exception(Messages.getString("passwordEditor.error.passwordMismatch"));
		}
	}
	
	
	public boolean passwordsMatch()
	{
		// String.equals is exact and case-sensitive, so "Abc" and "abc" do not match.
		return _passwordText.getText().equals(_verificationText.getText());
	}
	
	
	public void reset()
	{
		// reset the text areas for passwords to nothing.
		_passwordText.setText("");
		_verificationText.setText("");
		
		// Focus goes back to the first field after clearing.
		_passwordText.setFocus();
	}
	
	@Override
	public void setEnabled(boolean enable)
	{
		_passwordTextLabel.setEnabled(enable);
		_passwordText.setEnabled(enable);
		_verificationTextLabel.setEnabled(enable);
		_verificationText.setEnabled(enable);

		// Focus moves only when enabling; disabling leaves focus where it was.
		if(enable)
			_passwordText.setFocus();
		
		super.setEnabled( enable );
	}
	
	public void setValue(String value)
	{
		if( value == null )
		{
			// A null is rejected before either field is touched, so the two fields never get out
			// of step here.
			throw new NullPointerException("PasswordEditor.setValue(value) has been passed a null value!");
		}
		
		// The same text goes into both fields, so passwordsMatch is true right after this call.
		_passwordText.setText(value);
		_verificationText.setText(value);
	}

}
