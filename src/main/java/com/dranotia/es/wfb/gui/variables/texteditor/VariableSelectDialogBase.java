/*
 * A JFace dialog that lets the user pick one variable. Subclasses supply the selection control,
 * the title, and the handling for the picked variable. Each selection event records the current
 * variable and enables or disables the OK button, which starts disabled. OK or a double-click
 * passes the current variable, if there is one, to onVariableSelected and closes the dialog.
 * Cancel or closing the window marks the dialog as cancelled, which callers read through
 * cancelButtonClicked.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ItemSelectedEvent;
import com.dranotia.es.wfb.gui.events.VariableItemSelectionListener;
import com.dranotia.es.wfb.model.variables.Variable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog may be opened to select a variable for insertion into a text field.
 */
public abstract class VariableSelectDialogBase extends Dialog implements VariableItemSelectionListener
{
    /**
     * The logger is created for VariableSelectDialog rather than this class, so subclasses' output
     * is logged under that name.
     */
    protected static final WBLogger _logger = WBLogger.getInstance(VariableSelectDialog.class);
    private String _cancelLabel = Messages.getString("property.cancelbutton.label");
    protected ModelFacade _controller;
    protected Variable _currentVariable;
    protected Composite _dialogArea;
    /**
     * This stays false until Cancel or a window close sets it; OK sets it back to false.
     */
    private boolean _dialogCancelled = false;
    private GridLayout _layout;
    private String _okLabel = Messages.getString("property.okbutton.label");

    public VariableSelectDialogBase()
    {
        // The parent is whichever shell is active at construction. Off the UI thread
        // Display.getCurrent() returns null, and this line throws NullPointerException.
        super(Display.getCurrent().getActiveShell());
        _controller = ModelFacade.getInstance();
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    /**
     * @param buttonId
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == IDialogConstants.OK_ID)
        {
            _dialogCancelled = false;
            // This check keeps the non-null promise made on onVariableSelected, even though OK is
            // enabled only after a variable is selected.
            if (_currentVariable != null)
            {
                _logger.debug("VariableSelectDialog::buttonPressed():Variable selected: " + _currentVariable.getId(), Trail.VARIABLES);
                onVariableSelected(_currentVariable);
            }
            close();
        }
        else if (buttonId == IDialogConstants.CANCEL_ID)
        {
            _dialogCancelled = true;
            close();
        }
    }

    public boolean cancelButtonClicked()
    {

        return _dialogCancelled;
    }

    /**
     * Configure the title, size and close handling of the dialog shell.
     *
     * @param shell
     */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        // Setting both the size and the minimum to 300 by 300 lets the resizable dialog grow but
        // never shrink below its starting size.
        shell.setSize(300, 300);
        shell.setMinimumSize(300, 300);
        shell.setText(getDialogTitle());
        // Closing through the window frame is treated exactly like Cancel.
        shell.addListener(SWT.Close, new Listener()
        {
            public void handleEvent(Event event)
            {
                _dialogCancelled = true;
                close();
            }
        });
    }

    /**
     * Create the widgets which will appear in the bottom of the dialog.
     *
     * @param parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Neither button is made the default, so pressing Enter confirms nothing.
        createButton(parent, IDialogConstants.OK_ID, _okLabel, false);
        createButton(parent, IDialogConstants.CANCEL_ID, _cancelLabel, false);
        // This runs after the OK button is created above, so getButton finds it. OK then stays
        // disabled until a selection carries a variable.
        disableOkButton();
    }

    /**
     * This is final so subclasses cannot change the layout; they provide only the control through
     * createVariableSelectionControl.
     */
    @Override
    protected final Control createDialogArea(Composite parent)
    {
        _dialogArea = (Composite) super.createDialogArea(parent);
        VariableCompositeBase variableSelectionControl = createVariableSelectionControl(_dialogArea);
        _layout = new GridLayout();
        _dialogArea.setLayout(_layout);
        // The fill data lets the selection control take all spare space as the dialog is resized.
        variableSelectionControl.setLayoutData(getLayoutDataForControl());
        variableSelectionControl.update();
        variableSelectionControl.layout(true);
        parent.update();
        parent.layout(true);
        return _dialogArea;
    }

	private Object getLayoutDataForControl()
	{
		GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
		return gridData;
	}

	protected abstract VariableCompositeBase createVariableSelectionControl(Composite parent);

    /**
     * Disable the Ok button which appears at the bottom of the dialog.
     */
    protected void disableOkButton()
    {
        Button okButton = getButton(IDialogConstants.OK_ID);
        okButton.setEnabled(false);
    }

    @Override
    public void doOnItemDoubleClicked(ItemSelectedEvent event)
    {
        // A double-click closes without changing the cancelled flag, so callers see it as not
        // cancelled unless it was set earlier.
        if (_currentVariable != null)
        {
            onVariableSelected(_currentVariable);
        }
        this.close();
    }

    @Override
    public void doOnItemSelected(ItemSelectedEvent event)
    {
        // An event with no variable clears the current variable and disables OK, so a later OK
        // press passes nothing on.
        _currentVariable = event.getVariable();
        if (_currentVariable == null)
        {
            disableOkButton();
        }
        else
        {
            enableOkButton();
        }
    }

    /**
     * Enables the Ok button which appears at the bottom of the dialog.
     */
    protected void enableOkButton()
    {
        Button okButton = getButton(IDialogConstants.OK_ID);
        okButton.setEnabled(true);
    }

    protected abstract String getDialogTitle();

    /**
     * Override this method to implement special handling when a variable has been selected for editing.  @parm variable is
     * never <code>null</code>.
     */
    protected abstract void onVariableSelected(Variable variable);
}
