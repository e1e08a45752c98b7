/*
 * Handles Help-menu clicks by matching the clicked item's data string against the localized labels
 * in MenuItems and running the matching action: show the about window, open the PDF help manual,
 * show version information, or edit advanced options. To open help, it asks the Windows command
 * interpreter whether a .pdf file association exists and only then hands the manual's path to the
 * system file handler. The logger is created in the constructor and shared by all handlers.
 */
package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.AboutWindow;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.SCLoader;
import com.dranotia.es.wfb.gui.WorkflowBuilder;
import com.dranotia.es.wfb.gui.dialogs.AdvancedOptionsDialog;
import com.dranotia.es.wfb.gui.dialogs.DebugDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Listener for the Help Menu.
 */
public class HelpMenuListener extends SelectionAdapter
{
    /**
     * Menu items in the Help Menu.
     */
    private enum MenuItems {
        /**
         * Labels are looked up once, when the enum is first used; menu items must carry exactly
         * these strings as their data for widgetSelected to match them.
         */
        HELP_ABOUT(Messages.getString("menu.help.about")),
        HELP_HELP(Messages.getString("menu.help.help")),
        HELP_VERSION(Messages.getString("menu.help.support.version")),
        HELP_ADVANCED_OPTIONS(Messages.getString("menu.help.support.advancedOptions"));

        private final String _label;

        MenuItems(String label) { _label = label; }
        public String label() { return _label; }
    }

    public void widgetSelected(SelectionEvent e)
    {
        MenuItem me = (MenuItem) e.widget;
        // An item whose data equals none of the four labels is ignored.
        String label = (String) me.getData();

        if (label.equals(MenuItems.HELP_ABOUT.label())) {
              doHelpAbout();
        } else if (label.equals(MenuItems.HELP_HELP.label())) {
              doHelp();
        }
        else if (label.equals(MenuItems.HELP_VERSION.label())) {
              _logger.debug("Help->Support->Version Information selected.", Trail.MENUS);
              this._logger.debug("Help->Support->Version Information selected.", Trail.MENUS);
              doViewVersion();
        }
        else if(label.equals(MenuItems.HELP_ADVANCED_OPTIONS.label())){
            editAdvancedOptions();
        }
    }

    private void doHelp()
    {
        String outputString = "Beginning - ";
        OutputStream stdin = null;
        InputStream stderr = null;
        InputStream stdout = null;
        
        String buttonLabels[] = new String[1];
        buttonLabels[0] = "OK";
        // This is the URL path of the jar or class folder holding WorkflowBuilder; the manual is
        // expected to sit beside it.
        String helpLocation = WorkflowBuilder.class.getProtectionDomain().getCodeSource().getLocation().getPath();

        int pdf = helpLocation.lastIndexOf("/");

        // Example: "/C:/app/wfb.jar" gives pdf at the last slash, so substring(1, pdf) is
        // "C:/app", dropping the leading slash of the URL form before the file name is appended.
        helpLocation = helpLocation.substring(1, pdf) + "/SolutionsComposerHelp.pdf";
        // Turns URL-encoded spaces back into real spaces so the shell receives a plain file path.
        helpLocation = helpLocation.replaceAll("%20", " ");

        try {
            // Ask the shell which program is associated with .pdf files
            Process process = Runtime.getRuntime().exec("cmd.exe");
            stdin = process.getOutputStream();
            stderr = process.getErrorStream();
            stdout = process.getInputStream();
            
            String s = "assoc .pdf\n";
            stdin.write (s.getBytes());
            stdin.flush();
            // Closing stdin ends cmd.exe's input so the process exits after assoc; without it the
            // readLine loops below would wait forever for end of stream.
            stdin.close();
  
            BufferedReader br
                = new BufferedReader(new InputStreamReader(stdout));

            // Stdout is drained fully before stderr, and only stdout lines are collected for the
            // association check.
            while ((s = br.readLine()) != null)
                {
                  _logger.debug("[Stdout] " + s, Trail.MENUS);
                  outputString += s;
                }
            br.close();
            br = new BufferedReader(new InputStreamReader(stderr));
            while ((s = br.readLine()) != null)
            {
                  _logger.debug("[Stderr] " + s, Trail.MENUS);
            }
            br.close();
            _logger.debug("executed assoc command.", Trail.MENUS);
            if(!outputString.contains(".pdf="))
                {
                    MessageDialog warnWindow = new MessageDialog(Display.getCurrent().getActiveShell(), "Error", null,"You currently do not have a PDF reader", MessageDialog.NONE, buttonLabels, 0);
                    warnWindow.open();
                    return;
                }   
        
            //
            // execute the .pdf file to launch it
            //
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + helpLocation);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        catch(NullPointerException e1) {
            e1.printStackTrace();
        }
    }

    private void doHelpAbout()
    {
        AboutWindow aw = null;
        try
        {
            aw = new AboutWindow();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Blocking makes open() return only after the about window is closed.
        aw.setBlockOnOpen(true);
        aw.open();
    }

    /** Returns a Shell Object. */
    protected Shell getShell()
    {
        // With no active shell, a new shell with border, close, minimize and maximize controls is
        // created so dialogs still get a parent.
        Shell shell = Display.getCurrent().getActiveShell();
        if (null == shell)
        {
            shell = new Shell(Display.getCurrent(), SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX);
        }
        return shell;
    }

    private void doViewVersion()
    {
        _logger.debug("doViewVersion() started.", Trail.MENUS);
        // Version text is written into memory so the same bytes can be both shown and saved.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        SCLoader loader = SCLoader.getInstance();
        PrintStream pout = new PrintStream(bout);
        loader.version(pout);
        _logger.debug("Creating DebugDialog.", Trail.MENUS);
        this._logger.debug("Creating DebugDialog.", Trail.MENUS);
        DebugDialog dialog = new DebugDialog( Display.getCurrent().getActiveShell(),
                Messages.getString("menu.help.support.version.title"), bout.toString());
        // The save button writes the captured bytes unchanged, with a .log extension.
        dialog.addSaveButton(".log", bout.toByteArray());
        _logger.debug("Opening DebugDialog.", Trail.MENUS);
        dialog.open();
    }

    private WBLogger _logger;
    
    public HelpMenuListener()
    {
        _logger = WBLogger.getInstance(HelpMenuListener.class);
    }
    
    /**
     * Opens a dialog for letting the user edit the advanced options.
     */
    private void editAdvancedOptions()
    {
        // getShell supplies a parent even when no shell is active; close runs once open has
        // returned.
        AdvancedOptionsDialog dialog = new AdvancedOptionsDialog(getShell());
        dialog.open();
        dialog.close();
    }
}
