package com.dranotia.es.wfb.gui.validation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.navigation.TaskFlow;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.custom.StyleRange;

/**
 * Builds the validation summary text for a workflow. Stores the text together
 * with its style ranges and the indent of each line, to be retrieved later by
 * the validation dialog.
 * 
 */
public class ValidationText
{
	
	/** The text with all the error information */
	private StringBuffer _validationText;
	
	/** Vector of style ranges for the bolded properties and tasks */
	private Vector<StyleRange> _validationStyleRanges;
	
	/** Current position we are at in the text */
	private int _currentPosition;

	/** The indents for each line */
	private Vector<Integer> _lineIndents;
	
	/**
	 * Create the validation text from the workflow
	 * 
	 * @param workflow
	 *            the workflow
	 */
	public ValidationText(Workflow workflow)
	{
		initializeData();
		summarizeWorkflow(workflow);
	}

	/**
	 * Add a single error message line, with the subject in bold
	 * 
	 * @param subjectName
	 *            The subject
	 * @param text
	 *            The text that follows the subject
	 */
	public void addError(String subjectName, String text)
	{
		// text may be null and is replaced by a fixed message, but subjectName must not be.
		if (subjectName == null)
			throw new NullPointerException("'propertyName' cannot be null");
		StringBuffer error = new StringBuffer();
		error.append(subjectName);
		
		if (text != null)
			error.append(" - " + text);
		else
			error.append(" - required property not set");
		_validationText.append("\n" + error);
		// The +1 skips the leading newline, so only the subject is bold. Example: at position 10,
		// subject "Name" covers offsets 11 to 14.
		StyleRange sr = new StyleRange(_currentPosition + 1, subjectName.length(), GuiConstants.COLOR_TEXT,
				GuiConstants.COLOR_TASK_CONTROL_BACKGROUND, 1);
		_lineIndents.addElement(new Integer(3));
		_validationStyleRanges.addElement(sr);
		// Adds 1 for the newline; error.length() already counts the subject, the separator and the
		// text.
		_currentPosition += error.length() + 1;
	}
	
	/**
	 * Add an underlined header line
	 * 
	 * @param header The header text
	 */
	private void addHeader(String header)
	{
		// Only the first line skips the newline, keeping one line per style range.
		if (_validationText.length() > 0)
		{
			_validationText.append("\n");
			_currentPosition++;
		}
		_validationText.append(header);
		// The 1 is SWT.BOLD, so headers are bold and underlined.
		StyleRange sr = new StyleRange(_currentPosition, header.length(), GuiConstants.COLOR_TEXT,
				GuiConstants.COLOR_TASK_CONTROL_BACKGROUND, 1);
		sr.underline = true;
		_lineIndents.addElement(new Integer(1));
		_validationStyleRanges.addElement(sr);
		_currentPosition += header.length();
	}
	
	/**
	 * Add an italic line
	 * 
	 * @param message The text
	 */
	private void addItalics(String message)
	{		
		if (_validationText.length() > 0)
		{
			_validationText.append("\n");
			_currentPosition++;
		}
		_validationText.append(message);
		StyleRange sr = new StyleRange(_currentPosition, message.length(), GuiConstants.COLOR_TEXT,
				GuiConstants.COLOR_TASK_CONTROL_BACKGROUND, 2);
		sr.underline = false;
		_lineIndents.addElement(new Integer(1));
		_validationStyleRanges.addElement(sr);
		_currentPosition += message.length();
	}
	
	/**
	 * Return the line indents
	 * 
	 * @return Integer[] array of the line indents
	 */
	public Integer[] getLineIndents()
	{
		// Indexes match getStyleRanges: entry i belongs to line i of getText.
		return _lineIndents.toArray(new Integer[0]);
	}
	
	/**
	 * Return the style ranges
	 * 
	 * @return StyleRange[] array of the style ranges
	 */
	public StyleRange[] getStyleRanges()
	{
		StyleRange[] ranges = new StyleRange[_validationStyleRanges.size()];
		for (int zz = 0; zz < ranges.length; zz++)
			ranges[zz] = _validationStyleRanges.elementAt(zz);
		return ranges;
	}
	
	/**
	 * Retrieve the validation text
	 * 
	 * @return The validation text
	 */
	public String getText()
	{
		return _validationText.toString();
	}
	
	/**
	 * Initialize the text, style ranges and line indents
	 */
	private void initializeData()
	{
		_validationText = new StringBuffer();
		_validationStyleRanges = new Vector<StyleRange>();
		_lineIndents = new Vector<Integer>();
		_currentPosition = 0;
	}
	
	/**
	 * Create the validation text from the workflow
	 * 
	 * @param workflow The workflow
	 */
	private void summarizeWorkflow(Workflow workflow)
	{
		addItalics(Messages.getString("validation.introduction"));
		summarizeTaskFlow(workflow.getRootTaskFlow());
	}
	
	/**
	 * Depth first: this flow's nodes come before any subsequent flow.
	 */
	private void summarizeTaskFlow(TaskFlow taskFlow)
	{
		for (TaskNode nextNode : taskFlow.getNodes())
		{
			summarizeTaskNode(nextNode);
		}
		for (TaskFlow nextTaskFlow : taskFlow.getSubsequentTaskFlows())
		{
			summarizeTaskFlow(nextTaskFlow);
		}
	}

	private void summarizeTaskNode(TaskNode taskNode)
	{
		// Nodes without errors add no header, so the text may hold only the introduction.
		if(!taskNode.hasValidationErrors())
		{
			return;
		}
		// Groups errors by source label so errors with the same label are listed together in order
		// of first appearance.
		ListMultimap<String, ValidationError> errorTaskMap = ArrayListMultimap.create();
		for (ValidationError nextError : taskNode.getValidationErrors())
		{
			errorTaskMap.put(nextError.getSourceLabel(), nextError);
		}
		Task task = taskNode.getTask();
		// The system task is shown under the workflow properties label instead of a user label.
		if(task.getTaskClassification() == Task.TaskClassification.SYSTEM)
		{
			addHeader(Messages.getString("panel.workflowProperties.label"));
		}
		else
		{
			addHeader(taskNode.getTask().getUserLabel());			
		}
		for(Map.Entry<String, Collection<ValidationError>> nextErrorTaskEntry : errorTaskMap.asMap().entrySet())
		{
			for(ValidationError nextError : nextErrorTaskEntry.getValue())
			{
				addError(nextError.getSourceLabel(), nextError.getCause());
			}
		}
	}
}
