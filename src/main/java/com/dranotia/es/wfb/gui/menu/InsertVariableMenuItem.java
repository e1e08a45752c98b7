/*
 * Adds an "insert variable" push item to a given menu that opens a variable selection dialog built
 * for the supplied variable client. One selection dialog is created in the constructor and reused
 * for every click. When built with a text input dialog, focus is handed back to that dialog's text
 * field after the selection dialog's open call returns.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.celleditor.TextInputDialog;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableClient;
import com.dranotia.es.wfb.gui.variables.texteditor.VariableSelectDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Add the "insert variable..." menu item to the supplied menu.
 */
public class InsertVariableMenuItem
{
    
    /**
     * Create and adds a selection listener to the "insert variable..." menu item.
     */
    public InsertVariableMenuItem(Menu menu, VariableClient variableClient)
    {
        _variableClient = variableClient;
        _menu = menu;
        _shell = _menu.getShell();
        // Created once here, so every click of the menu item opens this same dialog instance.
        variableSelectDialog = new VariableSelectDialog(_variableClient);
        addInsertVariableItem();
    }
    
    public InsertVariableMenuItem(TextInputDialog dialog, Menu menu, 
            VariableClient variableClient) {
        // The menu item is added before _dialog is set, which works because the listener reads
        // _dialog only when clicked.
        this(menu, variableClient);
        this._dialog = dialog;
    }
    
    private void addInsertVariableItem() 
    {
        MenuItem setInitialValueItem = new MenuItem(_menu, SWT.PUSH);
        setInitialValueItem.setText(Messages.getString("menu.insert.variable"));
        setInitialValueItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                   // A ClassCastException from opening is only logged at debug level, leaving the
                   // menu item in place for later clicks.
                   variableSelectDialog.open();
                   // Returns focus to the text field in the previous "Insert String" dialog.
                   if(_dialog != null) {
                       _dialog.getText().setFocus();
                   }
                } catch (ClassCastException cce)
                {
                    _logger.debug("PropertiesPopUpMenu can only be assigned " +
                            "to controls implementing ShellListener.", Trail.OTHER);
                }
            }
        });
    }
    
    private Menu _menu;
    private VariableClient _variableClient;
    private Shell _shell;
    /**
     * The null initializer runs before the constructor body, so the dialog assigned in the
     * constructor is kept.
     */
    private VariableSelectDialog variableSelectDialog = null;
    private TextInputDialog _dialog;
    private WBLogger _logger = WBLogger.getInstance(InsertVariableMenuItem.class);
}
