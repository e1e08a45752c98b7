/*
 * Keeps an SWT StyledText control in step with a list of workflow variables embedded in its text.
 * Each variable appears in the control and in the internal marked-output buffer as one marker
 * character. Parallel lists hold the variables, their offsets and the StyledText controls drawn
 * over them, and index i in each list refers to the same variable. Keyboard edits arrive through
 * the verify listener, which hands them to a replace, delete, insert or paste handler and then
 * copies that handler's variables, offsets and buffer back. setValue reparses programmatic text
 * and silences that listener while it sets it, toString expands markers back to formatted ids, and
 * task renames heard in update rewrite those ids and reparse.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.google.common.collect.Lists;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.properties.celleditor.TextInputDialog;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.tasks.CoreTask;
import com.dranotia.es.wfb.model.tasks.TaskEvent;
import com.dranotia.es.wfb.model.variables.Variable;
import com.dranotia.es.wfb.model.variables.VariableParser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class VariableTextEditor implements VariableClient, Observer {

	private WBLogger _logger = WBLogger.getInstance(VariableTextEditor.class);

	/**
	 * Pixels added to both x and y when paintObject places a variable control over its marker.
	 */
	private static final int MARGIN = 1;
	/**
	 * Compared with event.keyCode while Ctrl is held; this one starts the copy path and
	 * SELECT_ALL_KEY the select-all path.
	 */
	private static final int COPY_KEY = 99;
	private static final int SELECT_ALL_KEY = 97;

	/**
	 * Construct a VariableTextEditor for a StyledText control and a Task.
	 * 
	 * @param text
	 * @param task
	 */

	public VariableTextEditor(final StyledText text, Task task) {

		// keep a reference to our control...

		_text = text;

		// The parser gets the same marker character that insertVariable types and toString splits
		// on; all three must agree or markers will not map to variables.
		setVariableParser(new VariableParser("\ufffc", task.getWorkflow()));

		// Until setValue runs, the buffer is the control's raw text with no variables, so toString
		// returns it unchanged.
		setMarkedOutput(new StringBuilder(text.getText()));

		// While this flag is true the verify listener treats every change as user input; setValue
		// clears it around its own setText.
		setIsKeyboardInput(true);

		text.addVerifyKeyListener(new VerifyKeyListener() {

			@Override
			public void verifyKey(VerifyEvent event) {

				// check for a delete or a backspace key...

				if (event.character == SWT.DEL) {

					// The delete and backspace flags are set as a pair so only the last of the two
					// keys pressed is true; other keys leave both as they were.
					setIsDeleteKey(true);

					setIsBackSpaceKey(false);

				}

				if (event.character == SWT.BS) {

					setIsBackSpaceKey(true);

					setIsDeleteKey(false);

				}

				// check for Ctrl-C...

				if (((event.stateMask & SWT.CTRL) != 0)
						&& (event.keyCode == COPY_KEY)) {

					// All variables are copied only when Ctrl-A set the flag and the selection
					// still covers every character; after the user shrinks the selection, the
					// variables come from TextInputDialog's current selection instead.
					if (isSelectAll()
							&& text.getSelectionCount() == text.getCharCount()) {

						copyInsertedVariablesToClipboard();

						setIsSelectAll(false);

					} else {

						copySelectedVariablesToClipboard();

					}
				}

				// check for Ctrl-A...

				if (((event.stateMask & SWT.CTRL) != 0)
						&& (event.keyCode == SELECT_ALL_KEY)) {

					// The flag is set before selectAll so the next Ctrl-C can tell a full-text
					// copy from a partial one.
					setIsSelectAll(true);

					text.selectAll();

				}
			}

			private void copySelectedVariablesToClipboard() {

				_logger.debug(
						"VariableTextEditor::copySelectedVariablesToClipboard() top",
						Trail.VARIABLES);

				LinkedList<Variable> selectedVariables = TextInputDialog
						.getSelectedVariables();

				// Nothing is written when no variables are selected, so the clipboard keeps its
				// earlier contents.
				if (!selectedVariables.isEmpty()) {

					VariableTextClipboard.copyToClipboard(selectedVariables);

				}

				_logger.debug(
						"VariableTextEditor::copySelectedVariablesToClipboard() bottom",
						Trail.VARIABLES);

			}

		});

		text.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {

				_logger.debug("VariableTextEditor::modifyText() top", Trail.VARIABLES);
				
				// Every text change, from the keyboard or from setText, rebuilds the display from
				// the current editor state, and the repaint count becomes whatever reload returns.
				setRepaints(new VariableTextDisplay(getEditorState()).reload());
				
				_logger.debug("VariableTextEditor::modifyText() bottom", Trail.VARIABLES);

			}

		});

		text.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent event) {

				
				_logger.debug("VariableTextEditor::verifyText() top", Trail.VARIABLES);
				
				_logger.debug("markedOutput=["+getMarkedOutput()+"]", Trail.VARIABLES);
				
				// Skipped while setValue is setting the text itself, or when another listener has
				// already vetoed the change by clearing doit.
				if (isKeyboardInput() && event.doit) {

					// UI Event

					if (isReplaceEvent(event)) {

						_logger.debug("VariableTextEditor::VerfiyEvent() Replace event top", Trail.VARIABLES);
						
						ReplaceEvent replaceEvent = ReplaceEvent.getInstance();

						// Each handler gets its inputs in a positional array. The delete handler
						// also gets the variable controls, and the insert handler gets the pending
						// variable and the control's style bits.
						Object[] arguments = { 
								getVariables(),
								getVariableOffsets() 
						};
						
						replaceEvent.process(event, 
								 getMarkedOutput(), 
								 arguments);

						// After process the handler holds the updated lists and buffer; copying
						// them back keeps the parallel lists and the buffer matched to the
						// control's new text.
						resetEditorState(replaceEvent);
						
						_logger.debug("VariableTextEditor::VerfiyEvent() Replace event bottom", Trail.VARIABLES);

					} else if (isDeleteEvent(event)) {

						_logger.debug("VariableTextEditor::verifyText() Delete event top", Trail.VARIABLES);

						DeleteEvent deleteEvent = DeleteEvent.getInstance();

						Object[] arguments = { 
								getVariables(),
								getVariableOffsets(),
								getStyledTextControls() 
						};

						deleteEvent.process(event, 
								getMarkedOutput(), 
								arguments);

						resetEditorState(deleteEvent);

						_logger.debug("VariableTextEditor::verifyText() Delete event bottom", Trail.VARIABLES);

						
					} else if (isInsertEvent(event)) {

						_logger.debug("VariableTextEditor::verifyText() Insert event top", Trail.VARIABLES);

						InsertEvent insertEvent = InsertEvent.getInstance();
						
						Object[] arguments = { 
								getVariables(),
								getVariableOffsets(),
								getInsertedVariable(),
								_text.getStyle()
						};

						insertEvent.process(event, 
								 getMarkedOutput(), 
								 arguments);

						resetEditorState(insertEvent);

						// The pending variable set by insertVariable is taken back from the
						// handler after processing, so what the next insert sees depends on that
						// handler.
						setInsertedVariable(insertEvent.getInsertedVariable());

						_logger.debug("VariableTextEditor::verifyText() Insert event bottom", Trail.VARIABLES);
					
					
					} else if (isPasteEvent(event)) {

						_logger.debug("VariableTextEditor::verifyText() Paste event top", Trail.VARIABLES);

						PasteEvent pasteEvent = PasteEvent.getInstance();

						Object[] arguments = {
								getVariables() ,
								getVariableOffsets(), 
								getInsertedVariable() 
						};

						pasteEvent.process(event, 
								getMarkedOutput(),
								arguments);

						resetEditorState(pasteEvent);

						setInsertedVariable(pasteEvent.getInsertedVariable());

						_logger.debug("VariableTextEditor::verifyText() Paste event bottom", Trail.VARIABLES);

					}
					
					// The repaint count is one more than the number of variables, e.g. 3 when two
					// remain. It is also set when no handler matched, as with empty text over an
					// empty range.
					setRepaints(getVariables().size() + 1);
					
				}
				
				_logger.debug("VariableTextEditor::verifyText() bottom", Trail.VARIABLES);

			}

			private void resetEditorState(EventBase event) {

				setVariables(event.getVariables());

				setVariableOffsets(event.getVariableOffsets());

				setMarkedOutput(event.getMarkedOutput());

			}

			private boolean isReplaceEvent(VerifyEvent event) {

				// A replace is a non-empty range together with new text, whether a single
				// character, a CRLF line break or a longer paste.
				return (isDeleteEvent(event) 
						&& (isPasteEvent(event) || isInsertEvent(event)));

			}

			private boolean isInsertEvent(VerifyEvent event) {

				// The two-character CRLF line break is grouped with single characters, so Enter
				// counts as an insert and not as a paste.
				return (event.text.length() == 1 || (event.text.length() == 2 && event.text
						.equalsIgnoreCase("\r\n")));

			}

			private boolean isPasteEvent(VerifyEvent event) {

				// Any text longer than one character except CRLF is a paste, e.g. 'abc' or two
				// bare newlines.
				return (event.text.length() > 1 && !event.text
						.equalsIgnoreCase("\r\n"));

			}

			private boolean isDeleteEvent(VerifyEvent event) {

				// A non-empty replaced range; with empty text this is a plain delete or backspace.
				return (event.end - event.start > 0);

			}

		});
		
		
		/*
		 * When an embedded object is painted, move the matching variable
		 * control to the location of its offset in the StyledText control.
		 */

		text.addPaintObjectListener(new PaintObjectListener() {

			@Override
			public void paintObject(PaintObjectEvent event) {

				StyleRange style = event.style;

				// The embedded object's start offset identifies the variable being painted, and
				// offsets are matched exactly.
				int offsetVariable = style.start;

				for (int i = 0; i < getVariableOffsets().size(); i++) {

					int offset = getVariableOffsets().elementAt(i);

					if (offsetVariable == offset) {

						// The control at the matching index moves to the marker's pixel position
						// plus MARGIN, so a marker drawn at (40, 12) puts it at (41, 13). It is
						// moved only when that differs from where it already is.
						Point location = text.getLocationAtOffset(offset);

						location = new Point(location.x + MARGIN, location.y
								+ MARGIN);

						StyledText variableControl = getStyledTextControls()
								.elementAt(i);

						Point currentLocation = variableControl.getLocation();

						if (!currentLocation.equals(location)) {

							variableControl.setLocation(location);

						}
						// Offsets are treated as unique, so the first match ends the search.
						break;
					}

				}
			}
		});

	}

	
	/**
	 * The select-all, delete and backspace flags are static, so every editor instance shares them.
	 */
	public static boolean isSelectAll() {

		return _isSelectAll;

	}

	private void setIsSelectAll(boolean isSelectAll) {

		_isSelectAll = isSelectAll;

	}

	/**
	 * The positions are fixed: control, variables, offsets, variable controls, style ranges,
	 * buffer. The list holds references to the live objects.
	 */
	public List<Object> getEditorState() {

		ArrayList<Object> list = new ArrayList<Object>();

		list.add(getControl());

		list.add(getVariables());

		list.add(getVariableOffsets());

		list.add(getStyledTextControls());

		list.add(getStyleRanges());

		list.add(getMarkedOutput());

		return list;

	}

	@Override
	public Control getControl() {

		return _text;

	}

	/**
	 * The point is read as an offset range from x inclusive to y exclusive, not as pixels: (3, 6)
	 * tests offsets 3, 4 and 5 and returns the variables there in offset order. When x >= y the
	 * result is empty.
	 */
	public LinkedList<Variable> getVariablesAtLocation(Point point) {

		_logger.debug("VariableTextEditor::getVariablesAtLocation top ", Trail.VARIABLES);

		LinkedList<Variable> variables = new LinkedList<Variable>();

		List<Integer> list = getOffsetsAtLocation(point);

		for (Integer offset : list) {

			if (getVariableOffsets().contains(offset)) {

				// indexOf returns the first matching index, so with duplicate offsets only the
				// first variable is returned.
				int index = getVariableOffsets().indexOf(offset);

				variables.addLast(getVariables().get(index));

			}

		}

		printVariables(variables);
		
		_logger.debug("VariableTextEditor::getVariablesAtLocation bottom ", Trail.VARIABLES);

		return variables;

	}

	private void printVariables(LinkedList<Variable> variables) {

		if (!variables.isEmpty()) {

			for (Variable variable : variables) {

				_logger.debug(variable.getId(), Trail.VARIABLES);

			}

		} else {

			_logger.debug("variables{ empty }", Trail.VARIABLES);
		}

	}

	private List<Integer> getOffsetsAtLocation(Point point) {

		ArrayList<Integer> list = new ArrayList<Integer>();

		for (int i = point.x; i < point.y; i++) {

			list.add(i);

		}

		return list;
	}

	public String getText() {

		return _text.getText();

	}

	public boolean hasVariables() {

		return (getVariables().size() > 0);

	}

	/**
	 * Insert a Variable in the VariableTextEditor at the caret offset.
	 * 
	 * @param variable
	 */

	@Override
	public void insertVariable(Variable variable) {

		// A null variable is ignored, so no marker without a variable is inserted.
		if (variable != null) {

			insertVariable(variable, ((StyledText) getControl()).getCaretOffset());

		}

	}

	/**
	 * Insert a Variable in the StyledText control at specified offset.
	 * 
	 * @param variable
	 * @param offset
	 */

	public void insertVariable(Variable variable, int offset) {

		_logger.debug(
				"VariableTextEditor::insertVariable(variable, offset) top", 
				Trail.VARIABLES);

		// Observing the variable's task lets a later rename of that task reach update and rewrite
		// the label in this text.
		variable.getTask().addObserver(this);

		// The pending variable must be set before insert, because insert fires the verify
		// listener, whose insert or replace handler reads it.
		setInsertedVariable(variable);

		((StyledText) getControl()).insert("\ufffc");
		
		// The marker goes in at the control's current caret or selection; the offset argument only
		// decides where the caret lands afterwards, one past it.
		setCaretOffset(offset);

		((StyledText) getControl()).setCaretOffset(getCaretOffset() + 1);

		setRepaints(getVariables().size() + 1);

		_logger.debug(
				"VariableTextEditor::insertVariable(variable, offset) bottom", 
				Trail.VARIABLES);

	}

	@Override
	public boolean containsVariable(Variable variable) {

		// Matches the formatted id as a substring of the expanded text, so an id found inside a
		// longer id also counts as contained.
		boolean errorMarked = false;

		String text = toString();

		if (text.toString().indexOf(variable.getFormattedId()) != -1) {

			errorMarked = true;

		}

		return errorMarked;
	}

	private void observeVariableTasks() {

		for (Variable variable : getVariables()) {

			String taskId = variable.getTaskId();

			// Tasks are looked up by id; variables whose task is not found get no rename updates.
			Task task = ModelFacade.getInstance().getTask(taskId);

			if (task != null) {

				task.addObserver(this);

			}

		}

	}

	public void setFilter(String filter) {

		_filter = filter;

		// A null filter keeps the previous pattern. An invalid regex makes Pattern.compile throw
		// PatternSyntaxException after _filter has already been stored.
		if (_filter != null) {

			setFilterPattern(Pattern.compile(_filter));

		}

	}

	/**
	 * Parse the value into marked output and variables and refresh the
	 * display.
	 * 
	 * @param value
	 */

	public void setValue(String value) {

		// The parser turns each variable reference into one marker and records the offsets and
		// variables, which are read right after parse.
		setMarkedOutput(new StringBuilder(
				getVariableParser().parse(value)));

		setVariableOffsets(getVariableParser().getOffsets());

		setVariables(getVariableParser().getVariables());

		observeVariableTasks();

		// When the control is disposed, only the internal state changes.
		if (!getControl().isDisposed()) {

			// With keyboard input off, the verify listener skips this setText, so the freshly
			// parsed lists are not run through a paste or replace handler.
			setIsKeyboardInput(false);

			((StyledText) getControl()).setText(getMarkedOutput().toString());

			setIsKeyboardInput(true);

			new VariableTextDisplay(getEditorState()).reload();

		}

		setRepaints(getVariables().size() + 1);
		
	}

	/**
	 * Replace each marker in the internal buffer with the formatted id of its
	 * variable.
	 */

	@Override
	public String toString() {

		StringBuffer output = new StringBuffer();

		// Delimiters come back as tokens, so each marker arrives alone and the i-th marker takes
		// the i-th variable's formatted id: 'a', marker, 'b' with id X gives 'aXb'. The buffer
		// must not hold more markers than there are variables.
		StringTokenizer st = new StringTokenizer(getMarkedOutput().toString(),
				"\ufffc", true);

		boolean foundVariables = false;

		int i = 0;

		while (st.hasMoreTokens()) {

			foundVariables = true;

			String token = st.nextToken();

			if (token.equalsIgnoreCase("\ufffc")) {

				output.append(getVariables().get(i).getFormattedId());

				i++;

			} else {

				output.append(token);

			}

		}

		// foundVariables is set by any token, so this branch runs only for an empty buffer.
		if (!foundVariables) {

			output.append(getMarkedOutput());

		}

		return output.toString();

	}

	@Override
	public void update(Observable observable, Object event) {

		if (observable instanceof CoreTask) {

			// Events from a CoreTask are cast to TaskEvent. For TASK_RENAMED the related object
			// carries the old label, and the task already returns the new one.
			TaskEvent te = (TaskEvent) event;

			switch (te.type) {

			case TASK_RENAMED:

				_logger.debug("VariableTextEditor heard TASK_RENAMED",
						Trail.VARIABLES);

				CoreTask task = (CoreTask) observable;

				String oldLabel = (String) te.relatedObject;

				updateLabels(oldLabel, task.getUserLabel());

				break;

			default:

				break;
			}

		}

	}

	public boolean updateLabels(String oldLabel, String newLabel) {

		_logger.debug("VariableTextEditor::updateLabels() top", Trail.VARIABLES);

		boolean rc = false;
		
		// An empty old label is skipped, since it would match at every position.
		if (!oldLabel.equalsIgnoreCase("")) {

			String text = toString();

			// Nothing is reparsed when the expanded text is empty or the labels are equal
			// (case-sensitive compare).
			if (text.length() > 0 && !oldLabel.equals(newLabel)) {

				StringBuilder sb = new StringBuilder(text);

				int start = 0;

				int end = 0;

				_logger.debug("VariableTextEditor: "
						+ "calling setValue(): "
						+ "text='" + text + "' oldLabel='" + oldLabel
						+ "' newLabel=" + newLabel + "'", Trail.VARIABLES);

				// Every occurrence in the expanded text is replaced, including plain text that
				// matches. The search resumes after the inserted label, so a new label containing
				// the old one is not replaced again: old 'ab', new 'xab' turns 'ab ab' into 'xab
				// xab'.
				while ((start = sb.indexOf(oldLabel, end)) != -1) {

					sb.replace(start, start + oldLabel.length(), newLabel);

					end = start + newLabel.length();

					rc = true;

				}

				// setValue reparses the rewritten text, rebuilding variables, offsets and task
				// observers, even when nothing was replaced.
				setValue(sb.toString());

			}

			setRepaints(getVariables().size() + 1);

		}

		_logger.debug("VariableTextEditor::updateLabels() bottom", Trail.VARIABLES);
		
		// True only when at least one occurrence was replaced.
		return rc;

	}

	public void copyInsertedVariablesToClipboard() {

		_logger.debug("VariableTextEditor::copyInsertedVariablesToClipboard() top",
				Trail.VARIABLES);

		LinkedList<Variable> linkedList = new LinkedList<Variable>();

		// Copies every variable in list order, the same order toString maps them to markers.
		for (Variable variable : getVariables()) {

			linkedList.addLast(variable);

		}

		VariableTextClipboard.copyToClipboard(linkedList);

		_logger.debug("VariableTextEditor::copyInsertedVariablesToClipboard() bottom",
				Trail.VARIABLES);

	}

	public void setFilterPattern(Pattern filterPattern) {

		_filterPattern = filterPattern;

	}

	public Pattern getFilterPattern() {

		return _filterPattern;

	}

	
	public void setVariables(List<Variable> variables) {
		
		_variables = variables;
		
	}
	
	public List<Variable> getVariables() {
		
		return _variables;
		
	}
	
	
	public static boolean isDeleteKey() {

		return _isDeleteKey;

	}

	protected static void setIsDeleteKey(boolean isDeleteKey) {

		_isDeleteKey = isDeleteKey;

	}

	public static boolean isBackSpaceKey() {

		return _isBackSpaceKey;

	}

	protected static void setIsBackSpaceKey(boolean isBackSpaceKey) {

		_isBackSpaceKey = isBackSpaceKey;

	}

	protected StringBuilder getMarkedOutput() {

		return _markedOutput;

	}

	protected void setMarkedOutput(StringBuilder markedOutput) {

		_markedOutput = markedOutput;

	}

	protected Vector<StyledText> getStyledTextControls() {

		return _styledTextControls;

	}

	protected void setStyledTextControls(Vector<StyledText> styledTextControls) {

		_styledTextControls = styledTextControls;

	}

	protected Vector<Integer> getVariableOffsets() {

		return _variableOffsets;

	}

	protected void setVariableOffsets(Vector<Integer> variableOffsets) {

		_variableOffsets = variableOffsets;
		
	}

	protected Variable getInsertedVariable() {

		return _insertedVariable;

	}

	public void setInsertedVariable(Variable insertedVariable) {

		_insertedVariable = insertedVariable;

	}

	protected ArrayList<StyleRange> getStyleRanges() {

		return _styleRanges;

	}

	protected void setStyleRanges(ArrayList<StyleRange> styleRanges) {

		_styleRanges = styleRanges;

	}

	protected void setVariableParser(VariableParser variableParser) {
		
		_variableParser = variableParser;
		
	}
	
	protected VariableParser getVariableParser() {
		
		return _variableParser;
		
	}

	protected int getRepaints() {

		return _repaints;

	}

	protected void setRepaints(int repaints) {

		_repaints = repaints;

	}

	protected boolean isKeyboardInput() {
		
		return _isKeyboardInput;
		
	}
	
	
	public void setIsKeyboardInput(boolean isKeyboardInput) {
		
		_isKeyboardInput = isKeyboardInput;
		
	}
	
	protected int getCaretOffset() {
		
		return _caretOffset;
		
	}
	
	protected void setCaretOffset(int caretOffset) {
		
		_caretOffset = caretOffset;
		
	}
	

    /**
     * Variables in marker order; _variableOffsets and _styledTextControls use the same indexes.
     */
    private List<Variable> _variables = Lists.newArrayList();

	private static boolean _isDeleteKey;	
	private static boolean _isBackSpaceKey;
	private static boolean _isSelectAll;

	/**
	 * Offset passed to insertVariable; the control's caret is placed one past it.
	 */
	private int _caretOffset = 0;
	
	/**
	 * Set to the variable count plus one after most changes, or to reload's result when the text
	 * is modified.
	 */
	private int _repaints;
	
	private boolean _isKeyboardInput;
	
	private String _filter;

	/**
	 * Control text with one marker in place of each variable's formatted id; toString expands it.
	 */
	private StringBuilder _markedOutput;

	private ArrayList<StyleRange> _styleRanges = new ArrayList<StyleRange>();

	private Vector<StyledText> _styledTextControls = new Vector<StyledText>();

	private Vector<Integer> _variableOffsets = new Vector<Integer>();

	private StyledText _text;
	
	private VariableParser _variableParser;

	private Pattern _filterPattern;
	
	private Variable _insertedVariable;

}
