/*
 * Contract for vetoing a task insertion at a path and explaining the refusal.
 */
package com.dranotia.es.wfb.gui.policies;

import com.dranotia.es.wfb.model.navigation.paths.Path;

public interface TaskPolicy 
{
  public boolean isTaskApprovedForInsertion(String taskType, Path path);
  
  public String getReasonForDenial();
}
