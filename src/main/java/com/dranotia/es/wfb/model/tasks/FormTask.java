package com.dranotia.es.wfb.model.tasks;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.TaskValidationError;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.util.Collection;
import java.util.Set;

public class FormTask extends CoreTask 
{

	/** Guide logger */
	private WBLogger _logger = WBLogger.getInstance(FormTask.class);
	
	@Override
	public Task.TaskClassification getTaskClassification() 
	{
		return Task.TaskClassification.FORM;
	}
	
	@Override
    public Collection<ValidationError> validate()
    {
        // The base validation fills _validationErrors; the empty-form error is added on top of it.
        super.validate();
        
        TaskNode node = getTaskNode();
        if (node != null)
        {
            // A form whose embedded path is missing, or has no node after its head, counts as
            // empty.
            if (node.getEmbeddedPath() == null || node.getEmbeddedPath().getNextNode() == null)
            {
                _validationErrors.add(new TaskValidationError(this, TaskValidationError.TYPE.EMPTY_FORM));
            }
            
        }
        
        return getValidationErrors();
    }

	/**
	 * The rule is decided by the dragged task: it has to list this form's task type among its
	 * supported wrappers.
	 */
	@Override
	public boolean canContain(Task task)
	{
	    // Determine whether the this Form container task can contain the specified taskBeingDragged task.
	    //
	    // Get the current Platform, and the Factory instance
	    Platform platform = ModelFacade.getInstance().getWorkflow().getPlatform();
	    TaskFactory factory = TaskFactory.getInstance();
	 
	    // Use the Task Factory to get a prototypical Task for the taskBeingDragged
	    Task taskBeingDragged = factory.getDescription(platform, task.getTaskType());
	    
	    // Get the supported wrapper names for the taskBeingDragged.
	    Set<String> supportedWrapperTaskNames = taskBeingDragged.getSupportedWrapperTaskNames();
	    
	    // The taskBeingDragged can be dropped on this task (the Form) if it
	    // declares that this Form task type is a supported wrapper.
	    boolean canContain = false;
	    canContain = supportedWrapperTaskNames.contains(this.getTaskType());
	    
        _logger.debug(this.getUserLabel() + (canContain ? " can " : " can't ") + "support " + task.getTaskType(), Trail.TASKS);

	    return canContain;
	    
	}
}
