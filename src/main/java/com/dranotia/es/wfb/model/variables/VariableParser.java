package com.dranotia.es.wfb.model.variables;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.WorkflowConstants;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableParser {
	private WBLogger _logger = WBLogger.getInstance(VariableParser.class);
	/**
	 * Group 1 is greedy, so each match takes the last markup in the text. DOTALL lets text span
	 * line breaks. Group 2 picks the source: $ task, # system, ^ resourceLoader, @ settingLoader.
	 * Group 3 is the name up to the first ']'.
	 */
	static final Pattern pattern = Pattern.compile("(.*)%%([#\\^$@])\\[([^\\]]*)\\](.*)", Pattern.DOTALL);
	private String _markedText;
	private Workflow _workflow;
	private String _marker;
	private Vector<Integer> _offsets;
	private Vector<Variable> _variablesInParseOrder;
	private Vector<Variable> _variables;

	public VariableParser(final String marker, Workflow workflow) {
		this._marker = marker;
		this._workflow = workflow;
		this._variables = new Vector<>();
		this._offsets = new Vector<>();
	}

	private void findOffsets() {
		this._offsets = new Vector<>();
		int index = 0;

		// Each search starts one past the previous hit, so overlapping markers are all counted.
		// With marker "%%", the text "%%%" gives offsets 0 and 1.
		for (int nextSearchStart = 0; (index = this._markedText.indexOf(this._marker, nextSearchStart)) != -1; nextSearchStart = index + 1)
			this._offsets.addElement(index);
	}

	/** The positions of the markers in the marked text. */
	public Vector<Integer> getOffsets() {
		// Live vector, replaced by the next parse, not updated.
		return this._offsets;
	}

	/** The list of variables found in our source text, in the order they appear. */
	public List<Variable> getVariables() {
		return this._variables;
	}

	private void initialize() {
		this._markedText = "";
		this._offsets = new Vector<>();
		this._variablesInParseOrder = new Vector<>();
		this._variables = new Vector<>();
	}

	private class ParsedId {
		String taskId;
		String varId;
	}

	/**
	 * Splits at the first period; with no period the task id is "". A numeric second segment marks
	 * a subtask: "ask.2.response" gives task "ask.2" and variable "response". "a.b.c" gives task
	 * "a" and variable "b.c".
	 */
	private ParsedId findTaskId(String vid) {
		ParsedId rc = new ParsedId();
		int firstPeriodIdx = vid.indexOf(".");

		rc.taskId = firstPeriodIdx < 0 ? "" : vid.substring(0, firstPeriodIdx);
		rc.varId = vid.substring(firstPeriodIdx + 1);

		int secondPeriodIdx = rc.varId.indexOf(".");

		if (secondPeriodIdx > 0) {
			try {
				String subtaskId = rc.varId.substring(0, secondPeriodIdx);
				Integer.parseInt(subtaskId);

				rc.taskId = vid.substring(0, secondPeriodIdx + firstPeriodIdx + 1);
				rc.varId = vid.substring(firstPeriodIdx + secondPeriodIdx + 2);
			}
			catch (NumberFormatException e) {
			}
		}

		return rc;
	}

	/** Looks for variable markers in a String and returns a String with the variable name replaced with the `Marker` String. */
	public String insertMarkers(final String input) {
		boolean markerFound = false;
		String part1 = "", remainder = "";
		String translated = input;

		Matcher m = VariableParser.pattern.matcher(input);

		if (m.matches()) {
			markerFound = true;
			part1 = m.group(1);
			String variableType = m.group(2);
			String variableName = m.group(3);
			String taskId, variableId;

			if (variableType.equals("$")) {
				ParsedId parsedId = findTaskId(variableName);
				taskId = parsedId.taskId;
				variableId = parsedId.varId;
			}
			else if (variableType.equals("#")) {
				taskId = "system";
				variableId = variableName;
			}
			else if (variableType.equals("^")) {
				taskId = "resourceLoader";
				variableId = variableName;
			}
			else if (variableType.equals("@")) {
				taskId = "settingLoader";
				variableId = variableName;
			}
			else {
				this._logger.debug("Unknown match! Fix the code!", Trail.VARIABLES);
				return input;
			}

			// Without a workflow, a null entry keeps the list in step with the markers. A task id
			// the workflow doesn't know yields a new USER variable.
			if (null != this._workflow) {
				Variable v = null;
				Task task = this._workflow.getTask(taskId);

				if (task != null)
					v = task.getVariable(variableId);
				else
					v = new TaskVariable(taskId, variableId, WorkflowConstants.VARIABLE_TYPE.USER, false);

				this._variablesInParseOrder.addElement(v);
			}
			else
				this._variablesInParseOrder.addElement((Variable)null);

			remainder = m.group(4);
			translated = insertMarkers(part1);
		}

		return translated + (markerFound ? this._marker : "") + remainder;
	}

	/** Returns a String with the variable names replaced with the `Marker` String. <p><b>Important:</b> You'll
	 * need to call {@link #getVariables()} afterward to determine what variable exactly each mark represents. */
	public String parse(final String input) {
		if (input == null)
			throw new NullPointerException("The input to VariableParser::parse() cannot be null!");

		// Order matters: state is reset, the marked text is needed by findOffsets, and
		// setVariables consumes the parse-order list.
		initialize();
		this._markedText = insertMarkers(input);
		findOffsets();
		setVariables();

		return this._markedText;
	}

	/** Returns true if the String contains any variable markup. */
	public boolean containsVariables(final String input) {
		// Resets parser state, discarding results of an earlier parse().
		initialize();
		insertMarkers(input);

		if (this._variablesInParseOrder.size() > 0)
			return true;
		else
			return false;
	}

	/** The list is built as we insert the variable marker, so we need to reverse it so the order agrees with the insertion order. */
	private void setVariables() {
		for (int fromIndex = this._variablesInParseOrder.size() - 1; fromIndex >= 0; fromIndex--)
			this._variables.addElement(this._variablesInParseOrder.elementAt(fromIndex));

		// Released after copying; calling this again without initialize() would throw.
		this._variablesInParseOrder = null;
	}
}
