package com.dranotia.es.wfb.model.tasks;

import com.dranotia.es.wfb.model.Platform;

/**
 * MobileSystemTask is the system task for mobile devices; it provides no variables.
 *
 */
public class MobileSystemTask extends SystemTask 
{

    /**
     * Intentionally empty, so no system variables are available on mobile.
     */
    @Override
    protected void addVariables() 
    {		             
		
    }

	@Override
	protected Platform getMetaSupportedPlatform() 
	{
		return Platform.MOBILE;
	}
}
