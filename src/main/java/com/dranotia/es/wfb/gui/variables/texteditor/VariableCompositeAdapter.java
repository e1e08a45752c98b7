package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;

/**
 * Supplies the task filter, variables, starting path and empty-state widget used to fill a
 * variable composite.
 */
public interface VariableCompositeAdapter
{
    /**
     * The contract for this method is as follows:RETURN true here if the Task itself or its subtasks have variables,
     * otherwise return false.
     *
     * @param task
     * @return
     */
    boolean isEligibleTask(Task task);

    /**
     * Presumably, upon calling {@link #isEligibleTask(Task)} with a @parm task
     * for which it returned true, an implementor of
     * this class would call this method to obtain the variables for @parm task.
     * @param task
     * @return
     */
    Collection<Variable> getVariablesFromTask(Task task);

    /**
     * Path from which the task graph is walked upward to gather eligible tasks.
     */
    Path getPathToStartingNode();

    String getHelpText();

    Composite getNoVariableComposite(Composite parent);
}
