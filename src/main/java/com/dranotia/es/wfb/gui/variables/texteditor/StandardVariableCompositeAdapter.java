/*
 * Feeds the standard variable tree with its data. A task qualifies when it, or one of its direct
 * subtasks, provides variables, and only the task's own provided variables are listed for it. The
 * walk starts from the incoming path of the selected task's node, or of that node's wrapper when
 * one exists. When nothing qualifies, a bordered composite with a centred message is shown.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StandardVariableCompositeAdapter implements VariableCompositeAdapter
{
    /**
     * The implementation for this method answers true if a task or any of its subtasks
     * have a list of variables.
     * @param task
     * @return
     */
    @Override
    public boolean isEligibleTask(Task task)
    {
        // Subtasks are checked only when the task itself provides nothing, and only one level
        // deep. The loop stops at the first subtask that provides variables.
        boolean isEligibleTask = true;
        Collection<Variable> variablesProvided = task.getVariablesProvided();
        if (variablesProvided.isEmpty())
        {
            isEligibleTask = false;
            for (Task subtask: task.getSubTasks())
            {
                variablesProvided = subtask.getVariablesProvided();
                if (!variablesProvided.isEmpty())
                {
                    isEligibleTask = true;
                    break;
                }
            }
        }
        return isEligibleTask;
    }

    @Override
    public Collection<Variable> getVariablesFromTask(Task task)
    {
        return task.getVariablesProvided();
    }

    @Override
    public Path getPathToStartingNode()
    {
        // A task must be selected in the model facade, or this chain throws NullPointerException.
        TaskNode taskNode = ModelFacade.getInstance().getSelectedTask().getTaskNode();
        // For a wrapped task, the walk begins at the wrapper's incoming path rather than the inner
        // node's.
        TaskNode nodeToUseForWalk = (taskNode.getWrapperTaskNode() != null) ? taskNode.getWrapperTaskNode() : taskNode;
        return nodeToUseForWalk.getIncomingPath(); // walk the tree from your incoming path node.
    }

    @Override
    public String getHelpText()
    {
        // A null return means there is no help text, so callers must allow for it.
        return null;
    }

    @Override
    public Composite getNoVariableComposite(Composite parent)
    {
    	Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayout(new GridLayout(1, true));
        Label label = new Label(composite, SWT.WRAP | SWT.CENTER);
        label.setText(getNoVariablesString());
        label.setLayoutData(getLabelLayoutData());
        return composite;
    }

    /**
     * This is protected so subclasses can supply a different message.
     */
    protected String getNoVariablesString()
    {
        return "No Variables available";
    }

	private Object getLabelLayoutData()
	{
		// The fixed width hint of 380 pixels, with the default height, gives the wrapping label a
		// width to break lines at. It also lets the label take spare horizontal space but not
		// vertical space.
		GridData gridData = new GridData(380,SWT.DEFAULT);
        gridData.horizontalAlignment = GridData.CENTER;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.grabExcessVerticalSpace = false;
		return gridData;
	}
}
