/*
 * Denies inserting a task when the embedded task flow that encloses the target path already holds
 * a task of type Capture. For a DefaultPath whose parent node has a wrapper node, the wrapper's
 * embedded flow is scanned; for an EmbeddedPath, the parent node's own embedded flow is scanned;
 * any other path is approved. The result lives in _approved, which is reset to true at the start
 * of each check and read by getReasonForDenial, so that call must follow
 * isTaskApprovedForInsertion.
 */
package com.dranotia.es.wfb.gui.policies;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.navigation.TaskFlow;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.DefaultPath;
import com.dranotia.es.wfb.model.navigation.paths.EmbeddedPath;
import com.dranotia.es.wfb.model.navigation.paths.Path;

import java.util.Iterator;

/**
 * CaptureTaskPolicy is an implementation of <tt>TaskPolicy</tt> specifically created to 
 * validate the allowed placement of a Capture Task in a workflow typically having
 * form task(s) associated with its branch or path.
 * 
 * @see TaskPolicy
 * @see DefaultPath
 */
public class CaptureTaskPolicy implements TaskPolicy
{

  private WBLogger _logger = WBLogger.getInstance(CaptureTaskPolicy.class);

  private boolean _approved;

  protected TaskFlow _embeddedTaskFlow;

  protected boolean _insideFormTask;
  
  public CaptureTaskPolicy() 
  {
  }

  private void checkForExistingCaptureTasks(Path path) 
  {
    _logger.debug("path->" + path);
    _approved = true;
    TaskNode parentTask = path.getParentNode();

    // Both branches assume getParentNode returned a non-null node.
    if (path instanceof DefaultPath && parentTask.getWrapperTaskNode() != null) 
    {
      _logger.debug("Parent task: " + parentTask.getTask());
      TaskNode wrapperTask = parentTask.getWrapperTaskNode();
      _logger.debug("wrapperTaskNode->" + wrapperTask);
      if (wrapperTask != null) 
      {
        checkEmbeddedPath(wrapperTask);
      }
    }
    else if (path instanceof EmbeddedPath) 
    {
      checkEmbeddedPath(parentTask);
    }
  }

  private void checkEmbeddedPath(TaskNode wrapperTask) 
  {
    TaskFlow embeddedTaskFlow = wrapperTask.getEmbeddedTaskFlow();
    if (embeddedTaskFlow != null) 
    {
      _logger.debug("embeddedTaskFlow->" + embeddedTaskFlow);
      // The loop does not stop early; a single Capture node anywhere in the flow is enough to
      // deny.
      for (Iterator taskNodeIter = embeddedTaskFlow.getNodes().iterator(); taskNodeIter.hasNext();) 
      {
        TaskNode taskNode = (TaskNode) taskNodeIter.next();
        if (taskNode.getTask().getTaskType().equals("Capture")) 
        {
          _approved = false;
        }
      }
    }
  }

  public String getReasonForDenial() 
  {
    String message = "";
    if (!_approved) 
    {
      message = Messages.getString("warning.tooManyCaptures.dialog.message");
    }
    return message;
  }

  public boolean isTaskApprovedForInsertion(String taskType, Path path) 
  {
    // The taskType argument is not consulted; only the path decides the outcome.
    checkForExistingCaptureTasks(path);

    return _approved;
  }
}
