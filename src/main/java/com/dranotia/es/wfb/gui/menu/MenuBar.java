package com.dranotia.es.wfb.gui.menu;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.DefaultFileManager;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.license.LicenseManager;
import com.dranotia.es.wfb.model.license.SoCoLicenseFeature;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MenuBar extends AbstractMenu implements Observer
{

    /**
     * Each constant holds the localized tooltip for one tool bar button, which is stored as the
     * button's data.
     */
    private enum ToolBarItems
    {
        TOOLBAR_DEPLOY(Messages.getString("toolbar.tooltip.deploy")), //$NON-NLS-1$
        TOOLBAR_NEW(Messages.getString("toolbar.tooltip.new")), //$NON-NLS-1$
        TOOLBAR_OPEN(Messages.getString("toolbar.tooltip.open")), //$NON-NLS-1$
        TOOLBAR_SAVE(Messages.getString("toolbar.tooltip.save")), //$NON-NLS-1$
        TOOLBAR_SIMULATE(Messages.getString("toolbar.tooltip.simulate")), //$NON-NLS-1$
        TOOLBAR_VALIDATE(Messages.getString("toolbar.tooltip.validate")); //$NON-NLS-1$

        private final String _label;

        private ToolBarItems(String label)
        {
            _label = label;
        }

        public String label()
        {
            return _label;
        }
    }

    /** debug menu items */
    private static String[] _debugMenuItems = {
            Messages.getString("menu.debug.viewDeployScript"), //$NON-NLS-1$
            Messages.getString("menu.debug.viewWdlScript"), //$NON-NLS-1$
            Messages.getString("menu.debug.viewJavascript"), //$NON-NLS-1$
            Messages.getString("menu.debug.viewSaveScript"), //$NON-NLS-1$
            Messages.getString("menu.debug.viewManifest"), //$NON-NLS-1$
            Messages.getString("menu.debug.prerequisites"), //$NON-NLS-1$
            Messages.getString("menu.debug.saveAs"), //$NON-NLS-1$
            Messages.getString("menu.debug.open"), //$NON-NLS-1$
            Messages.getString("menu.debug.wkDeployToFile"), //$NON-NLS-1$
            Messages.getString("menu.debug.wdlDeployToFile"), //$NON-NLS-1$
            Messages.getString("menu.debug.wdlDeployToLocalFile"), //$NON-NLS-1$
            Messages.getString("menu.debug.changeIcon"), //$NON-NLS-1$
            Messages.getString("menu.debug.changeIcon2"), //$NON-NLS-1$
            Messages.getString("menu.debug.dukeNukem") }; //$NON-NLS-1$

    /** edit menu accelerators */
    static int[] _editAccelerators = { SWT.MOD1 + 'X', SWT.MOD1 + 'C',
            SWT.MOD1 + 'V', SWT.MOD1 + 'A' };

    /** menu items for the Edit menu */
    static String[] _editMenuItems = {
            Messages.getString("menu.edit.cut"), Messages.getString("menu.edit.copy"), Messages.getString("menu.edit.paste"), Messages.getString("menu.edit.selectAll") }; //$NON-NLS-1$ 

    /** file menu accelerators */
    private static int[] _fileAccelerators = { SWT.MOD1 + 'O', SWT.MOD1 + 'S',
            0, 0, SWT.MOD1 + SWT.MOD2 + 'X' };

    /** menu items for the file menu */
    private static String[] _fileMenuItems = {
            Messages.getString("menu.file.new"), Messages.getString("menu.file.open"), Messages.getString("menu.file.save"), Messages.getString("menu.file.saveAs"), Messages.getString("menu.file.saveAsWithPassword"), Messages.getString("menu.file.exit") }; //$NON-NLS-1$ 

    /** help menu accelerators */
    private static int[] _helpAccelerators = { SWT.F1 };

    /** menu items for the help menu */
    private static String[] _helpMenuItems = {
            Messages.getString("menu.help.about"), Messages.getString("menu.help.help") //$NON-NLS-1$ 
    };

    private static String[] _supportMenuItems = {
            Messages.getString("menu.help.support.version"), //$NON-NLS-1$
            Messages.getString("menu.help.support.advancedOptions") //$NON-NLS-1$
    };

    /** tools menu accelerators */
    private static int[] _toolsAccelerators = { SWT.MOD1 + SWT.MOD2 + 'E',
            SWT.MOD1 + SWT.MOD2 + 'V', SWT.MOD1 + SWT.MOD2 + 'S',
            SWT.MOD1 + SWT.MOD2 + 'D', SWT.MOD1 + 'D', SWT.MOD1 + 'L',
            SWT.MOD1 + 'B' };

    /** menu items for the tools menu */
    private static String[] _toolsMenuItems = {
            Messages.getString("menu.tools.editSupportInfo"), //$NON-NLS-1$
            Messages.getString("menu.tools.validate"), Messages.getString("menu.tools.simulate"), Messages.getString("menu.tools.deployToBox"), Messages.getString("menu.tools.deployToFile"), Messages.getString("menu.tools.license"), Messages.getString("menu.tools.barcode") }; //$NON-NLS-1$ 

    /** singleton instance */
    private static MenuBar _wbMenu = null;

    private static String[] _newMenuItems = {
            Messages.getString("menu.file.new.mfp"), //$NON-NLS-1$
            Messages.getString("menu.file.new.mobile") //$NON-NLS-1$
    };

    /** cool bar associated with the menu */
    private CoolBar _coolBar;
    /** debug menu */
    private Menu _debugMenu;
    private MenuItem _deployMenuItem;
    private ToolItem _deployToDeviceToolItem;
    private MenuItem _simulateMenuItem;
    private ToolItem _simulateToolItem;
    /** edit menu */
    private Menu _editMenu;
    /** should debug menu be enabled? */
    private boolean _enableDebugMenu;
    /** file menu */
    private Menu _fileMenu;
    /** file menu listener */
    private FileMenuListener _fileMenuListener;
    /** help menu */
    private Menu _helpMenu;
    /** menu bar */
    private Menu _menuBar;
    /** parent shell */
    private Shell _shell;
    /** status line */
    private StatusLineManager _statusLineManager;
    /** tools menu */
    private Menu _toolsMenu;
    /** mobile mode's new menu item */
    private MenuItem _mobileNewMenuItem;
    /** selection listener for the tool bar */
    private NewDropDownSelectionListener _coolBarNewSelectionListener;

    /**
     * Will return the current instance of this menu. If one cannot be found, a
     * new menu control is created and returned.
     * 
     * @return the menu control
     */
    public static MenuBar getInstance()
    {
        // The instance is created lazily and without synchronization, so it is meant for the SWT
        // UI thread only.
        if (_wbMenu == null)
        {
            _wbMenu = new MenuBar();
        }
        return _wbMenu;
    }

    /**
     * standard c-tor
     */
    private MenuBar()
    {
        // add self to license manager's observers list
        LicenseManager.getInstance().addObserver(this);
    }

    /**
     * sizes the cool item to fit its control
     * 
     * @param item the cool item to size
     */
    private void calcSize(CoolItem item)
    {
        // The item size is derived from the control's preferred size, then adjusted by the cool
        // item for its own trim.
        Control control = item.getControl();
        Point pt = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        pt = item.computeSize(pt.x, pt.y);
        item.setSize(pt);
    }

    protected void createCoolBar()
    {
        CoolBar coolBar = getCoolBar();

        // add a Listener if we want to manage the layout for our CoolBar
        // items
        coolBar.addListener(SWT.Resize, new Listener()
        {
            // This re-lays out the shell whenever the cool bar is resized, for example when items
            // wrap, so the controls below it move to match.
            public void handleEvent(Event event)
            {
                getShell().layout();
            }
        });

        ToolBar fileMenuToolBar = new ToolBar(coolBar, SWT.FLAT);

        // Toolbar contents
        ToolItem newWfItem = new ToolItem(fileMenuToolBar, SWT.DROP_DOWN);
        newWfItem.setImage(ImageStore.getInstance().getImage("toolbar.new")); //$NON-NLS-1$
        // The listener is kept in a field so that license changes can switch the New drop-down
        // between mobile and non-mobile choices.
        _coolBarNewSelectionListener = new NewDropDownSelectionListener(
                getShell(), getStatusLineManager());

        newWfItem.addSelectionListener(_coolBarNewSelectionListener);
        // The item data holds the tooltip text, which the ToolTipHandler activated below shows on
        // hover.
        newWfItem.setData(ToolBarItems.TOOLBAR_NEW.label());

        // Open toolbar item
        ToolItem openItem = new ToolItem(fileMenuToolBar, SWT.PUSH);
        openItem.setImage(ImageStore.getInstance().getImage("toolbar.open")); //$NON-NLS-1$
        // This uses the same listener instance as the File menu, which is created in initialize,
        // so initialize must precede createCoolBar.
        openItem.addSelectionListener(_fileMenuListener);
        openItem.setData(ToolBarItems.TOOLBAR_OPEN.label());

        // Save toolbar item
        ToolItem saveItem = new ToolItem(fileMenuToolBar, SWT.DROP_DOWN);
        saveItem.setImage(ImageStore.getInstance().getImage("toolbar.save")); //$NON-NLS-1$
        saveItem.addSelectionListener(new FileDropDownSelectionListener(
                getShell(), getStatusLineManager()));
        saveItem.setData(ToolBarItems.TOOLBAR_SAVE.label());

        // open item
        CoolItem coolItem = new CoolItem(coolBar, SWT.NONE);
        coolItem.setControl(fileMenuToolBar);
        calcSize(coolItem);

        ToolMenuListener toolListener = new ToolMenuListener();

        ToolBar toolMenuToolBar = new ToolBar(coolBar, SWT.FLAT);

        // Validate item
        ToolItem validateItem = new ToolItem(toolMenuToolBar, SWT.PUSH);
        validateItem
                .setImage(ImageStore.getInstance().getImage("toolbar.validate")); //$NON-NLS-1$
        validateItem.addSelectionListener(toolListener);
        validateItem.setData(ToolBarItems.TOOLBAR_VALIDATE.label());

        // Simulate item
        ToolItem simulateItem = new ToolItem(toolMenuToolBar, SWT.PUSH);
        simulateItem
                .setImage(ImageStore.getInstance().getImage("toolbar.simulate")); //$NON-NLS-1$
        simulateItem.addSelectionListener(toolListener);
        simulateItem.setData(ToolBarItems.TOOLBAR_SIMULATE.label());
        _simulateToolItem = simulateItem;

        Platform platform = ModelFacade.getInstance().getWorkflow()
                .getPlatform();
        // This is called as soon as the simulate tool item exists, because the tools menu pass
        // earlier ran before this item was assigned and could not update it.
        initializeSimulateForPlatform(platform);

        // Deploy item
        _deployToDeviceToolItem = new ToolItem(toolMenuToolBar, SWT.PUSH);
        _deployToDeviceToolItem.setImage(ImageStore.getInstance().getImage(
                "toolbar.deploy.to.device")); //$NON-NLS-1$
        _deployToDeviceToolItem.addSelectionListener(toolListener);
        _deployToDeviceToolItem.setData(ToolBarItems.TOOLBAR_DEPLOY.label());

        coolItem = new CoolItem(coolBar, SWT.NONE);
        coolItem.setControl(toolMenuToolBar);
        calcSize(coolItem);

        // Each cool item is sized before the bar computes its own size. The tool bars and the bar
        // are then packed so that their bounds follow their contents.
        coolBar.setSize(coolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        fileMenuToolBar.pack();
        toolMenuToolBar.pack();
        coolBar.pack();

        ToolTipHandler toolTipHandler = new ToolTipHandler(getShell());
        toolTipHandler.activateHoverHelp(fileMenuToolBar);
        toolTipHandler.activateHoverHelp(toolMenuToolBar);
    }

    /**
     * creates the specified menu
     * 
     * @param menu the menu control to add items to
     */
    public void createEditMenu(Menu menu)
    {
        EditMenuListener listener = new EditMenuListener();

        int index = 0;
        MenuItem menuItem;

        // The separator is inserted by comparing against the localized Select All label. If two
        // labels translated to the same text, the separator and accelerator skipping would
        // misfire.
        for (String menuItemLabel : _editMenuItems)
        {
            // before creating the selectAll item, I need to add the
            // separator to the menu
            if (menuItemLabel.equals(Messages.getString("menu.edit.selectAll"))) //$NON-NLS-1$
            {
                // add the separator to the menu
                new MenuItem(menu, SWT.SEPARATOR);
            }

            menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(menuItemLabel);
            menuItem.addSelectionListener(listener);

            if (!menuItemLabel.equalsIgnoreCase(Messages
                    .getString("menu.edit.selectAll"))) //$NON-NLS-1$
            {
                // The accelerator index advances only for items other than Select All, so
                // _editAccelerators lines up with Cut, Copy and Paste. Its fourth entry, MOD1+'A',
                // is never assigned.
                menuItem.setAccelerator(_editAccelerators[index++]);
            }
        }
    }

    /**
     * The order matters: topics must exist before their items, and updateLicensedMenuOptions
     * dereferences _mobileNewMenuItem and _coolBarNewSelectionListener, which are only set by
     * createMenuItems and createCoolBar. initialize must have run first so the shell, menu bar,
     * cool bar and file listener are present.
     */
    public void createMenu()
    {
        createMenuTopics();
        createMenuItems();

        createCoolBar();

        // This brings the mobile controls into line with the license state that exists at build
        // time. Later license changes arrive through update.
        updateLicensedMenuOptions();

        setEditMenuEnabled("Menubar", false); //$NON-NLS-1$
    }

    /**
     * creates a top level menu bar entry with a drop down menu
     * 
     * @param topic the label of the menu bar entry
     * @return the drop down menu of the entry
     */
    protected Menu createMenuBarTopic(String topic)
    {
        MenuItem menuHeader = new MenuItem(getMenuBar(), SWT.CASCADE);
        menuHeader.setText(topic);

        Menu menu = new Menu(getShell(), SWT.DROP_DOWN);
        menuHeader.setMenu(menu);
        // The topic label is stored as the menu's data, and createMenuItems uses it to decide
        // which items to build.
        menu.setData(topic);

        return menu;
    }

    protected void createMenuItems()
    {
        createMenuItems(getFileMenu());
        createMenuItems(getEditMenu());
        createMenuItems(getToolsMenu());

        // The debug menu only exists when it was enabled in initialize, so getDebugMenu is null
        // otherwise.
        if (isDebugMenuEnabled())
        {
            createMenuItems(getDebugMenu());
        }

        createMenuItems(getHelpMenu());
    }

    protected void createMenuItems(Menu menu)
    {
        // Menus are told apart by the localized topic label that createMenuBarTopic stored as
        // their data, so the label keys here must match those used in createMenuTopics.
        if (menu.getData().equals(Messages.getString("menu.file"))) //$NON-NLS-1$
        {
            String newMenuLabel = Messages.getString("menu.file.new"); //$NON-NLS-1$
            MenuUtils.setStatusLineManager(getStatusLineManager());

            int index = 0;
            MenuItem menuItem;

            for (String menuItemLabel : _fileMenuItems)
            {

                // New becomes a cascade whose submenu lists the MFP and mobile choices. Their
                // labels also serve as data, which the file listener receives.
                if (menuItemLabel.equals(newMenuLabel))
                {
                    menuItem = new MenuItem(menu, SWT.CASCADE);
                    menuItem.setText(newMenuLabel);

                    Menu supportMenu = new Menu(getShell(), SWT.DROP_DOWN);
                    menuItem.setMenu(supportMenu);

                    for (String newMenuItemLabel : _newMenuItems)
                    {
                        menuItem = new MenuItem(supportMenu, SWT.PUSH);
                        menuItem.setText(newMenuItemLabel);
                        menuItem.setData(newMenuItemLabel);

                        menuItem.addSelectionListener(_fileMenuListener);

                        // save reference to the mobile menu item so we can
                        // enable and disable it as needed
                        if (newMenuItemLabel.equals(Messages
                                .getString("menu.file.new.mobile"))) //$NON-NLS-1$
                        {
                            // The mobile entry is kept so that the license state can enable or
                            // disable it.
                            _mobileNewMenuItem = menuItem;
                        }

                    }

                }
                else
                {
                    menuItem = new MenuItem(menu, SWT.PUSH);
                    menuItem.setText(menuItemLabel);
                    menuItem.setData(menuItemLabel);
                    // The file accelerator index advances only for items other than the cascading
                    // New entry, so _fileAccelerators[0] belongs to Open, [1] to Save, [2] and [3]
                    // (zero, no shortcut) to the two Save As entries and [4] to Exit. Adding or
                    // reordering file items requires the same change in _fileAccelerators.
                    menuItem.setAccelerator(_fileAccelerators[index++]);
                    menuItem.addSelectionListener(_fileMenuListener);
                }
            }
        }
        else if (menu.getData().equals(Messages.getString("menu.edit"))) //$NON-NLS-1$
        {
            createEditMenu(menu);
        }
        else if (menu.getData().equals(Messages.getString("menu.tools"))) //$NON-NLS-1$
        {
            ToolMenuListener listener = new ToolMenuListener();
            int index = 0;
            MenuItem menuItem;

            for (String menuItemLabel : _toolsMenuItems)
            {
                menuItem = new MenuItem(menu, SWT.PUSH);
                menuItem.setText(menuItemLabel);
                menuItem.setData(menuItemLabel);
                // _toolsAccelerators is indexed in step with _toolsMenuItems and both hold seven
                // entries. A new tools item without a matching accelerator throws
                // ArrayIndexOutOfBoundsException.
                menuItem.setAccelerator(_toolsAccelerators[index++]);
                menuItem.addSelectionListener(listener);

                if (menuItemLabel.equalsIgnoreCase(Messages
                        .getString("menu.tools.deployToBox"))) //$NON-NLS-1$
                {
                    // References to these items are kept so that indicatePlatformChange can toggle
                    // them when the workflow platform changes.
                    _deployMenuItem = menuItem;
                    Platform platform = ModelFacade.getInstance().getWorkflow()
                            .getPlatform();
                    initializeDeployForPlatform(platform);
                }
                else if (menuItemLabel.equalsIgnoreCase(Messages
                        .getString("menu.tools.simulate"))) //$NON-NLS-1$
                {
                    _simulateMenuItem = menuItem;
                    Platform platform = ModelFacade.getInstance().getWorkflow()
                            .getPlatform();
                    initializeSimulateForPlatform(platform);
                }
            }
        }
        else if (menu.getData().equals(Messages.getString("menu.help"))) //$NON-NLS-1$
        {
            HelpMenuListener listener = new HelpMenuListener();

            int index = 0;
            MenuItem menuItem;
            {
                for (String menuItemLabel : _helpMenuItems)
                {
                    menuItem = new MenuItem(menu, SWT.PUSH);
                    menuItem.setText(menuItemLabel);
                    menuItem.setData(menuItemLabel);
                    menuItem.addSelectionListener(listener);
                    if (menuItemLabel.equalsIgnoreCase(Messages
                            .getString("menu.help.help"))) //$NON-NLS-1$
                    {
                        // Only the Help item takes an accelerator. index stays 0 here, so
                        // _helpAccelerators needs just the one F1 entry.
                        menuItem.setAccelerator(_helpAccelerators[index]);
                    }
                }

                MenuItem supportItem = new MenuItem(menu, SWT.CASCADE);
                supportItem.setText(Messages.getString("menu.help.support")); //$NON-NLS-1$

                Menu supportMenu = new Menu(getShell(), SWT.DROP_DOWN);
                supportItem.setMenu(supportMenu);

                for (String menuItemLabel : _supportMenuItems)
                {
                    menuItem = new MenuItem(supportMenu, SWT.PUSH);
                    menuItem.setText(menuItemLabel);
                    menuItem.setData(menuItemLabel);
                    menuItem.addSelectionListener(listener);
                }
            }
        }
        else if (menu.getData().equals(Messages.getString("menu.debug"))) //$NON-NLS-1$
        {
            DebugMenuListener listener = new DebugMenuListener();

            MenuItem menuItem;

            for (String menuItemLabel : _debugMenuItems)
            {
                menuItem = new MenuItem(menu, SWT.PUSH);
                menuItem.setText(menuItemLabel);
                menuItem.setData(menuItemLabel);
                menuItem.addSelectionListener(listener);
            }
        }
    }

    /**
     * creates the top level entries of the menu bar
     */
    protected void createMenuTopics()
    {
        setFileMenu(createMenuBarTopic(Messages.getString("menu.file"))); //$NON-NLS-1$
        setEditMenu(createMenuBarTopic(Messages.getString("menu.edit"))); //$NON-NLS-1$
        setToolsMenu(createMenuBarTopic(Messages.getString("menu.tools"))); //$NON-NLS-1$
        setHelpMenu(createMenuBarTopic(Messages.getString("menu.help"))); //$NON-NLS-1$

        if (isDebugMenuEnabled())
        {
            setDebugMenu(createMenuBarTopic(Messages.getString("menu.debug"))); //$NON-NLS-1$
        }
    }

    /**
     * @return the cool bar
     */
    protected CoolBar getCoolBar()
    {
        return _coolBar;
    }

    /**
     * @return the debug menu
     */
    protected Menu getDebugMenu()
    {
        return _debugMenu;
    }

    /**
     * @return the Deploy To Device menu item.
     */
    public MenuItem getDeployMenuItem()
    {
        return _deployMenuItem;
    }

    /**
     * gets the edit menu
     * 
     * @return the edit menu
     */
    @Override
    public Menu getEditMenu()
    {
        return _editMenu;
    }

    /**
     * @return the file menu
     */
    protected Menu getFileMenu()
    {
        return _fileMenu;
    }

    /**
     * @return the help menu
     */
    protected Menu getHelpMenu()
    {
        return _helpMenu;
    }

    /**
     * @return the menu bar
     */
    protected Menu getMenuBar()
    {
        return _menuBar;
    }

    /**
     * @return the parent shell
     */
    private Shell getShell()
    {
        return _shell;
    }

    /**
     * @return the status line manager
     */
    private StatusLineManager getStatusLineManager()
    {
        return _statusLineManager;
    }

    /**
     * @return the tools menu.
     */
    public Menu getToolsMenu()
    {
        return _toolsMenu;
    }

    /**
     * initialize the menu and tool bar control
     * 
     * @param shell the parent shell
     * @param menuManager the menu manager
     * @param coolBarManager the cool bar manager
     * @param statusLineManager the status line manager
     * @param enableDebug should the debug menu be enabled?
     */
    public void initialize(Shell shell, MenuManager menuManager,
            CoolBarManager coolBarManager,
            StatusLineManager statusLineManager, boolean enableDebug)
    {
        // The menu bar is created on a Decorations child so that the application font can be
        // applied to it.
        Decorations dec = new Decorations(shell, SWT.DEFAULT);
        dec.setFont(GuiConstants.APPLICATION_FONT);

        Menu menuBar = menuManager.createMenuBar(dec);

        DefaultFileManager defaultFileManager = DefaultFileManager.getInstance(
                shell, statusLineManager);
        // The file listener must exist before createMenu, because the file menu items and the Open
        // tool item both attach it.
        _fileMenuListener = new FileMenuListener(defaultFileManager);

        setEnableDebugMenu(enableDebug);

        // set the objects necessary for the success of the other methods
        setShell(shell);
        setMenuBar(menuBar);
        setCoolBar(coolBarManager.getControl());
        setStatusLine(statusLineManager);
    }

    /**
     * @return true if the debug menu is enabled
     */
    protected boolean isDebugMenuEnabled()
    {
        return _enableDebugMenu;
    }

    /**
     * sets the cool bar control
     * 
     * @param coolBar the cool bar to use
     */
    private void setCoolBar(CoolBar coolBar)
    {
        _coolBar = coolBar;
    }

    /**
     * sets the debug menu
     * 
     * @param debugMenu the debug menu
     */
    private void setDebugMenu(Menu debugMenu)
    {
        _debugMenu = debugMenu;
    }

    /**
     * Indicate that the platform has changed. This is used to manage disabling
     * menu items.
     * 
     * @param platform Platform to disable for.
     */
    public void indicatePlatformChange(Platform platform)
    {
        initializeDeployForPlatform(platform);
        initializeSimulateForPlatform(platform);
    }

    /**
     * Deploy to device is disabled only for MOBILE workflows. The null check covers calls made
     * before the tools menu exists. Only the menu item is updated here, not the deploy tool item.
     */
    private void initializeDeployForPlatform(Platform platform)
    {
        if (_deployMenuItem != null)
        {
            if (platform == Platform.MOBILE)
            {
                _deployMenuItem.setEnabled(false);
            }
            else
            {
                _deployMenuItem.setEnabled(true);
            }
        }
    }

    /**
     * Both simulate controls are updated together so the menu and tool bar stay consistent. Each
     * is skipped while it has not yet been created.
     */
    private void initializeSimulateForPlatform(Platform platform)
    {
        // Simulate is available for MFP workflows. When the debug menu is on, it is available for
        // every platform.
        boolean enabled = (platform == Platform.MFP) || isDebugMenuEnabled();
        if (_simulateMenuItem != null)
        {
            _simulateMenuItem.setEnabled(enabled);
        }
        if (_simulateToolItem != null)
        {
            _simulateToolItem.setEnabled(enabled);
        }
    }

    /**
     * sets the edit menu
     * 
     * @param editMenu the new edit menu
     */
    private void setEditMenu(Menu editMenu)
    {
        _editMenu = editMenu;
    }

    /**
     * sets the debug menu enabled flag
     * 
     * @param enableDebugMenu to be set
     */
    private void setEnableDebugMenu(boolean enableDebugMenu)
    {
        _enableDebugMenu = enableDebugMenu;
    }

    /**
     * sets the file menu
     * 
     * @param fileMenu new file menu
     */
    private void setFileMenu(Menu fileMenu)
    {
        _fileMenu = fileMenu;
    }

    /**
     * sets the help menu
     * 
     * @param helpMenu the new help menu
     */
    private void setHelpMenu(Menu helpMenu)
    {
        _helpMenu = helpMenu;
    }

    /**
     * sets the menu bar
     * 
     * @param menuBar menu bar to set
     */
    private void setMenuBar(Menu menuBar)
    {
        _menuBar = menuBar;
    }

    /**
     * sets the parent shell
     * 
     * @param shell shell to set
     */
    private void setShell(Shell shell)
    {
        _shell = shell;
    }

    /**
     * sets the status line manager
     * 
     * @param statusLineManager status line
     */
    private void setStatusLine(StatusLineManager statusLineManager)
    {
        _statusLineManager = statusLineManager;
    }

    /**
     * sets the tools menu
     * 
     * @param toolsMenu the new tools menu
     */
    private void setToolsMenu(Menu toolsMenu)
    {
        _toolsMenu = toolsMenu;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable observed, Object event)
    {
        // Only LicenseManager LicenseEvents are handled here, and of those only
        // LICENSE_SOURCE_UPDATED causes any work. Other observables and events are ignored.
        if (observed instanceof LicenseManager
                && event instanceof LicenseManager.LicenseEvent)
        {
            LicenseManager.LicenseEvent licenseEvent = (LicenseManager.LicenseEvent) event;

            // do we need to do any work?
            switch (licenseEvent)
            {
                case LICENSE_SOURCE_UPDATED:
                    updateLicensedMenuOptions();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Update the menus to reflect the current license configuration
     */
    private void updateLicensedMenuOptions()
    {
        LicenseManager lm = LicenseManager.getInstance();

        // A missing license manager is treated the same as having no mobile license, so the mobile
        // controls are disabled.
        if (lm != null && lm.hasAccessToFeature(SoCoLicenseFeature.MOBILE))
        {
            enableMobileMode();
        }
        else
        {
            disableMobileMode();
        }
    }

    /**
     * Enables those controls relevant to mobile mode
     */
    private void enableMobileMode()
    {
        // This requires that createMenuItems has built the File menu and createCoolBar has built
        // the New tool item.
        _mobileNewMenuItem.setEnabled(true);

        // delegate to selection listener for tool bar
        _coolBarNewSelectionListener.enableMobileMode();
    }

    /**
     * Disables those controls relevant to mobile mode
     */
    private void disableMobileMode()
    {
        _mobileNewMenuItem.setEnabled(false);

        // delegate to selection listener for tool bar
        _coolBarNewSelectionListener.disableMobileMode();
    }
}
