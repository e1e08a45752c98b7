/*
 * Supplies a task node's variable chooser with branch-source rules: only tasks reporting
 * isBranchSource qualify, their branchable variables are offered, and the search follows the
 * node's incoming path. When nothing qualifies, getNoVariableComposite builds a bordered panel. It
 * holds a wrapped message label above a read-only bulleted list. The list names every task type on
 * the current workflow's platform that can act as a branch source.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Platform;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.tasks.TaskFactory;
import com.dranotia.es.wfb.model.tasks.TaskFactory.TaskKey;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class BranchSourceVariableCompositeAdapter implements VariableCompositeAdapter
{

	private final TaskNode _node; // the TaskNode that has a target var and hence needs the branch source var

	public BranchSourceVariableCompositeAdapter(TaskNode node)
	{
		_node = node;
	}
	
	public boolean isEligibleTask(Task task)
	{
		return task.isBranchSource();
	}

	public Collection<Variable> getVariablesFromTask(Task task)
	{
		return task.getBranchableVariables();
	}

	public Path getPathToStartingNode()
	{
		return _node.getIncomingPath();
	}

	public String getHelpText()
	{
		return "Select a Variable to use as a Branching Source";
	}

	public Composite getNoVariableComposite(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new GridLayout(1, true));
		
		Label noVariablesLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
		noVariablesLabel.setText(getNoVariablesString());
		noVariablesLabel.setLayoutData(getLabelLayoutData());
		
		StyledText text = new StyledText(composite, SWT.CENTER | SWT.READ_ONLY); 
		text.setLayoutData(getStyledTextLayoutData());
		text.setBackground(GuiConstants.COLOR_DESIGN_PANE_DROP_AREA);
		
		Platform currentPlatform = ModelFacade.getInstance().getWorkflow().getPlatform();
		StringBuilder tasksThatCanBranchFrom = new StringBuilder();
		Iterator<TaskKey> taskKeys = TaskFactory.getInstance().getAllTypes();
		while(taskKeys.hasNext())
		{
			TaskKey taskKey = taskKeys.next();
			// Platforms are compared by reference, so only the very same Platform instance as the
			// workflow's counts.
			if (taskKey.getPlatform() == currentPlatform)
			{
				Task taskDescription = TaskFactory.getInstance().getDescription(taskKey);
				if (taskDescription.isBranchSource())
				{
					// A newline goes only between entries, so there is no trailing empty line to
					// receive a bullet; three matching tasks give "A\nB\nC", three lines.
					if (tasksThatCanBranchFrom.length() > 0)
					{
						tasksThatCanBranchFrom.append("\n");
					}
					// Display names come from message keys built as component.<taskType>.label.
					tasksThatCanBranchFrom.append(Messages.getString("component." + taskDescription.getTaskType() + ".label")); 
				}
			}
		}
		text.setText(tasksThatCanBranchFrom.toString());
		  
		// Default bullet
		StyleRange style2 = new StyleRange();
		// The 40-pixel glyph width reserves the indent where each bullet is drawn before the line
		// text.
		style2.metrics = new GlyphMetrics(0, 0, 40);
		style2.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		style2.background = GuiConstants.COLOR_DESIGN_PANE_DROP_AREA;
		Bullet bullet2 = new Bullet (style2);
		// Bullets every line from 0 to the line count; with the three-task example that is three
		// bullets, and with no matching tasks the single empty line still gets one.
		text.setLineBullet(0, text.getLineCount(), bullet2);

		return composite;
	}

	/**
	 * @return The text to display when no variables are available. This method is available
	 * so subclasses need only to override the text message.
	 */
	protected String getNoVariablesString()
	{
		return Messages.getString("property.nobranchsource.label");
	}
	
	private Object getLabelLayoutData()
	{
		// Width and height hints are left at default so the label sizes to its text, stays centred
		// and pinned to the top.
		final GridData data = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		data.horizontalAlignment = SWT.CENTER;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.BEGINNING;
		data.grabExcessVerticalSpace = false;
		return data;
	}	
	
	private Object getStyledTextLayoutData()
	{
		final GridData data = new GridData(SWT.DEFAULT, SWT.DEFAULT);
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;

		data.verticalAlignment = GridData.FILL;
		// Filling and grabbing vertical space lets the task list take all height the label leaves
		// unused.
		data.grabExcessVerticalSpace = true;

		return data;
	}	
	
}
