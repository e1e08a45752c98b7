package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;

/**
 * Navigation validation errors that are associated with a specific Conditional.
 *
 */
public class ConditionalNavigationValidationError extends NavigationValidationError
{
  /**
   * The error code is this enum's ordinal, so reordering or inserting constants changes the codes
   * already reported.
   */
  public static enum TYPE
  {
    NOT_MAPPED("validation.conditional.notMappedToBranch");

    private final String _msgId;

    TYPE(String msgId)
    {
      _msgId = msgId;
    }

    /**
     * Gets the i18n message ID associated with this type
     */
    public String getMsgId()
    {
      return _msgId;
    }
  }

  /**
   * Kept so that getSourceLabel can add the conditional's label to the node's label.
   */
  private final Conditional _conditional;
  private final TYPE _type;

  /**
   * Creates a new instance given the supplied node, conditional, and type of error
   *
   * @param node          The node on which the error resides
   * @param conditional   The conditional on which the error resides
   * @param type          The type of error that was encountered
   */
  public ConditionalNavigationValidationError(TaskNode node, Conditional conditional, TYPE type)
  {
    // The protected parent constructor leaves the parent's type unset, so this class must override
    // getMsgId and getErrorCode to use its own TYPE.
    super(node);
    _conditional = conditional;
    _type = type;
  }

  /**
   * Gets the conditional on which the error resides
   */
  public Conditional getConditional()
  {
    return _conditional;
  }

  @Override
  public ValidationError.ValidationErrorType getType()
  {
    return ValidationError.ValidationErrorType.CONDITIONAL_NAVIGATION_ERROR;
  }

  @Override
  public String getMsgId()
  {
    return _type.getMsgId();
  }

  @Override
  public int getErrorCode()
  {
    return _type.ordinal();
  }

  @Override
  public String getSourceLabel()
  {
    // For example, a task labelled "Scan" gives "Scan " followed by the conditional's label.
    return super.getSourceLabel() + " " + _conditional.asLabel();
  }

  @Override
  public String getCause()
  {
    return Messages.getString(getMsgId());
  }
}
