package com.dranotia.es.wfb.gui.policies;

import com.dranotia.es.wfb.model.navigation.paths.Path;

/**
 * <tt>NoRestrictionsPolicy</tt> provides a <strong>null object</strong> representing an absence
 * of policies applied to task insertions. 
 * <p>Although other policy handlers often provide a valid reason for denied task insertions, 
 * in this implementation, all tasks are approved for insertion and no reasons are subsequently 
 * required to be fetched.</p>
 * 
 * @see BranchTaskPolicy
 */
public class NoRestrictionsPolicy implements TaskPolicy 
{
  /**
   * <tt>NoRestrictionsPolicy</tt> always approves any attempted insertion of a task
   * into a workflow. 
   */
  public boolean isTaskApprovedForInsertion(String taskType, Path path) 
  {
    // Both arguments are ignored, null included.
    return true;
  }

  /**
   * <tt>NoRestrictionsPolicy</tt> returns a canned response indicating no policy violations. 
   */
  public String getReasonForDenial() 
  {
    // Unlike the other policies, this returns non-empty text even though nothing is denied. An
    // empty reason therefore cannot be used to detect approval.
    return "Everything's fine; there are no policy violations.";
  }
}
