/*
 * Asks the user for one line of text, shown beside a label and optionally prefilled with an
 * initial value. The value is read from the field when OK is pressed and cleared to null on
 * Cancel. Callers open the dialog first and then read getValue, which before closing still returns
 * the initial value.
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

public class EnterValueDialog extends Dialog
{

    private Text _passphraseTxt;

    private final String _title;
    private final String _msg;

    /**
     * Holds the initial value until the dialog ends, then the entered text after OK or null after
     * Cancel.
     */
    private String _value;
    
    public EnterValueDialog(Shell parentShell, String title, String msg, String value)
    {
        super(parentShell);
        _title = title;
        _msg = msg;
        _value = value;
    }

    @Override
    protected void cancelPressed()
    {
        // Clearing this before the base close lets callers tell Cancel apart from an empty entry,
        // which getValue returns as an empty string.
        _value = null;
        super.cancelPressed();
    }


    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setMinimumSize(300, 120);
        shell.setText(_title);
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Keeps the default JFace OK and Cancel buttons, whose ids drive okPressed and
        // cancelPressed.
        super.createButtonsForButtonBar(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = 
            (Composite)super.createDialogArea(parent);

        GridLayout layout =
            (GridLayout)composite.getLayout();
        // Two columns put the label and the text field on the same row.
        layout.numColumns = 2;

        // create the passphrase label
        Label passphraseLbl = new Label(composite, SWT.RIGHT);
        passphraseLbl.setText(_msg);

        _passphraseTxt= new Text(composite, SWT.SINGLE | SWT.BORDER);

        // A null initial value leaves the field empty.
        if ( null != _value )
        {
            _passphraseTxt.setText(_value);
        }

        GridData passGd = new GridData(GridData.FILL_HORIZONTAL);
        _passphraseTxt.setLayoutData(passGd);
        
        return composite;
    }


    /**
     * @return the entered value, or null if the dialog was cancelled
     */
    public String getValue()
    {
        return _value;
    }


    @Override
    protected void okPressed()
    {
        // The text must be read before super.okPressed closes the dialog, because closing disposes
        // the widget and its text can no longer be read.
        _value = _passphraseTxt.getText();
        super.okPressed();
    }


    
}
