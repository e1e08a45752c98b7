package com.dranotia.es.wfb.model.navigation;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.variables.Variable;

public class NavigatorSourceVariableAdapterFactory
{
  /**
   * Get the appropriate adapter for the supplied variable.
   *
   * @param variable The variable for which to get an adapter
   *
   * @return The adapter that should be used to adapt the variable.
   */
  public static NavigatorSourceVariableAdapter getVariableAdapter(Variable variable)
  {
    // The generic adapter is used unless the variable's task type is exactly "SelectionPrompt".
    NavigatorSourceVariableAdapter adapter = new GenericSourceVariableAdapter();

    // The variable and its task must not be null.
    Task task = variable.getTask();

    if ("SelectionPrompt".equals(task.getTaskType()))
    {
      adapter = new SelectionPromptVariableAdapter();
    }

    // The variable is set only after the adapter type is chosen, so either adapter receives it.
    adapter.setSourceVariable(variable);

    return adapter;
  }
}
