/*
 * Maps a workflow task node to a simulation object in two steps. First getInt turns the task's
 * type string into an integer code; then getSimulation switches on that code to build the matching
 * simulation class. Every simulation is built with the task node and the one Splitter held in a
 * static field. One of the initialize methods, or setSplitter, must therefore run before
 * getSimulation, or the constructors receive null. An unrecognised type string becomes code 0,
 * which no case matches, so a warning is logged and null is returned.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.simulator.simulations.BranchSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.CopySimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.EmailConfirmationSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.IndexFileToFTPSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.IndexFileToNetworkSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.IntegerPromptSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.LDAPLookupSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.MessagePromptSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.MultiSelectionPromptSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.PrintConfirmationSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.PrintFromNetworkSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToCloudShareSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToEmailSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToFTPSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToFaxSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToFileNShareSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToGoogleDocsSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToLddSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToLdicSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToMultiSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToPerceptiveContentSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToReadsoftSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToRemotePrinterSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToSecureEmailSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToShareSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.ScanToSmbFaxSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.StringPromptSimulation;
import com.dranotia.es.wfb.gui.simulator.simulations.VariableBoardSimulation;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import org.eclipse.compare.Splitter;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a SimulationFactory used to determine the type of simulation requested.
 */
public class SimulationFactory
{

    /**
     * Logging facility
     */
    private static WBLogger _logger = WBLogger.getInstance(SimulationFactory.class);
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    private static final int INDEX_FILE_TO_FTP_TASK = 1;
    /**
     * The codes run from 1 to 29 with no gaps. No constant uses 0, so 0 is free to mean
     * "unsupported" in getInt. The codes never leave this class: they only link the branches of
     * getInt to the cases of getSimulation.
     */
    private static final int INDEX_FILE_TO_NETWORK_TASK = 2;
    private static final int INTEGER_PROMPT_TASK = 3;
    private static final int MESSAGE_PROMPT_TASK = 4;
    private static final int SCAN_TO_EMAIL_TASK = 5;
    private static final int SCAN_TO_FTP_TASK = 6;
    private static final int SCAN_TO_SHARE_TASK = 7;
    private static final int SELECT_PROMPT_TASK = 8;
    private static final int STRING_PROMPT_TASK = 9;
    private static final int COPY_TASK = 10;
    private static final int SCAN_TO_FAX_TASK = 11;
    private static final int PRINT_CONFIRMATION_TASK = 12;
    private static final int EMAIL_CONFIRMATION_TASK = 13;
    private static final int SCAN_TO_MULTI_TASK = 14;
    private static final int BRANCH_TASK = 15;
    private static final int SCAN_TO_SECURE_EMAIL_TASK = 16;
    /**
     * This code has its own value, but getSimulation builds the same EmailConfirmationSimulation
     * for it as for EMAIL_CONFIRMATION_TASK.
     */
    private static final int SECURE_EMAIL_CONFIRMATION_TASK = 17;
    private static final int SCAN_TO_GOOGLE_DOCS_TASK = 18;
    private static final int SCAN_TO_LDD_TASK = 19;
    private static final int SCAN_TO_LDIC_TASK = 20;
    private static final int PRINT_FROM_NETWORK_TASK = 21;
    private static final int SCAN_TO_PERCEPTIVECONTENT_TASK = 22;
    private static final int SCAN_TO_REMOTE_PRINTER_TASK = 23;
    private static final int SCAN_TO_FILENSHARE_TASK = 24;
    private static final int LDAP_LOOKUP_TASK = 25;
    private static final int SCAN_TO_CLOUDSHARE_TASK = 26;
    private static final int SCAN_TO_SMBFAX_TASK = 27;
    private static final int SCAN_TO_READSOFT_TASK = 28;
    /**
     * Supporting a new task type takes three edits: a new code here, a branch in getInt that
     * returns it, and a case in getSimulation that builds the simulation. Missing any one of them
     * leaves getSimulation returning null for that type.
     */
    private static final int VARIABLE_BOARD_TASK = 29;

    //---------------------------------------------------------------------
    // Member Variables
    //---------------------------------------------------------------------

    private static Splitter _splitter;

    /**
     * Constructor for a SimulationFactory
     * 
     */
    private SimulationFactory()
    {
        // All members are static, so no instance is ever needed. Throwing here makes even a
        // reflective call to this constructor fail.
        throw new AssertionFailedException("This class should not be instantiated.");
    }

    /**
     * Creates a new Splitter as a child of the given shell and makes it the shared parent for
     * every simulation built afterwards. Calling this again replaces the previously stored
     * splitter, but simulations already built keep the one they were given.
     */
    public static void initialize(Shell aShell)
    {
        // The style flags are OR-ed together: the panes are laid out horizontally, and SMOOTH is
        // requested for the sash drag.
        Splitter splitter = new Splitter(aShell, SWT.HORIZONTAL | SWT.SMOOTH);
        // FillLayout makes the splitter's children fill its area.
        splitter.setLayout(new FillLayout());
        setSplitter(splitter);
    }

    /**
     * Use this overload when the caller has already created and laid out a splitter; it is stored
     * as is, with no layout applied.
     */
    public static void initialize(Splitter aSplitter)
    {
        setSplitter(aSplitter);
    }

    /**
     * Builds a new simulation on every call, parented to the splitter stored at that moment. The
     * node must be non-null and have a task, otherwise getTask() throws a NullPointerException. A
     * null task type also throws, at the first equals call in getInt. Callers must handle a null
     * result, which comes back for any type string getInt does not recognise.
     */
    public static Simulation getSimulation(TaskNode taskNode)
    {
        // The switch has no default, so an unmatched code (0 included) leaves this null, and null
        // is what gets returned.
        Simulation simulation = null;
        String taskType = taskNode.getTask().getTaskType();
        // Example: a task type of "IntPrompt" gives code 3 from getInt, which selects
        // IntegerPromptSimulation below.
        switch (getInt(taskType))
        {
            case (INDEX_FILE_TO_FTP_TASK):
            {
                simulation = new IndexFileToFTPSimulation(taskNode, getSplitter());
                break;
            }
            case (INDEX_FILE_TO_NETWORK_TASK):
            {
                simulation = new IndexFileToNetworkSimulation(taskNode, getSplitter());
                break;
            }
            case (INTEGER_PROMPT_TASK):
            {
                simulation = new IntegerPromptSimulation(taskNode, getSplitter());
                break;
            }
            case (MESSAGE_PROMPT_TASK):
            {
                simulation = new MessagePromptSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_EMAIL_TASK):
            {
                simulation = new ScanToEmailSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_FTP_TASK):
            {
                simulation = new ScanToFTPSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_SHARE_TASK):
            {
                simulation = new ScanToShareSimulation(taskNode, getSplitter());
                break;
            }
            case (SELECT_PROMPT_TASK):
            {
                simulation = new MultiSelectionPromptSimulation(taskNode, getSplitter());
                break;
            }
            case (STRING_PROMPT_TASK):
            {
                simulation = new StringPromptSimulation(taskNode, getSplitter());
                break;
            }
            case (COPY_TASK):
            {
                simulation = new CopySimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_FAX_TASK):
            {
                simulation = new ScanToFaxSimulation(taskNode, getSplitter());
                break;
            }
            case (PRINT_CONFIRMATION_TASK):
            {
                simulation = new PrintConfirmationSimulation(taskNode, getSplitter());
                break;
            }
            // Two codes fall through to one case. "SimpleTextEmail" (13) and "FileToSecureEmail"
            // (17) both produce an EmailConfirmationSimulation.
            case (EMAIL_CONFIRMATION_TASK):
            case (SECURE_EMAIL_CONFIRMATION_TASK):
            {
                simulation = new EmailConfirmationSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_MULTI_TASK):
            {
                simulation = new ScanToMultiSimulation(taskNode, getSplitter());
                break;
            }
            case (BRANCH_TASK):
            {
                simulation = new BranchSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_SECURE_EMAIL_TASK):
            {
                simulation = new ScanToSecureEmailSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_GOOGLE_DOCS_TASK):
            {
                simulation = new ScanToGoogleDocsSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_LDD_TASK):
            {
                simulation = new ScanToLddSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_LDIC_TASK):
            {
                simulation = new ScanToLdicSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_PERCEPTIVECONTENT_TASK):
            {
                simulation = new ScanToPerceptiveContentSimulation(taskNode, getSplitter());
                break;
            }
            case (PRINT_FROM_NETWORK_TASK):
            {
                simulation = new PrintFromNetworkSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_REMOTE_PRINTER_TASK):
            {
                simulation = new ScanToRemotePrinterSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_FILENSHARE_TASK):
            {
                simulation = new ScanToFileNShareSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_SMBFAX_TASK):
            {
                simulation = new ScanToSmbFaxSimulation(taskNode, getSplitter());
                break;
            }
            case (LDAP_LOOKUP_TASK):
            {
                simulation = new LDAPLookupSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_CLOUDSHARE_TASK):
            {
                simulation = new ScanToCloudShareSimulation(taskNode, getSplitter());
                break;
            }
            case (SCAN_TO_READSOFT_TASK):
            {
                simulation = new ScanToReadsoftSimulation(taskNode, getSplitter());
                break;
            }
            case (VARIABLE_BOARD_TASK):
            {
                simulation = new VariableBoardSimulation(taskNode, getSplitter());
                break;
            }
        }
        // Returns whatever the matched case built, or null when no case matched.
        return simulation;

    }

    /**
     * Walks an if-else chain of exact, case-sensitive equals checks, and the first match wins. For
     * example, "scantoemail" matches nothing and gets 0, while "ScanToEmail" gets 5. Three of the
     * keys come from WorkflowConstants rather than string literals. The code is a local int and
     * the method changes no state; it only logs for unknown types.
     */
    private static int getInt(String taskType)
    {
        // Stays 0 unless a branch matches; getSimulation treats 0 as "no simulation".
        int simulation = 0;
        // Names the chain compares against do not all match the constant names. For instance,
        // "SimpleTextEmail" maps to the email confirmation code, and "ScanToSmb" maps to the share
        // code further down.
        if (taskType.equals("SimpleTextEmail"))
        {
            simulation = EMAIL_CONFIRMATION_TASK;
        }
        else if (taskType.equals("TextFileToFtp"))
        {
            simulation = INDEX_FILE_TO_FTP_TASK;
        }
        else if (taskType.equals("TextFileToSmb"))
        {
            simulation = INDEX_FILE_TO_NETWORK_TASK;
        }
        else if (taskType.equals("IntPrompt"))
        {
            simulation = INTEGER_PROMPT_TASK;
        }
        else if (taskType.equals("MsgPrompt"))
        {
            simulation = MESSAGE_PROMPT_TASK;
        }
        else if (taskType.equals("ScanToEmail"))
        {
            simulation = SCAN_TO_EMAIL_TASK;
        }
        else if (taskType.equals("ScanToFtp"))
        {
            simulation = SCAN_TO_FTP_TASK;
        }
        else if (taskType.equals("ScanToSmb"))
        {
            simulation = SCAN_TO_SHARE_TASK;
        }
        else if (taskType.equals("ScanToMultiSoCo"))
        {
            simulation = SCAN_TO_MULTI_TASK;
        }
        else if (taskType.equals("SelectionPrompt"))
        {
            simulation = SELECT_PROMPT_TASK;
        }
        else if (taskType.equals("StringPrompt"))
        {
            simulation = STRING_PROMPT_TASK;
        }
        else if (taskType.equals("Copy"))
        {
            simulation = COPY_TASK;
        }
        else if (taskType.equals("ScanToFax"))
        {
            simulation = SCAN_TO_FAX_TASK;
        }
        else if (taskType.equals("PrintConfirmation"))
        {
            simulation = PRINT_CONFIRMATION_TASK;
        }
        else if (taskType.equals("BranchTask"))
        {
            simulation = BRANCH_TASK;
        }
        else if (taskType.equals("ScanToSecureEmail"))
        {
            simulation = SCAN_TO_SECURE_EMAIL_TASK;
        }
        else if (taskType.equals("FileToSecureEmail"))
        {
            simulation = SECURE_EMAIL_CONFIRMATION_TASK;
        }
        else if (taskType.equals("ScanToGoogleDocs"))
        {
            simulation = SCAN_TO_GOOGLE_DOCS_TASK;
        }
        else if (taskType.equals("ScanToLdd"))
        {
            simulation = SCAN_TO_LDD_TASK;
        }
        else if (taskType.equals(WorkflowConstants.TASK_SCAN_TO_LDIC))
        {
            simulation = SCAN_TO_LDIC_TASK;
        }
        else if (taskType.equals(WorkflowConstants.TASK_SCAN_TO_PERCEPTIVECONTENT))
        {
            simulation = SCAN_TO_PERCEPTIVECONTENT_TASK;
        }
        else if (taskType.equals("ScanToFileNShare"))
        {
            simulation = SCAN_TO_FILENSHARE_TASK;            
        }
        else if (taskType.equals("ScanToReadsoft"))
        {
            simulation = SCAN_TO_READSOFT_TASK;
        }
        else if (taskType.equals("ScanToSmbFax"))
        {
            simulation = SCAN_TO_SMBFAX_TASK;            
        }
        else if (taskType.equals("ScanToCloudShare"))
        {
            simulation = SCAN_TO_CLOUDSHARE_TASK;
        }
        else if (taskType.equals(WorkflowConstants.TASK_SCAN_TO_REMOTE_PRINTER))
        {
            simulation = SCAN_TO_REMOTE_PRINTER_TASK;
        }
        else if (taskType.equals("PrintFromSmb"))
        {
            simulation = PRINT_FROM_NETWORK_TASK;
        }
        else if (taskType.equals("LDAPLookup"))
        {
            simulation = LDAP_LOOKUP_TASK;
        }
        else if (taskType.equals("VariableBoard"))
        {
            simulation = VARIABLE_BOARD_TASK;
        }
        else
        {
            // The type string is logged under the SIMULATION trail. The 0 returned makes
            // getSimulation return null without logging again.
            _logger.warn("TaskType [ " + taskType + " ] not supported.", Trail.SIMULATION);
        }
        return simulation;
    }

    /**
     * Returns the splitter most recently stored by initialize or setSplitter, or null if neither
     * has run.
     */
    public static Splitter getSplitter()
    {
        return _splitter;
    }

    /**
     * The field is static, so this affects every simulation built afterwards. Storing null makes
     * later simulations receive a null parent.
     */
    public static void setSplitter(Splitter splitter)
    {
        _splitter = splitter;
    }
}
