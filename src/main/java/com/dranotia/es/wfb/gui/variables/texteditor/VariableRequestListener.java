package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.panels.PropertiesPanel;
import com.dranotia.es.wfb.gui.properties.celleditor.TextInputDialog;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A SelectionListener which is used to interact with a TextInputDialog. This listener will open a specialized
 * VariableSelectDialog which will present a list of variables available to a task. The user can then select a variable
 * and it will be inserted into the text field.
 */
public class VariableRequestListener implements SelectionListener
{
    /**
     * Opens the variable select dialog when its button is pressed, but only while the client's
     * control is the one currently active in the properties panel.
     */
    private WBLogger _logger = WBLogger.getInstance(VariableRequestListener.class);
    private TextInputDialog _dialog;
    private VariableClient _variableClient;
    private VariableSelectDialog _variableSelectDialog;

    /**
     * Construct a VariableRequestListener that will interact with the given TextInputDialog and variable client.
     *
     * @param parentShell Parent shell
     * @param variableClient Client that receives the selected variable
     * @param dialog TextInputDialog that is interacting with this listener
     */
    public VariableRequestListener(Shell parentShell, VariableClient variableClient, TextInputDialog dialog)
    {
        _dialog = dialog;
        _variableClient = variableClient;
        _variableSelectDialog = new VariableSelectDialog(variableClient);
    }

    /**
     * Construct a VariableRequestListener that will interact with the given variable client. This is not associated with
     * an actual TextInputDialog. This constructor is generally used if the client does not use a TextInputDialog.
     *
     * @param variableClient
     */
    public VariableRequestListener(VariableClient variableClient)
    {
        // Uses the shell active on the current display, so this must be called on the UI thread.
        // No TextInputDialog is attached, so focus is not restored afterward.
        this(Display.getCurrent().getActiveShell(), variableClient, null);
    }

    /**
     * Specialized noop.
     *
     * @param e
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
    }

    /**
     * Open a VariableSelectDialog which will list all variables available to the selected task. Once a variable is
     * selected, it will be inserted into the text field or other client.
     *
     * @param e
     */
    public void widgetSelected(SelectionEvent e)
    {
        Control control = PropertiesPanel.currentControl;
        // The client control must not be null; a different current control means the press is
        // ignored.
        if (_variableClient.getControl().equals(control))
        {
            _logger.debug("\'Insert variable\' widget selected", Trail.VARIABLES);
            try
            {
                _variableSelectDialog.open();
                if (_dialog != null)
                {
                    // Focus goes back to the text field after the modal dialog closes, so typing
                    // can carry on.
                    _dialog.getText().setFocus();
                }
            }
            catch (ClassCastException cce)
            {
                _logger.error("PropertiesPopUpMenu can only be assigned to controls implementing ShellListener.", Trail.VARIABLES);
            }
        }
    }
}
