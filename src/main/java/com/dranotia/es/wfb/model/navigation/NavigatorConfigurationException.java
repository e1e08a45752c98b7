/*
 * A WorkflowException subtype used to signal invalid navigator setup, such as path or conditional
 * changes. Its three constructors pass the message, the cause, or both straight to the superclass.
 */
package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.model.tasks.WorkflowException;

/**
 * An exception for use with problems in model navigator configuration.
 */
public class NavigatorConfigurationException extends WorkflowException
{
  //------------------------------------------------------------------
  //Constructors
  //------------------------------------------------------------------
  public NavigatorConfigurationException(String message)
  {
    super(message);
  }

  public NavigatorConfigurationException(String message, Throwable cause)
  {
    // Keeps the original exception as the cause, so its stack trace stays with the new one.
    super(message, cause);
  }

  public NavigatorConfigurationException(Throwable cause)
  {
    super(cause);
  }
}
