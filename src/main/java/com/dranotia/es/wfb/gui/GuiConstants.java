package com.dranotia.es.wfb.gui;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * GuiConstants.java
 * 
 * Constants used in the Graphical User Interface.
 */
public class GuiConstants {
	
	/** The RGB value for the background color in the About box. */
	public static final Color ABOUT_BACKGROUND_COLOR = new Color(null, 230, 230, 230); 
	
	/** The key for the Build entry in the About box. */
	public static final String ABOUT_BUILD_KEY = "help.about.build"; 
	
	/** The key for the Copyright text in the About box. */
	public static final String ABOUT_COPYRIGHT_KEY = "help.about.copyright"; 
	
	/** The image key for the icon displayed on the About box. */
	public static final String ABOUT_ICON_KEY = "about.icon";
	
	/** The key for the image label in the About box. */
	public static final String ABOUT_IMAGE_KEY = "about.image"; 

	/** The key for the Version entry in the About box. */	
	public static final String ABOUT_VERSION_KEY = "help.about.version";
	
	/** Indicates that a new task is to be created. */
	public static final int ACTION_CREATE_TASK = 0;
	
	/** Indicates that an existing task is being moved. */
	public static final int ACTION_MOVE_TASK = 1;
	
	/** The font to use for bold titles on branches. */
	public static final Font APPLICATION_BRANCH_TITLE = 
		new Font(Display.getCurrent(), "Arial Unicode MS", 12, SWT.BOLD);

	/** The width that should be used for buttons on the application. */
	public static final int APPLICATION_BUTTON_WIDTH = 65;

	/** The default font used by the application. */
	public static final Font APPLICATION_FONT = 
	    new Font(Display.getCurrent(), "Arial Unicode MS", 8, SWT.NORMAL); //$NON-NLS-1$
	
	/**
	 * This font has the same face, size and style as APPLICATION_FONT but is a separate Font
	 * object.
	 */
	public static final Font APPLICATION_PASSWORD_FONT = 
	    new Font(Display.getCurrent(), "Arial Unicode MS", 8, SWT.NORMAL); //$NON-NLS-1$
	
	/** The font used to display variables. */
	public static final Font APPLICATION_VARIABLE_FONT = 
	    new Font(Display.getCurrent(), "Arial Unicode MS", 8, SWT.NORMAL); //$NON-NLS-1$
  
	/** 
	 * The resource identifier for the Add Branch button in the Branch task editor.
	 */
	public static final String BRANCH_TASK_EDITOR_ADD_BRANCH_BUTTON = "branchTaskEditor.button.addBranch";
	
    /** The resource identifier for the Add Branch button.*/
    public static final String BRANCH_ADD_BRANCH_BUTTON = "image.branch.add";
	
    /** The resource identifier for the Return from Branch button.*/
    public static final String BRANCH_RETURN_FROM_BRANCH_BUTTON = "image.branch.return";
    
    /** 
     * An additonal amount of horizontal space interjected between each
     * branch for the purpose of reducing the confusion when arrows are
     * connected to each branch.
     */
    public static final int BRANCHING_BRANCH_HORIZONTAL_SPACING = 0; 
    
    /**
     * The height, in pixels, of the vertical line that is placed between
     * branches in order to allow connecting arrows to be displayed for each
     * branch.
     */
    public static final int BRANCHING_CONNECTOR_HEIGHT = 25;
    
    /**
     * The width, in pixels, of the horizontal line that runs across the top of branched tasks.
     */
    public static final int BRANCHING_HORIZONTAL_LINE_THICKNESS = 10;
    
    /**
     * The depth to which branches can be nested.
     */
    public static final int BRANCHING_LEVEL_LIMIT = 3;
    
    /**
     * The maximum number of branches that can be added to a single branching task.
     */
    public static final int BRANCHING_MAX_NO_BRANCHES = 10;
    
    /**
     * The width, in pixels, of the vertical line that is placed between
     * branches in order to allow connecting arrows to be displayed for each
     * branch.
     */
    public static final int BRANCHING_VERTICAL_LINE_THICKNESS = 5;
    
    /**
     * Labels for buttons that show a box with only an OK button
     * and no confirmation question.
     */
    public static final String[] BUTTON_OK_LABEL = { Messages.getString("button.label.ok") };
    
    /**
     * The position of the cancel button
     */
    public static final int BUTTONS_CANCEL_BUTTON = 2;
    
    /**
     * The position of the no button
     */
    public static final int BUTTONS_NO_BUTTON = 1;
    
    /**
     * The position of the yes button
     */
    public static final int BUTTONS_YES_BUTTON = 0;
    
    /**
     * Labels for buttons that show confirmation questions,
     * in the order that they should be displayed from left
     * to right: { Yes, No, Cancel }.
     */
    public static final String[] BUTTONS_YES_NO_AND_CANCEL_LABELS = 
        new String[] { Messages.getString("button.label.yes"),
                       Messages.getString("button.label.no"),
                       Messages.getString("button.label.cancel") };
    
    
    
    
    
	/** The height of the Choices dialog box. */
	public static final int CHOICES_DIALOG_HEIGHT = 525;
	
	/** The width of the Choices dialog box. */
	public static final int CHOICES_DIALOG_WIDTH = 475;
	
	/** The width of the page break dialog box. */
	public static final int PAGEBREAK_DIALOG_WIDTH = 400;
	
	/** The height of the page break dialog box. */
	public static final int PAGEBREAK_DIALOG_HEIGHT = 400;
	
	/** The background color used by the workflow design panes. */
	public static final Color COLOR_BRANCH_ACTIVE = new Color(null, 242, 242, 242); 
	
	/** The outline color used for a branch of the workflow design pane when set to active. */
	public static Color COLOR_BRANCH_ACTIVE_OUTLINE = new Color(null, 56, 176, 222);
	
	/** The outline color used for a branch of the workflow design pane when set to inactive. */
	public static final Color COLOR_BRANCH_INACTIVE_OUTLINE = new Color(null, 50, 153, 204);

	/** The foreground color of active condition text shown on the branch map pane. */
	public static final Color COLOR_BRANCH_MAP_CONDITION_TEXT_ACTIVE = new Color(null, 0, 127, 255);
	
	/** The foreground color of inactive condition text shown on the branch map pane. */
	public static final Color COLOR_BRANCH_MAP_CONDITION_TEXT_INACTIVE = new Color(null, 35, 35, 35);
	
	/** The background color used for the name of the source task on the branch map. */	
	public static final Color COLOR_BRANCH_MAP_SOURCE_TASK_LABEL_BACKGROUND = new Color(null, 30, 144, 255);
	
	/** The foreground color used for the name of the source task on the branch map. */
	public static final Color COLOR_BRANCH_MAP_SOURCE_TASK_LABEL_FOREGROUND = new Color(null, 255, 255, 255);
	
	/** The background color used for components panes. */
	public static final Color COLOR_COMPONENT_AREA = new Color(null, 242, 242, 242);

	
	/** The background color used by the workflow design pane. */
	public static final Color COLOR_DESIGN_PANE_DROP_AREA = new Color(null, 242, 242, 242);
	
	/**
	 * The map key for the active design area.
	 */
	public static final String KEY_ACTIVE_DESIGN_AREA = "activeDesignArea";

	
	
	
	/**
	 * The background color used in an expand bar.
	 */
	public static final Color COLOR_LIBRARY_EXPAND_BAR = new Color(null, 144, 144, 144);
	
	/** The background color used on the main window. */
	public static final Color COLOR_MAIN_WINDOW = new Color(null, 144, 144, 144);
	
	/** The background color used in property sheets to indicate the currently selected property node. */
	public static final Color COLOR_PROPERTY_SELECTED = new Color(null, 210, 210, 210);
	
	/** The background color used by property sheets. */
	public static final Color COLOR_PROPERTY_SHEET_BACKGROUND = new Color(null, 242, 242, 242); 
	
	/** The background color used by group nodes in a property sheet. */
	public static final Color COLOR_PROPERTY_SHEET_GROUP = new Color(null, 144, 144, 144);       
	
	/**
	 * The color of text that reports a good status.
	 */
	public static final Color COLOR_STATUS_GOOD_TEXT = new Color(null, 35, 35, 35);
	
	/** The background color used by the task control area. */
	public static final Color COLOR_TASK_CONTROL_BACKGROUND = new Color(null, 242, 242, 242);
	
	/** The color used to display text throughout the GUI. */
	public static final Color COLOR_TEXT = new Color(null, 35, 35, 35);
	
	/** The background color used to display tooltips. */
	public static final Color COLOR_TOOLTIP_BACKGROUND =  new Color(null, 255, 255, 224); 
	
	/** The background color used by the title shown in error tooltips. */
	public static final Color COLOR_TOOLTIP_ERROR_TITLE_BACKGROUND = COLOR_TOOLTIP_BACKGROUND; 
	
	/**
	 * These are plain RGB values rather than Color objects, so they hold no native resource until
	 * one is created from them.
	 */
	public static final RGB COLOR_VARIABLE_BACKGROUND = new RGB(255, 255, 255);
	public static final RGB COLOR_VARIABLE_FOREGROUND = new RGB(0, 61, 245);

	/** The background color used by the Workflow Properties folder. */
	public static final Color COLOR_WORKFLOW_PROPERTIES_FOLDER = new Color(null, 242, 242, 242); 
	
	/** The path to the component templates directory. */
	public static final String COMPONENT_TEMPLATES = "Templates";
	
	/**
	 * The same value as APPLICATION_BUTTON_WIDTH.
	 */
	public static final int DEFAULT_BUTTON_WIDTH = 65;   

	
	/** The regular expression that indicates what characters are allowed to be
	 * used in destination names. */
	public static final String DESTINATION_NAME_ALLOWED_CHARS = 
	     "["
	     + "\\p{Upper}"
	     + "\\p{Lower}"
	     + "\\p{Digit}"
	     + " "
	     + '\b'
	     + "\\x7f"
	     + "]";
	
	/** The maximum number of characters allowed in the name of a destination. */
	public static final int DESTINATION_NAME_TEXT_LIMIT = 24;

	/**
	 * The name of a button that is displayed at the bottom of any form
	 * being edited in a task editor.
	 */
	public static final String FORM_TASK_EDITOR_RETURN_BUTTON = "formTaskEditor.button.return";
	
    /** The back image and button key. */
    public static final String HELP_BACK_KEY = "help.help.back";   

    /** The forward image and button key. */
    public static final String HELP_FORWARD_KEY = "help.help.forward";   

    /** The hide image and button key. */
    public static final String HELP_HIDE_KEY = "help.help.hide";   

    /** The print image and button key. */
    public static final String HELP_PRINT_KEY = "help.help.print";   

    /** The height of the help toolbar. */
    public static final int HELP_TOOLBAR_HEIGHT = 30;
    
    /** The resource identifier for the "Branch" icon.*/
    public static final String IMAGE_START_BRANCH = "image.branch.start";

    /** The resource identifier for the "Workflow" icon.*/
    public static final String IMAGE_START_WORKFLOW = "image.workflow.start";

    /** The categories shown in the library pane. */
    public static final String LIBRARY_PANE_CATEGORIES = "prompts,scanActions,indexFiles,confirmations";

    /** The character displayed in place of line-breaks. */
    public static final String NEW_LINE_REPLACEMENT = "\u00b6";
    
    /**
     * A direction constant that is paired with SOUTH (1).
     */
    public static final int NORTH = 0;
    
    /**
     * Sheet layout percentages
     */
    public static final double PANEL_DESIGN_PCT_WIDTH = 0.4;
    
    /**
     * The palette width together with the design width (0.3 + 0.4) leaves 0.3 for the properties
     * panel.
     */
    public static final double PANEL_PALETTE_PCT_WIDTH = 0.3;
    
    /**
     * Derived so that the three panel shares always add up to 1; changing either of the other two
     * shares shrinks or grows this one.
     */
    public static final double PANEL_PROPERTIES_PCT_WIDTH = 1 - (PANEL_PALETTE_PCT_WIDTH + PANEL_DESIGN_PCT_WIDTH);
    
    /**
     * The height of the passphrase dialog, which is paired with PASSPHRASE_DIALOG_WIDTH.
     */
    public static final int PASSPHRASE_DIALOG_HEIGHT = 120;

    /**
     * The width of the passphrase dialog.
     */
    public static final int PASSPHRASE_DIALOG_WIDTH = 300;
    
    /**
     * The option value for a password variable when no variable is chosen.
     */
    public static final String PASSWORDVARIABLE_OPTION_NONE = "None";
    
    /** The key used to define the property used to determine the application product name. */
    public static final String PRODUCT_NAME = "product.name";
    
    /**
     * Size limit of the Property Sheets
     */
    public static final int PROPERTYSHEET_CACHE_SIZE_LIMIT = 10;
    /**
     * The row height of a property sheet.
     */
    public static final int PROPERTYSHEET_ROW_HEIGHT = 31;
    
    /**
     * The minimum size of the Execute Simulation window when details are
     * NOT displayed
     */
     public static final int SIM_WINDOW_MIN_HEIGHT_NO_DETAILS = 450;
     /**
      * This minimum height is the same whether or not details are shown; only the minimum width
      * changes (500 versus 850).
      */
     public static final int SIM_WINDOW_MIN_HEIGHT_WITH_DETAILS = 450;
     public static final int SIM_WINDOW_MIN_WIDTH_NO_DETAILS = 500;
     
     /**
      * The minimum size of the Execute Simulation window when details ARE
      * displayed
      */
     public static final int SIM_WINDOW_MIN_WIDTH_WITH_DETAILS = 850;
    /**
     * A direction constant that is paired with NORTH (0).
     */
    public static final int SOUTH = 1;
    /**
     * Subtask identifiers for the email, fax, FTP and SMB destinations.
     */
    public static final String SUBTASKID_EMAIL = "emailSubtask";
    public static final String SUBTASKID_FAX = "faxSubtask";
    public static final String SUBTASKID_FTP = "ftpSubtask";
    
    public static final String SUBTASKID_SMB = "smbSubtask";
    /**
     * The name of a button that is displayed in the lower right corner
     * of a task editor's title bar.
     */
    public static final String TASK_EDITOR_RETURN_BUTTON_IN_TITLE_BAR = "taskEditor.button.return";
	
    /**
     * The name of a button that is displayed in the control area of a task
     * (the box area the shows the task icon and info/simulate/execute buttons).
     */
    public static final String TASK_EDITOR_RETURN_BUTTON_ON_TASK = "taskEditor.button.taskcontrol.return";
	
    /** The maximum number of images to display in the control area of a task. */
    public static final int TASKCONTROL_IMAGE_SLOTS = 8;
    
    /** The maximum number of characters that can be added to the label on a task. */
    public static final int TASKCONTROL_LABELEDITOR_TEXT_LIMIT = 128;
	
    /**
     * The maximum number of lines to display in the summary
     * of the task control area on a task.
     */
    public static final int TASKCONTROL_SUMMARY_LINES = 4;

    /** The style used when building toString() output. */
    public static final StandardToStringStyle TO_STRING_STYLE = new StandardToStringStyle() {
        {
            // An instance initializer on an anonymous subclass configures the shared style when
            // the class loads. Output shows the short class name and omits the identity hash.
            setUseShortClassName(true);
            setUseIdentityHashCode(false);

        }
    };

    /** The id of the collapse all toolbar button. */
    public static final int TOOLBAR_ID_COLLAPSE_ALL = 1;

    /** The id of the destination create toolbar button. */
    public static final int TOOLBAR_ID_DESTINATION_CREATE = 3;
    
    /** The id of the destination delete toolbar button. */
    public static final int TOOLBAR_ID_DESTINATION_DELETE = 4;
    /** The id of the expand all toolbar button. */
    public static final int TOOLBAR_ID_EXPAND_ALL = 0;
    
    /** The id of the insert variable toolbar button. */
    public static final int TOOLBAR_ID_INSERT_VARIABLE = 6;
    
	/**
	 * The id of the printer default toolbar button. Toolbar ids 0 through 7 are each used once.
	 */
	public static final int TOOLBAR_ID_PRINTER_DEFAULT = 7;

    /** The id of the toolbar separator. */
    public static final int TOOLBAR_ID_SEPARATOR = 2;
    
    /** The id of the toolbar 2nd separator toolbar. */
    public static final int TOOLBAR_ID_SEPARATOR_2 = 5;


    /** The resource used for the deploy to device button image. */
    public static final String TOOLBAR_IMAGE_DEPLOY_TO_DEVICE = "toolbar.deploy.to.device";

    /** The resource used for the deploy to file button image. */
    public static final String TOOLBAR_IMAGE_DEPLOY_TO_FILE = "toolbar.deploy.to.file";

    /** The resource used for the new button image. */
    public static final String TOOLBAR_IMAGE_NEW = "toolbar.new";
    /** The resource used for the open button image. */
    public static final String TOOLBAR_IMAGE_OPEN = "toolbar.open";
    /** The resource used for the save button image. */
    public static final String TOOLBAR_IMAGE_SAVE = "toolbar.save";
    /** The resource used for the save as button image. */
    public static final String TOOLBAR_IMAGE_SAVE_AS = "toolbar.save.as";

    /** The resource used for the save with password button image. */
    public static final String TOOLBAR_IMAGE_SAVE_AS_WITH_PASSWORD = "toolbar.save.with.password";
    
    /** The resource used for the simulate button image. */
    public static final String TOOLBAR_IMAGE_SIMULATE = "toolbar.simulate";
    
    /** The resource used for the validate button image. */
    public static final String TOOLBAR_IMAGE_VALIDATE = "toolbar.validate";
    
    /** The id of the collapse all toolbar button. */
    public static final String TOOLBAR_RESOURCE_ID_COLLAPSE_ALL = "toolbar.collapseAll";
    
    /** The id of insert destination toolbar button. */
    public static final String TOOLBAR_RESOURCE_ID_DESTINATION_CREATE = "toolbar.createDestination";
    /** The id of delete destination toolbar button. */
    public static final String TOOLBAR_RESOURCE_ID_DESTINATION_DELETE = "toolbar.deleteDestination";
    /** The id of the expand all toolbar button. */
    public static final String TOOLBAR_RESOURCE_ID_EXPAND_ALL = "toolbar.expandAll";
    
    /** The id of the insert variable toolbar button. */
    public static final String TOOLBAR_RESOURCE_ID_INSERT_VARIABLE = "toolbar.insertVariable";
    
    /** The id of the printer default setting button. */
    public static final String TOOLBAR_RESOURCE_ID_PRINTER_DEFAULT = "toolbar.usePrinterSetting";

    /**
     * Extra spacing, in pixels, between lines of a tooltip.
     */
    public static final int TOOLTIP_LINE_SPACING = 3;
    
    /**
     * This value is not final, so any code can reassign it at run time.
     */
    public static String USE_PRINTER_SETTING = "usePrinterSetting";

    /**
     * The WFB_STYLE_* values are single bits (1, 2, 4, 8, 16) so they can be OR-ed together and
     * tested with a mask.
     */
    public static final int WFB_STYLE_DISPLAY_DESCRIPTION = 1 << 3;

    /**
     * Indicates that the Label should display "WFB-style display state" information.
     */
    public static final int WFB_STYLE_DISPLAY_STATE = 1 << 1;
    
    /**
     * Indicates that drag is disabled.
     */
     public static final int WFB_STYLE_DRAG_DISABLED = 1 << 4;
    
    /**
     * The bit that LabelEditor.isEditable tests before it lets a double-click open the editor.
     */
    public static final int WFB_STYLE_EDITABLE = 1 << 2;

    /** Decimal equivalent of 0000b */

    public static final int WFB_STYLE_NONE = 0;

/**
     * Indicates that the Label should display its "summary" information.
     */
    public static final int WFB_STYLE_SUMMARY = 1;
    
    /**
     * The height, in pixels, of a workflow screen image.
     */
    public static final int WORKFLOW_SCREEN_IMAGE_HEIGHT = 75;
  
    /**
     * The width, in pixels, of a workflow screen image.
     */
    public static final int WORKFLOW_SCREEN_IMAGE_WIDTH = 120;
    
   
    /**
     * A utility class - private constructor
     */
    private GuiConstants()
    {
    	// Throwing here also stops reflective construction, not just direct calls.
    	throw new AssertionFailedException("This class should not be instantiated.");
    }

}
