/*
 * Decides which prerequisite warnings to hand out, using one shared instance created on first use.
 * It remembers every warning already returned, together with integer counts in one map.
 * getWarnings records new warnings and sets their scope's count to 1. updateTaskCount raises or
 * lowers a count as tasks are created or deleted, and an already-seen warning is returned again
 * only when its scope's count reaches 0. reset forgets everything.
 */
package com.dranotia.es.wfb.gui.warnings;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.WorkflowEvent;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class WarningManager
{
   private static WarningManager _instance;
   public static WarningManager getInstance() 
   {
      if (_instance == null) 
      {
         _instance = new WarningManager();
      }
      
      return _instance;
   }
   
   private WBLogger _logger = WBLogger.getInstance(WarningManager.class);

   /**
    * getWarnings keys this map by scope id and updateTaskCount keys it by task type. The two
    * affect each other only when a scope id equals a task type. Values can be null or negative.
    */
   private HashMap<String, Integer> _numberOfPrerequisitesByScope;
   
   /**
    * Every warning handed out at least once, with duplicates collapsed by
    * PrerequisiteWarning.equals.
    */
   private HashSet<PrerequisiteWarning> _warnings;
   
   public WarningManager() 
   {
      initialize();
   }
   
   /**
    * Treats a missing or null count as 0.
    */
   private int getPreviousCount(String taskType) 
   {
      Integer taskCount = _numberOfPrerequisitesByScope.get(taskType);
      
      int previousCount = 0;
      if (taskCount != null) 
      {
         previousCount = taskCount.intValue();
      }
      
      return previousCount;
   }
   
   public Collection<PrerequisiteWarning> getWarnings(PrerequisiteSupplier prerequisiteSupplier) 
   {
      Vector<PrerequisiteWarning> warningsToShow = new Vector<PrerequisiteWarning>();
      Collection<Prerequisite> prereqs = prerequisiteSupplier.getPrerequisites();

      for (Prerequisite prerequisite : prereqs)
      {
         PrerequisiteWarning prerequisiteWarning = new PrerequisiteWarning(prerequisite, 
                                                                   prerequisiteSupplier.getWarningScopeId());
         
         // A first-seen warning is recorded and returned, and its scope's count becomes 1 whatever
         // it held before.
         if (_warnings.contains(prerequisiteWarning) == false) 
         {
            // we should add it to our list and go ahead and 
            // show it to the user
            _warnings.add(prerequisiteWarning);
            _numberOfPrerequisitesByScope.put(prerequisiteSupplier.getWarningScopeId(),
                            new Integer(1));
            
            warningsToShow.add(prerequisiteWarning);
         }
         else
         {
            // since the warning exists we need to check the count so 
            // we know if we should show it to the user
            Integer count = _numberOfPrerequisitesByScope.get(prerequisiteSupplier.getWarningScopeId());
            // A seen warning comes back only when the count is exactly 0, e.g. 1 after first
            // sight, then one TASK_DELETED for the same key. Null or negative counts keep it
            // hidden.
            if (count != null && count.intValue() == 0)
            {
               // well the warning exists, but the count is 0, which 
               // means enough tasks have been deleted that they should
               // see the message again.
               warningsToShow.add(prerequisiteWarning);
            }
         }
      }
      
      return warningsToShow;
   }
   
   private void initialize() 
   {
      _warnings = new HashSet<PrerequisiteWarning>();
      _numberOfPrerequisitesByScope = new HashMap<String, Integer>();
   }
   
   /**
    * Resets the warnings.
    */
   public void reset() 
   {
      // Replaces both collections, so every warning is shown again on its next request.
      initialize();
   }
   
   public void updateTaskCount(String taskType, WorkflowEvent.Type eventType)
   {
      Integer updatedCount = null;
      int previousCount = 0;
      switch (eventType)
      {
         case TASK_CREATED:
            // Example: two TASK_CREATED events for type X store 1, then 2.
            if (_numberOfPrerequisitesByScope.containsKey(taskType))
            {
               previousCount = getPreviousCount(taskType);
               updatedCount = new Integer(previousCount + 1);
            }
            else
            {
               updatedCount = new Integer(1);
            }
            break;
         case TASK_DELETED:
            previousCount = getPreviousCount(taskType);
            // With no entry yet, a deletion stores -1.
            updatedCount = new Integer(previousCount - 1);
            break;
         default:
            break;
      }
      
      _logger.debug("updateTaskCount(): type: " + taskType + " Updated count: " + updatedCount, Trail.WARNINGS);
      // Event types other than create and delete store null for the key.
      _numberOfPrerequisitesByScope.put(taskType, updatedCount);
   }
}
