/*
 * Limits how deeply branch tasks may be nested when a task is inserted. isTaskApprovedForInsertion
 * walks from the given path up to the top of the task graph, counting nodes classified as BRANCH,
 * and denies the insertion once that count reaches the limit stored for the task type. The verdict
 * is kept in _approved, so getReasonForDenial reflects only the most recent check and must be
 * called after it; before any check _approved is false and the denial message is returned. Task
 * types absent from the limit map are always approved.
 */
package com.dranotia.es.wfb.gui.policies;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalService;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.WorkflowException;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * BranchTaskPolicy is an implementation of <tt>TaskPolicy</tt> specifically created to handle 
 * constraints related to how <b>branches</b> can be added by an end-user. In particular, an
 * arbitrary limit may be placed on the number of levels to which branches can be nested via a 
 * map of <i>String/Integer</i> pairs.
 */
public class BranchTaskPolicy  implements TaskPolicy
{
  
  /**
   * Maximum nesting depth per task type; the static block registers only BranchTask with a limit
   * of 3, and only types present here are checked.
   */
  private static HashMap<String, Integer> _allowedLevels = new HashMap<String, Integer>();
  
  private static HashMap<String, Integer> _layers = new HashMap<String, Integer>();
  
  static
  {
    _allowedLevels.put("BranchTask", 3);
    initializeLayersCollection();
  }
  
  private static void initializeLayersCollection() 
  {
    for (String key : _allowedLevels.keySet()) 
    {
      _layers.put(key, 0);
    }
  }
  
  private WBLogger _logger = WBLogger.getInstance(BranchTaskPolicy.class);
  
  private int _nestedBranchTaskCount;
  
  private String _taskType;
  
  private boolean _approved;
  
  public BranchTaskPolicy(String taskType) 
  {
    _taskType = taskType;
  }
  
  private Integer getLevelLimit(String taskType)
  {
    return _allowedLevels.get(taskType);
  }
  
  private Integer getNestedBranchTaskCount(Path path) 
  {

    // Reset first because the anonymous adapter increments this instance field and the same policy
    // object is reused for every check.
    _nestedBranchTaskCount = 0;
    
    TaskGraphTraversalService traversalService = TaskGraphTraversalService.getServiceForAdapter(
        new TaskGraphTraversalAdapter() {
          @Override
        public void processTaskNode(TaskNode node) throws WorkflowException 
        {
          if (Task.TaskClassification.BRANCH == node.getTask().getTaskClassification()) 
          {
            _nestedBranchTaskCount++;
          }
        }
    });
    
    try 
    {
      traversalService.traverseGraphToTop(path, true);
    }
    catch (WorkflowException e) 
    {
      // On failure the stack trace is printed and the partial count gathered before the exception
      // is returned.
      e.printStackTrace();
    }
    
    return _nestedBranchTaskCount;
  }
  
  public String getReasonForDenial() 
  {
    String message = "";
    if (!_approved) 
    {
      String messagePattern = Messages.getString("warning.levelViolated.dialog.message");
      // The limit is looked up by the type given to the constructor, not by the type passed to the
      // last check.
      message = MessageFormat.format(messagePattern, new Object[]{ getLevelLimit(_taskType) });
    }
    return message;
  }

  /**
   * Approves a requested insertion of a task into the workflow. 
   */
  public boolean isTaskApprovedForInsertion(String taskType, Path path)
  {
    if (taskType == null)
      throw new NullPointerException("'taskType' cannot be null");
    
    _approved = true;
    
    if (_allowedLevels.containsKey(taskType)) 
    {
      Integer nestedBranchTaskCount = getNestedBranchTaskCount(path);
      Integer levelLimit = getLevelLimit(taskType);
      
      _logger.debug("limit=" + levelLimit + " current level=" + nestedBranchTaskCount, Trail.BRANCHES);
      
      // A count equal to the limit denies: with limit 3, two enclosing branches give 2 and pass,
      // while three give 3 and fail. levelLimit cannot be null here because containsKey succeeded.
      if (null != nestedBranchTaskCount && nestedBranchTaskCount >= levelLimit.intValue())
      {
        _approved = false;
      }
    }
        
    return _approved;
  }
  
  public void reset() 
  {
    initializeLayersCollection();
  }
}
