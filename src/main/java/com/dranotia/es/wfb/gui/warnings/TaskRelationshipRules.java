package com.dranotia.es.wfb.gui.warnings;

import com.dranotia.es.wfb.model.Task;

/**
 * Interface for classes that can tell us if rules exist for the
 * order of tasks in the tree. 
 */
public interface TaskRelationshipRules 
{
   /**
    * Each method answers whether the given task may sit before, after or inside the implementing
    * task.
    */
   public boolean canBePrecededBy(Task task);
   public boolean canBeFollowedBy(Task task);
   public boolean canContain(Task task);
}
