/*
 * Fills in simulated values for the system variables that a task provides. populate creates one
 * SimulationEnvironment per call and walks the task's provided variables. For each one, getType
 * maps the variable id to an enum constant, and the variable's dynamic value is set from the
 * matching environment getter. Ids getType does not recognise get a null dynamic value, which
 * clears any value left from an earlier run. All variables handled in one call read from the same
 * environment instance.
 */
package com.dranotia.es.wfb.gui.simulator;

import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.variables.Variable;

import org.eclipse.core.runtime.AssertionFailedException;

/**
 * This is a utility class that contains any information needed to simulate the system variables of a workflow task.
 */
public class SystemVariables
{
    /**
     * Enum for the system variables that we are currently supporting in the simulation.
     */
    private enum SystemVariable
    {
        /**
         * Each constant is paired with one id string in getType and one getter call in populate.
         * Adding a supported variable needs all three to be updated together.
         */
        CUSTOMJOB, DATETIME_yyyy_MM_DD_time_HH_mm_ss_milli, DATETIME_yyyy_MM_DD, DATETIME_MM_DD_yyyy, DATETIME_DD_MM_yyyy, DATETIME_HH_mm_ss, HOSTNAME, IPADDRESS, MODEL, USERID, PAGES,
        MONOPAGES, COLORPAGES, TOTALPAGES, SERIALNUMBER, ASSETTAG, BASEFIRMWARE, CONTACTNAME, LOCATION, INSTALLDATE;

    }

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     * Constructor for a SystemVariables
     * 
     */
    private SystemVariables()
    {
        // Only static methods exist, so construction is refused outright.
        throw new AssertionFailedException("This class should not be instantiated.");
    }

    //---------------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------------

    public static void populate(TaskNode systemTaskNode)
    {
        // create an instance of the simulation environment
        SimulationEnvironment env = new SimulationEnvironment();

        // iterate through the list of variables provided
        for (Variable var : systemTaskNode.getTask().getVariablesProvided())
        {
            // Returns null for any id outside the list in getType. A null id throws a
            // NullPointerException inside getType.
            SystemVariable type = getType(var.getId());
            // unknown variables get no value
            if (type == null)
            {
                // Setting null here, rather than skipping the variable, makes sure an unsupported
                // variable never keeps a value from an earlier run.
                var.setDynamicValue(null);
                continue;
            }

            // switch based on the variable type
            switch (type)
            {
            case CUSTOMJOB:
                var.setDynamicValue(env.getCustomJob());
                break;
            case DATETIME_yyyy_MM_DD_time_HH_mm_ss_milli:
                // The plain id "time" maps to this full date-time-with-milliseconds value. The
                // "time_" ids below each map to one narrower format.
                var.setDynamicValue(env.getDateTime_yyyy_MM_DD_time_HH_mm_ss_milli());
                break;
            case DATETIME_yyyy_MM_DD:
                var.setDynamicValue(env.getDateTime_yyyy_MM_DD());
                break;
            case DATETIME_MM_DD_yyyy:
                var.setDynamicValue(env.getDateTime_MM_DD_yyyy());
                break;
            case DATETIME_DD_MM_yyyy:
                var.setDynamicValue(env.getDateTime_DD_MM_yyyy());
                break;
            case DATETIME_HH_mm_ss:
                var.setDynamicValue(env.getDateTime_HH_mm_ss());
                break;
            case HOSTNAME:
                var.setDynamicValue(env.getHostName());
                break;
            case IPADDRESS:
                var.setDynamicValue(env.getIpAddress());
                break;
            case MODEL:
                var.setDynamicValue(env.getModel());
                break;
            case USERID:
                var.setDynamicValue(env.getUserId());
                break;
            case PAGES:
                var.setDynamicValue(env.getPages());
                break;
            case MONOPAGES:
                var.setDynamicValue(env.getMonoPages());
                break;
            case COLORPAGES:
                var.setDynamicValue(env.getColorPages());
                break;
            case TOTALPAGES:
                var.setDynamicValue(env.getTotalPages());
                break;
            case SERIALNUMBER:
                var.setDynamicValue(env.getSerialNumber());
                break;
            case ASSETTAG:
                var.setDynamicValue(env.getAssetTag());
                break;
            case BASEFIRMWARE:
                var.setDynamicValue(env.getBaseFirmware());
                break;
            case CONTACTNAME:
                var.setDynamicValue(env.getContactName());
                break;
            case LOCATION:
                var.setDynamicValue(env.getLocation());
                break;
            case INSTALLDATE:
                var.setDynamicValue(env.getInstallDate());
                break;
            // Every current constant has its own case, so this only runs for a constant added to
            // the enum without a case here, and it clears the value.
            default:
                var.setDynamicValue(null);
                break;

            }
        }
    }

    //---------------------------------------------------------------------
    // Private Methods
    //---------------------------------------------------------------------

    private static SystemVariable getType(String variableId)
    {
        // Stays null when no branch matches, and populate takes null as "unsupported".
        SystemVariable sysvar = null;

        // The matching is exact and case-sensitive. "customJob" is the only camel-case id; every
        // other id is lowercase or uses underscores, so "CustomJob" or "HOSTNAME" would map to
        // null.
        if (variableId.equals("customJob"))
        {
            sysvar = SystemVariable.CUSTOMJOB;
        }
        else if (variableId.equals("time"))
        {
            sysvar = SystemVariable.DATETIME_yyyy_MM_DD_time_HH_mm_ss_milli;
        }
        else if (variableId.equals("time_yyyy_MM_DD"))
        {
            sysvar = SystemVariable.DATETIME_yyyy_MM_DD;
        }
        else if (variableId.equals("time_MM_DD_yyyy"))
        {
            sysvar = SystemVariable.DATETIME_MM_DD_yyyy;
        }
        else if (variableId.equals("time_DD_MM_yyyy"))
        {
            sysvar = SystemVariable.DATETIME_DD_MM_yyyy;
        }
        else if (variableId.equals("time_HH_mm_ss"))
        {
            sysvar = SystemVariable.DATETIME_HH_mm_ss;
        }
        else if (variableId.equals("hostname"))
        {
            sysvar = SystemVariable.HOSTNAME;
        }
        else if (variableId.equals("ipAddr"))
        {
            // The id is "ipAddr", not "ipaddress", even though the constant is IPADDRESS.
            sysvar = SystemVariable.IPADDRESS;
        }
        else if (variableId.equals("model"))
        {
            sysvar = SystemVariable.MODEL;
        }
        else if (variableId.equals("userid"))
        {
            sysvar = SystemVariable.USERID;
        }
        else if (variableId.equals("pages"))
        {
            sysvar = SystemVariable.PAGES;
        }
        else if (variableId.equals("monopages"))
        {
            sysvar = SystemVariable.MONOPAGES;
        }
        else if (variableId.equals("colorpages"))
        {
            sysvar = SystemVariable.COLORPAGES;
        }
        else if (variableId.equals("totalpages"))
        {
            sysvar = SystemVariable.TOTALPAGES;
        }
        else if (variableId.equals("serialnumber"))
        {
            sysvar = SystemVariable.SERIALNUMBER;
        }
        else if (variableId.equals("assettag"))
        {
            sysvar = SystemVariable.ASSETTAG;
        }
        else if (variableId.equals("basefirmware"))
        {
            sysvar = SystemVariable.BASEFIRMWARE;
        }
        else if (variableId.equals("contactname"))
        {
            sysvar = SystemVariable.CONTACTNAME;
        }
        else if (variableId.equals("location"))
        {
            sysvar = SystemVariable.LOCATION;
        }
        else if (variableId.equals("installdate"))
        {
            sysvar = SystemVariable.INSTALLDATE;
        }

        // Returns the first match from the chain, or null.
        return sysvar;
    }
}
