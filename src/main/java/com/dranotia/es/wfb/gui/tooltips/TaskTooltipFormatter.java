/*
 * Builds a styled SWT tooltip from the validation errors of one Task, read from both its TaskNode
 * and the task itself. parseErrors clears all state and walks the task: if either source has
 * errors it writes an underlined "Problems" title, bold task-label headers where the task's
 * attributes call for them, and one "subject - cause" line per error, node errors before task
 * errors. Every added line pushes one indent and one error flag in step, and _currentPosition
 * follows the text length so each StyleRange covers its characters.
 */
package com.dranotia.es.wfb.gui.tooltips;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.TaskNode;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Display;

public class TaskTooltipFormatter implements ToolTipFormatter {

  private int _currentPosition;
  private Vector<Boolean> _errorLines;
  private boolean _errorsExist;
  private Vector<Integer> _lineIndents;
  /**
   * Multiplied into each indent as a line is added, and added again to bullet widths when
   * getLineBullet runs.
   */
  private int _pixelsPerIndent = 20;
  private Task _task;
  private Vector<StyleRange> _validationStyleRanges;

  private StringBuffer _validationText = new StringBuffer();

  /**
   * Fields other than the text buffer stay null until parseErrors() or reset() runs, so one of
   * them must be called first.
   */
  public TaskTooltipFormatter(Task task) {
    if (task == null) {
      throw new NullPointerException("The 'task' parameter is null");
    }

    _task = task;
  }

  /**
   * Builds "\n" + subject + " - " + text and skips it when that whole line already occurs, so the
   * same cause under another subject is kept. The bold range starts at the newline and covers it
   * plus the subject. Indent is one level deeper than requested: level 1 at 20 pixels per indent
   * records 40.
   */
  public void addError(String subjectName, String text, int level) {
    if (subjectName == null) {
      throw new NullPointerException("'propertyName' parameter cannot be null");
    }

    if (text == null) {
      throw new NullPointerException("'text' parameter cannot be null");
    }

    StringBuffer errorMessage = new StringBuffer("\n");
    errorMessage.append(subjectName);
    errorMessage.append(" - " + text);

    if (_validationText.indexOf(errorMessage.toString()) == -1) {
      _validationText.append(errorMessage);
      StyleRange nameStyleRange = new StyleRange(_currentPosition,
          (subjectName.length() + 1), GuiConstants.COLOR_TEXT,
          GuiConstants.COLOR_TOOLTIP_BACKGROUND, SWT.BOLD);
      _lineIndents.addElement(new Integer((level + 1) * _pixelsPerIndent));
      _errorLines.addElement(new Boolean(true));
      _validationStyleRanges.addElement(nameStyleRange);

      _currentPosition += errorMessage.length();
    }
  }

  /**
   * The underline is set after addLine has stored the range, which takes effect because the stored
   * range is this same object.
   */
  private void addHeader(String text, int indent) {
    if (_validationText.length() > 0) {
      _validationText.append("\n");
      _currentPosition++;
    }
    StyleRange styleRange = addLine(text, SWT.BOLD, indent, false);
    styleRange.underline = true;
  }

  private void addItalics(String italicText) {
    if (_validationText.length() > 0) {
      _validationText.append("\n");
      _currentPosition++;
    }
    _validationText.append(italicText);
    StyleRange styleRange = new StyleRange(_currentPosition, italicText
        .length(), GuiConstants.COLOR_TEXT,
        GuiConstants.COLOR_TOOLTIP_BACKGROUND, SWT.ITALIC);
    styleRange.underline = false;
    _lineIndents.addElement(new Integer(1 * _pixelsPerIndent));
    _errorLines.addElement(new Boolean(false));
    _validationStyleRanges.addElement(styleRange);

    _currentPosition += italicText.length();

  }

  private StyleRange addLine(String text, int style, int indentLevel,
      boolean isError) {
    StyleRange styleRange = new StyleRange(_currentPosition, text.length(),
        GuiConstants.COLOR_TEXT, GuiConstants.COLOR_TOOLTIP_BACKGROUND, style);
    addText(text, styleRange);

    _lineIndents.addElement(indentLevel * _pixelsPerIndent);
    _errorLines.addElement(isError);

    return styleRange;
  }

  private void addLine(String text, StyleRange styleRange, int indentLevel,
      boolean isError) {
    addText(text, styleRange);

    _lineIndents.addElement(indentLevel * _pixelsPerIndent);
    _errorLines.addElement(isError);
  }

  private void addText(String text, StyleRange styleRange) {
    _validationText.append(text);
    _validationStyleRanges.addElement(styleRange);
    _currentPosition += text.length();
  }

  private void addTitle(String title) {
    StyleRange styleRange = new StyleRange(_currentPosition, title.length(),
        GuiConstants.COLOR_TEXT,
        GuiConstants.COLOR_TOOLTIP_ERROR_TITLE_BACKGROUND, SWT.BOLD);
    styleRange.underline = true;
    styleRange.underlineStyle = SWT.UNDERLINE_SINGLE;

    addLine(title, styleRange, 0, false);
  }

  public Boolean[] getErrorLines() {
    return _errorLines.toArray(new Boolean[0]);
  }

  private int getIndentLevel(Task task) {
    int indent = 1;

    if (task.hasAttribute(Task.Attributes.CAN_BE_SUBTASKED)) {
      indent = 2;
    }

    return indent;
  }

  /**
   * Glyph width is the stored indent plus one more _pixelsPerIndent: a level-0 error stored as 20
   * gives width 40 at the default. Display.getCurrent() needs the SWT UI thread.
   */
  public Bullet getLineBullet(int line) {
    int currentIndent = _lineIndents.elementAt(line).intValue();
    _lineIndents.setElementAt(new Integer(5), line);
    StyleRange bulletStyle = new StyleRange();
    bulletStyle.metrics = new GlyphMetrics(0, 0, currentIndent
        + _pixelsPerIndent);
    bulletStyle.foreground = Display.getCurrent().getSystemColor(
        SWT.COLOR_BLACK);

    return new Bullet(bulletStyle);
  }

  public Integer[] getLineIndents() {
    return _lineIndents.toArray(new Integer[0]);
  }

  public int getPixelsPerIndent() {
    return _pixelsPerIndent;
  }

  public StyleRange[] getStyleRanges() {
    StyleRange[] styleRanges = new StyleRange[_validationStyleRanges.size()];
    for (int i = 0; i < styleRanges.length; i++) {
      styleRanges[i] = _validationStyleRanges.elementAt(i);
    }
    return styleRanges;
  }

  /**
   * Tasks that can be subtasked start one indent level deeper than other tasks.
   */
  private void getTaskErrors(Task task) {
    if (!task.hasAttribute(Task.Attributes.CAN_BE_SUBTASKED)) {
      getTaskErrors(task, 0);
    } else {
      getTaskErrors(task, 1);
    }
  }

  private void getTaskErrors(Task task, int taskIndentLevel) {

    TaskNode node = task.getTaskNode();
    // Writes nothing, and leaves _errorsExist false, when neither the node nor the task has
    // validation errors.
    if( !(node.hasValidationErrors() || task.hasValidationErrors()) ) {
      return;
    }

    String taskLabel = task.getUserLabel();
    // System tasks show the workflow-properties label from Messages in place of their user label.
    if( task.getTaskClassification() == Task.TaskClassification.SYSTEM ) {
      taskLabel = Messages.getString("panel.workflowProperties.label");
    }


    // The title is written only for the formatter's own task, compared by identity.
    if( task == _task ) {
      addTitle("Problems");
    }

    if( !_errorsExist ) {
      _errorsExist = true;
    }

    boolean headerAlreadyAdded = false;

    Collection<ValidationError> errors = node.getValidationErrors();
    for( ValidationError error : errors ) {
      // A task that can be subtasked gets the header before every error; a subtask gets it once
      // per call, since headerAlreadyAdded is shared by both loops; any other task gets none. The
      // header is added before addError, so it appears even when that error line is dropped as a
      // duplicate.
      if( task.hasAttribute(Task.Attributes.CAN_BE_SUBTASKED) ||
          (task.hasAttribute(Task.Attributes.IS_SUB_TASK) 
              && !headerAlreadyAdded) ) {
        addHeader(taskLabel, taskIndentLevel);
        headerAlreadyAdded = true;
      }
      addError(error.getSourceLabel(), error.getCause(), taskIndentLevel);
    }

    errors = task.getValidationErrors();

    for( ValidationError error : errors ) {
      if( task.hasAttribute(Task.Attributes.CAN_BE_SUBTASKED) ||
          (task.hasAttribute(Task.Attributes.IS_SUB_TASK) 
              && !headerAlreadyAdded) ) {
        addHeader(taskLabel, taskIndentLevel);
        headerAlreadyAdded = true;
      }
      addError(error.getSourceLabel(), error.getCause(), taskIndentLevel);
    }



  }

  public String getText() {
    return _validationText.toString();
  }

  private void initialize() {
    _errorsExist = false;

    _validationText = new StringBuffer();
    _validationStyleRanges = new Vector<StyleRange>();
    _lineIndents = new Vector<Integer>();
    _errorLines = new Vector<Boolean>();
    _currentPosition = 0;
  }

  /**
   * Rebuilds from the task on every call and returns whether any errors were found.
   */
  public boolean parseErrors() {
    initialize();

    getTaskErrors(_task);

    return _errorsExist;
  }

  public void reset() {
    initialize();
  }

  /**
   * Indents already recorded keep their old scale.
   */
  public void setPixelsPerIndent(int pixelsPerIndent) {
    _pixelsPerIndent = pixelsPerIndent;
  }

}
