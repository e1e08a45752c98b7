/*
 * Shows a message in a read-only, scrollable text area inside a resizable, primary-modal JFace
 * dialog with a Close button. If addSaveButton was called before the dialog opens, a second Save
 * button lets the user pick a file name through MenuUtils and write the supplied bytes to it. The
 * saved bytes are kept apart from the displayed text, so the file content need not match what is
 * shown. Write errors are reported in a modal message box and leave the dialog open.
 */
package com.dranotia.es.wfb.gui.dialogs;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.menu.MenuUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class DebugDialog extends Dialog
{
    private WBLogger _logger = WBLogger.getInstance(DebugDialog.class);
    private StyledText _debugTxt;

    private final String _title;
    private final String _msg;
    /**
     * _msgBytes and _format are read only by the Save handler; _msgBytes is what gets written to
     * disk, not the _msg text shown on screen.
     */
    private byte[] _msgBytes = null;
    private boolean _hasSaveButton = false;
    private String _format = "";


    public DebugDialog(Shell parentShell, String title, String msg)
    {
        super(parentShell);
        _title = title;
        _msg = msg;
    }


    /**
     * Must be called before the dialog is opened, because createButtonsForButtonBar reads
     * _hasSaveButton once, when the button bar is built.
     */
    public void addSaveButton(final String format, final byte[] msgBytes)
    {
        _hasSaveButton = true;
        _format = format;
        _msgBytes = msgBytes;
    }

    
    /**
     * Overridden to allow resize
     * {@inheritDoc}
     */
    @Override
    protected void setShellStyle(int newShellStyle)
    {
        // Adds resize and primary-modal to the shell's current style.
        super.setShellStyle(getShellStyle() | SWT.RESIZE | SWT.PRIMARY_MODAL);
    }

    
    /**
     * Create the dialog area with a read-only text showing the message
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.numColumns = 1;
        // Read-only with both scrollbars, so long messages can be inspected but not edited; the
        // 480 by 320 hint sets the starting size, and FILL_BOTH lets the text grow with the
        // resizable shell.
        _debugTxt = new StyledText(composite, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        
        final StyleRange greenStartRange = new StyleRange();
        greenStartRange.metrics = new GlyphMetrics(0, 0, 40);
        greenStartRange.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

        final GridData bulletGd = new GridData(GridData.FILL_BOTH);
        bulletGd.widthHint = 480;
        bulletGd.heightHint= 320;

        _debugTxt.setLayoutData(bulletGd);
        // A null message leaves the text area empty rather than passing null to setText.
        if ( null != _msg )
        {
            _debugTxt.setText(_msg);
        }
        return composite;
    }

    /**
     * Always show a dismiss button
     * {@inheritDoc}
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) 
    {
        // create OK button
        createButton(parent, IDialogConstants.OK_ID, "Close", true);

        // The Save button uses the custom id 11, which buttonPressed checks for; Close uses OK_ID,
        // so the base dialog closes on it.
        if ( _hasSaveButton )
        {
            // create SAVE button
            createButton(parent, 11, "Save", false);
        }

    }


    /**
     * Save the contents of the dialog to a file
     * {@inheritDoc}
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
        // Only the custom Save id is handled here; every other id goes straight to the JFace
        // handling below.
        if ( 11 == buttonId )
        {
            // The label key is built from the format, so the format "xml" gives
            // "menu.help.support.version.formatxml.label"; a null name from the chooser skips the
            // write.
            String outputName = MenuUtils.savedFileName(_format, "menu.help.support.version.format"+_format+".label");
            _logger.debug("Should now save in format "+_format+":"+outputName);

            if ( null != outputName )
            {
                try 
                {
                    // Writes the raw bytes passed to addSaveButton, replacing any existing file of
                    // that name.
                    FileOutputStream fout = new FileOutputStream(outputName);
                    fout.write(_msgBytes);
                    fout.close();
                }
                catch ( FileNotFoundException fnfe )
                {
                    // Failures are shown in a modal box, and the dialog stays open so the save can
                    // be retried.
                    final MessageBox msgBox = new MessageBox(this.getShell(), SWT.APPLICATION_MODAL | SWT.OK);
                    msgBox.setMessage(Messages.getString("status.fileNotFound"));
                    msgBox.open();
                    fnfe.printStackTrace();
                }
                catch ( IOException ioe )
                {
                    final MessageBox msgBox = new MessageBox(this.getShell(), SWT.APPLICATION_MODAL | SWT.OK);
                    msgBox.setMessage(Messages.getString("status.ioException"));
                    msgBox.open();
                    ioe.printStackTrace();
                }
            }
        }
        // JFace acts only on the OK and Cancel ids, so after a save the dialog stays open; the
        // Close button reaches okPressed through this call.
        super.buttonPressed(buttonId);
    }



    @Override
    protected void configureShell(Shell shell) 
    {
        super.configureShell(shell);
        // The minimum size keeps the resizable shell from being shrunk to nothing.
        shell.setText(_title);
        shell.setMinimumSize(100, 100);
    }




}
