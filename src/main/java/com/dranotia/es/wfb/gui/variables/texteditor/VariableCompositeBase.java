/*
 * Base for composites that list the variables reachable from the selected task. init fixes the
 * order of work: the subclass configures itself first, then addVariables walks the task graph from
 * the adapter's starting path toward the top and pushes each eligible task onto a stack. A
 * non-empty stack is drained through the create hooks; an empty one shows the no-variable
 * composite instead. Popping reverses the visit order, and each task is followed by its variables,
 * its direct subtasks and their variables. Subclasses report selections and double-clicks through
 * the fire methods to the registered listeners.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.gui.events.ItemSelectedEvent;
import com.dranotia.es.wfb.gui.events.VariableItemSelectionListener;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalAdapter;
import com.dranotia.es.wfb.model.navigation.TaskGraphTraversalService;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.tasks.WorkflowException;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;
import java.util.Stack;

import org.eclipse.swt.widgets.Composite;

public abstract class VariableCompositeBase extends Composite
{
    /**
     * init is not called here, so a subclass calls it once its own state is ready. The configure
     * and create hooks all run from init.
     */
    public VariableCompositeBase(Composite parent, int style, VariableCompositeAdapter adapter)
    {
        super(parent, style);
        _adapter = adapter;
    }

    protected void init()
    {
        // Configuration must come first, because the entry hooks add children to the composite
        // configured here.
        configureTheComposite();
        addVariables(getVariableCompositeAdapter());
        update();
        layout(true);
    }

    protected abstract void configureTheComposite();

    protected abstract void addNoVariableComposite();

    protected abstract void createTaskEntry(Task task);

    protected abstract void createVariableEntry(Variable variable);

    protected abstract void createSubTaskEntry(Task subTask);

    protected abstract void createSubTaskVariableEntry(Variable subTaskVariable);

    protected VariableCompositeAdapter getVariableCompositeAdapter()
    {
        return _adapter;
    }

    /**
     * Add VariableItemSelectionListener listeners here if you want to fire events upon the selection of a Task or Variable
     * in your implementation of VariableCompositeBase.
     */
    private final List<VariableItemSelectionListener> _variableItemSelectionListeners = Lists.newArrayList();

    public void addVariableItemSelectionListener(VariableItemSelectionListener listener)
    {
        _variableItemSelectionListeners.add(listener);
    }

    public void removeVariableItemSelectionListener(VariableItemSelectionListener listener)
    {
        _variableItemSelectionListeners.remove(listener);
    }

    /**
     * Listeners are notified in the order they were added, on the calling thread.
     */
    protected void fireItemSelectedEvent(ItemSelectedEvent event)
    {
        for (VariableItemSelectionListener listener: _variableItemSelectionListeners)
        {
            listener.doOnItemSelected(event);
        }
    }

    protected void fireItemDoubleClickedEvent(ItemSelectedEvent event)
    {
        for (VariableItemSelectionListener listener: _variableItemSelectionListeners)
        {
            listener.doOnItemDoubleClicked(event);
        }
    }

    private final VariableCompositeAdapter _adapter;

    protected void addVariables(VariableCompositeAdapter adapter)
    {
        Stack<Task> taskStack = buildTaskStack(adapter);
        // An empty stack means no task on the walk was eligible, so the placeholder composite is
        // added instead of entries.
        if (!taskStack.isEmpty())
        {
            populateCompositeWithVariables(taskStack, adapter);
        }
        else
        {
            addNoVariableComposite();
        }
    }

    protected Stack<Task> buildTaskStack(final VariableCompositeAdapter adapter)
    {
        final Stack<Task> taskStack = new Stack<Task>();
        // The anonymous adapter pushes into the local stack, which is why the stack is final. The
        // adapter keeps a task only if the VariableCompositeAdapter accepts it.
        TaskGraphTraversalService svc = TaskGraphTraversalService.getServiceForAdapter(new TaskGraphTraversalAdapter()
        {
            @Override
            public void processTaskNode(TaskNode node) throws WorkflowException
            {
                Task task = node.getTask();
                if (adapter.isEligibleTask(task))
                {
                    taskStack.push(task);
                }
            }
        });
        try
        {
            // If the walk throws WorkflowException, the trace is printed and the tasks pushed
            // before the failure are still returned. A broken walk therefore yields partial
            // entries rather than nothing.
            svc.traverseGraphToTop(adapter.getPathToStartingNode(), true);
        }
        catch (WorkflowException e)
        {
            e.printStackTrace();
        }
        return taskStack;
    }

    protected void populateCompositeWithVariables(Stack<Task> taskStack, VariableCompositeAdapter adapter)
    {
        handleTasks(taskStack, adapter);
    }

    protected void handleTasks(Stack<Task> taskStack, VariableCompositeAdapter adapter)
    {
        while (!taskStack.empty())
        {
            // The stack is last-in first-out: if the walk visited A and then B, B's entry and
            // variables are created before A's.
            Task task = taskStack.pop();
            createTaskEntry(task);
            for (Variable variable: adapter.getVariablesFromTask(task))
            {
                createVariableEntry(variable);
            }
            // Only direct subtasks are shown, and their variables come from the same adapter call
            // as the parent's.
            Stack<Task> subtaskStack = populateSubtaskStack(task);
            handleSubtasks(subtaskStack, adapter);
        }
    }

    protected void handleSubtasks(Stack<Task> subtaskStack, VariableCompositeAdapter adapter)
    {
        while (!subtaskStack.empty())
        {
            Task subTask = subtaskStack.pop();
            createSubTaskEntry(subTask);
            for (Variable variable: adapter.getVariablesFromTask(subTask))
            {
                createSubTaskVariableEntry(variable);
            }
        }
    }

    protected Stack<Task> populateSubtaskStack(Task task)
    {
        Stack<Task> subtaskStack = new Stack<Task>();
        Task[] subtasks = task.getSubTasks();
        // A null subtask array gives an empty stack, so handleSubtasks does nothing for that task.
        if (subtasks != null)
        {
            for (Task subtask: subtasks)
            {
                // Subtasks are pushed in array order and popped in reverse, so subtasks [x, y, z]
                // appear as z, y, x.
                subtaskStack.push(subtask);
            }
        }
        return subtaskStack;
    }
}
