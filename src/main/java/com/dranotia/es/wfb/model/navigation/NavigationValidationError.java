/*
 * Reports a navigation problem on a single task node. The TYPE constant gives both the message id
 * and the numeric code, and the message id is looked up in Messages to produce the readable cause.
 * The source label is the user label of the node's task.
 */
package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.ValidationError;

/**
 * Navigation validation errors that are at the node level.
 *
 */
public class NavigationValidationError extends ValidationError
{
  public static enum TYPE
  {
    NO_SOURCE_VARIABLE("validation.navigator.noSourceVariable");

    private final String _msgId;

    TYPE(String msgId)
    {
      _msgId = msgId;
    }

    public String getMsgId()
    {
      return _msgId;
    }
  }

  private final TaskNode _node;
  private TYPE _type = null;

  /**
   * Leaves _type null, so a subclass using this constructor must override getMsgId and
   * getErrorCode, as ConditionalNavigationValidationError does.
   */
  protected NavigationValidationError(TaskNode node)
  {
    _node = node;
  }

  public NavigationValidationError(TaskNode node, TYPE type)
  {
    _node = node;
    _type = type;
  }

  /**
   * Gets the node on which the error resides
   */
  public TaskNode getNode()
  {
    return _node;
  }

  @Override
  public String getSourceLabel()
  {
    // Requires the node to have a task.
    return _node.getTask().getUserLabel();
  }

  @Override
  public ValidationError.ValidationErrorType getType()
  {
    return ValidationError.ValidationErrorType.NAVIGATION_ERROR;
  }

  @Override
  public String getMsgId()
  {
    return _type.getMsgId();
  }

  @Override
  public int getErrorCode()
  {
    // The code is the constant's position in TYPE, so NO_SOURCE_VARIABLE gives 0, and reordering
    // the constants changes the codes.
    return _type.ordinal();
  }

  @Override
  public String getCause()
  {
    return Messages.getString(getMsgId());
  }
}
