package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.gui.tasks.TaskControl;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.paths.Path;

/**
 * 
 * Each implementation of this interface will be able to provide operations which are required by the Design Canvas.
 */
public interface DesignAreaAdapter
{
	/**
	 * Task from which the design canvas starts drawing.
	 */
	Task getRootTask();
	
	Path getRootPath();
	
	
	/**
	 * Returns the common connector image for all TaskControls.
	 * @return String - Image name
	 */
	String getTaskConnectorImageKey();
	
    /**
     * Get Image name for insert, based on the specified task control location 
     * @param location
     * @return <code>String</code> insert image
     */
    public String getInsertImageKey(TaskControl.Location location);	
     
    
    /**
     * Performs any actions that need to be done after a task has been created
     */
    public void performActionsAfterTaskCreation(TaskControl taskControl, Task newTask);
    
    /**
     * Called once a new workflow has been set up, so the implementation can update its own state.
     */
    public void performActionsAfterNewWorkflow();
    
    public void performActionsAfterTaskDelete(Task movedTask);
    
    /**
     * Called after a dragged task has been dropped at its new place.
     */
    public void performActionsAfterDrop(Task movedTask);
    
    public void refresh();
    
    public void updateConnectors();

}
