/*
 * Declares the system variables offered by a task tied to the MFP platform. The addVariables
 * override registers eighteen TaskVariable entries through addVariableProvided, and
 * getMetaSupportedPlatform reports Platform.MFP. Every entry is built the same way, with this task
 * as owner, the SYSTEM variable type and a false final argument, so the entries differ only in
 * name.
 */
package com.dranotia.es.wfb.model.tasks;

import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.WorkflowConstants;
import com.dranotia.es.wfb.model.variables.TaskVariable;

/**
 * System task contains the variables provided by the device environment
 */
public class MFPSystemTask extends SystemTask 
{

    /**
     * Registers the variables one after another in a fixed order. Adding a new system value means
     * adding one more call here, built the same way and given a name that differs from the rest.
     */
    @Override
    protected void addVariables() 
    {
    	
		addVariableProvided(new TaskVariable(this, "ipAddr", WorkflowConstants.VARIABLE_TYPE.SYSTEM,false));
		addVariableProvided(new TaskVariable(this, "hostname", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));				
		addVariableProvided(new TaskVariable(this, "model", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "monopages", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "colorpages", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "totalpages", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));				
		addVariableProvided(new TaskVariable(this, "serialnumber", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "assettag", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "basefirmware", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "contactname", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));				
		addVariableProvided(new TaskVariable(this, "location", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "installdate", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "userid", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		// The plain time variable is followed by four more whose names spell out date or clock
		// layouts. Each is a separate variable, so renaming one changes the exact string that any
		// reference to it must match.
		addVariableProvided(new TaskVariable(this, "time", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));				
		addVariableProvided(new TaskVariable(this, "time_yyyy_MM_DD", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "time_MM_DD_yyyy", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "time_DD_MM_yyyy", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));	
		addVariableProvided(new TaskVariable(this, "time_HH_mm_ss", WorkflowConstants.VARIABLE_TYPE.SYSTEM, false));						
			             
		
    }

	@Override
	protected Platform getMetaSupportedPlatform() 
	{
		// The platform is a constant rather than something read from the workflow, so this task
		// always reports MFP.
		return Platform.MFP;
	}
}
