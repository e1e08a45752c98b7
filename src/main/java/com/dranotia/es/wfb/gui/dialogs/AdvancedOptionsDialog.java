/*
 * Shows a dialog where the deploy timeout is edited with a spinner limited to 1 through 240 and a
 * button that puts the default timeout from DeployPreferences into the spinner. The stored timeout
 * is read into a field when the dialog object is constructed and shown when the dialog area is
 * built. It is written back to DeployPreferences only when OK is pressed, so cancelling or closing
 * leaves the stored preference as it was.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.deploy.DeployPreferences;
import com.dranotia.es.wfb.gui.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * Dialog for editing the deploy timeout preference.
 */

public class AdvancedOptionsDialog extends Dialog
{
	/**
	 * Explicitly set the dialog parent
	 *
	 * @param parentShell The parent shell
	 */
	public AdvancedOptionsDialog(Shell parentShell) 
	{
		super(parentShell);
	}
	
	protected void cancelPressed()
	{
	    super.cancelPressed();
	}

	protected void configureShell(Shell shell)
	{
	    super.configureShell(shell);
	    
	    shell.setMinimumSize(300, 120);
	    shell.setText(Messages.getString("advancedOptions.dialog.title"));
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
	    super.createButtonsForButtonBar(parent);
	}

	protected Control createDialogArea(Composite parent)
	{
	    Composite  composite = (Composite) super.createDialogArea(parent);
	    GridLayout layout    = (GridLayout) composite.getLayout();
	    // The parent's GridLayout is widened to three columns so the label, the spinner and the
	    // reset button share one row.
	    layout.numColumns = 3;

      	Label passphraseLbl = new Label(composite, SWT.RIGHT);
      	passphraseLbl.setText(Messages.getString("advancedOptions.dialog.timeout.label"));
      	
      	_spinner = new Spinner(composite, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
      	_spinner.setMinimum(1);
      	_spinner.setMaximum(240);
      	_spinner.setIncrement(1);
      	_spinner.setSelection(_timeout);
      	_spinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      	_spinner.setToolTipText(Messages.getString("advancedOptions.dialog.timeout.tooltip"));
      	
      	Button resetBtn = new Button(composite, SWT.LEFT);
      	resetBtn.setText(Messages.getString("advancedOptions.dialog.timeout.default.label"));
      	resetBtn.addSelectionListener(new SelectionAdapter () {
      		public void widgetSelected(SelectionEvent e)
      		{
      			// Resetting only changes the spinner; the default is saved only if the user then
      			// presses OK.
      			_spinner.setSelection(DeployPreferences.getDefaultTimeout());
            }
         });

		return composite;
	}
	
	protected void okPressed()
	{
		// The spinner must be read before super.okPressed, because that call closes the dialog and
		// disposes its widgets.
		_timeout = _spinner.getSelection();

		// Save preferences
		DeployPreferences.setTimeout(_timeout);

	    super.okPressed();
	}

	// timeout
	private int _timeout = DeployPreferences.getTimeout();

	// timeout spinner
	private Spinner _spinner;
}
