/*
 * A modal prompt with one masked single-line field, showing the given title and label and
 * pre-filled with the given value when that value is not null. OK copies the field text into the
 * stored value, while Cancel sets it to null. After the dialog closes, getValue therefore tells a
 * cancellation apart from an empty entry.
 */
package com.dranotia.es.wfb.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PassphraseDialog extends Dialog 
{
	private Text _passphraseTxt;
	private final String _title;
	private final String _msg;
	private String _value;
	
	public PassphraseDialog(Shell shell, final String title, final String msg, final String value)
	{
		super(shell);
		_title=title;
		_msg=msg;
		_value=value;
	}
	
	protected void cancelPressed()
	{
		_value=null;
		super.cancelPressed();
	}
	
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
		shell.setMinimumSize(300, 120);
		shell.setText(_title);
	}
	
	protected void createButtonsForButtonBar(final Composite parent) 
	{
		super.createButtonsForButtonBar(parent);
	}
	
	protected Control createDialogArea(final Composite parent) 
	{
		final Composite composite = (Composite) super.createDialogArea(parent);
		// The cast assumes the dialog area composite carries a GridLayout; two columns put the
		// label and the field on one row.
		final GridLayout layout = (GridLayout) composite.getLayout();
		layout.numColumns=2;
		final Label passphraseLbl = new Label(composite, SWT.RIGHT);
		passphraseLbl.setText(_msg);
		_passphraseTxt = new Text(composite, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
		if(null!=_value)
		{
			_passphraseTxt.setText(_value);
		}
		_passphraseTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;
	}
	
	public String getValue()
	{
		return _value;
	}
	
	protected void okPressed()
	{
		// The text is read before super.okPressed closes the dialog and disposes the field.
		_value=_passphraseTxt.getText();
		super.okPressed();
	}
}
