/*
 * Accumulates a heading plus one error line per addError call into tooltip text with matching SWT
 * StyleRanges. The heading, from the "error.group.heading" message, is written while the text is
 * empty; each error follows on a new line as "subject - text", with the subject in bold. No method
 * clears the text, so errors build up for the object's lifetime.
 */
package com.dranotia.es.wfb.gui.tooltips;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.ValidationError;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class ToolTipErrorText {

  private int _currentPosition;

  private Vector<StyleRange> _toolTipStyleRanges;

  private StringBuffer _toolTipText = new StringBuffer();

  private WBLogger _logger;

  public ToolTipErrorText() {
    _logger = WBLogger.getInstance(ToolTipErrorText.class);
    _toolTipStyleRanges = new Vector<StyleRange>();
    _currentPosition = 0;
  }

  public void addError(String text) {
    addError(null, text);
  }

  /**
   * Skips the error when its text alone already occurs anywhere in the buffer, regardless of
   * subject, though the debug log records every call. Null text throws before anything is written.
   */
  public void addError(String subjectName, String text) {
    if( text == null ) {
      throw new NullPointerException("'text' cannot be null");
    }

    if( _toolTipText == null ) {
      _toolTipText = new StringBuffer();
    }

    if( _toolTipText.toString().equalsIgnoreCase("") ) {
      addHeader(Messages.getString("error.group.heading"));
    }

    _logger.debug("ValidationSummaryToolTip: addError(): " + subjectName + "-"
        + text);

    StringBuffer errorMessage = new StringBuffer();

    if( subjectName != null ) {
      errorMessage.append(subjectName + " - ");
    }
    errorMessage.append(text);

    if( _toolTipText.indexOf(text) == -1 ) {
      _toolTipText.append("\n" + errorMessage);

      if( subjectName != null ) {
        // Starts one past _currentPosition to skip the leading newline and spans only the subject:
        // with a 6-character heading, subject "Name" and text "bad" give "\nName - bad", a range
        // of start 7 and length 4, and a new position of 17.
        StyleRange nameStyleRange = new StyleRange(_currentPosition + 1,
            (subjectName.length()), GuiConstants.COLOR_TEXT, GuiConstants.COLOR_TOOLTIP_BACKGROUND, SWT.BOLD);
        _toolTipStyleRanges.addElement(nameStyleRange);
      }

      _currentPosition += (errorMessage.length() + 1);
    }
  }

  /**
   * The header moves _currentPosition by its own length only; each error adds one more for its
   * newline.
   */
  private void addHeader(String header) {
    if( _toolTipText == null ) {
      _toolTipText = new StringBuffer();
    }

    _toolTipText.append(header);

    StyleRange styleRange = new StyleRange(_currentPosition, header.length(), GuiConstants.COLOR_TEXT, GuiConstants.COLOR_TOOLTIP_BACKGROUND, SWT.BOLD);
    styleRange.underline = true;
    _toolTipStyleRanges.addElement(styleRange);

    _currentPosition += header.length();
  }

  /**
   * New array in insertion order holding the same StyleRange objects.
   */
  public StyleRange[] getToolTipStyleRanges() {
    StyleRange[] styleRanges = new StyleRange[_toolTipStyleRanges.size()];
    for( int i = 0; i < styleRanges.length; i++ ) {
      styleRanges[i] = _toolTipStyleRanges.elementAt(i);
    }
    return styleRanges;
  }

  public String getToolTipText() {
    return (_toolTipText != null) ? _toolTipText.toString() : null;
  }

  private void getTaskErrors(Task task) {
    Collection<ValidationError> errors = task.getPropertyErrors();

    String resourcePrefix;
    String resourceSuffix;

    if( !errors.isEmpty() ) {
      String taskLabel = task.getUserLabel();

      if( task.getTaskId().equals("system") ) {
        taskLabel = Messages.getString("panel.workflowProperties.label");
      } else if( task.hasAttribute(Task.Attributes.IS_SUB_TASK) ) {
        taskLabel = task.getParentTask().getUserLabel() + " "
            + task.getTaskType();
      }

      addHeader(taskLabel);
    }

    if( task.getTaskId().equals("system") ) {
      resourcePrefix = "solution.";
      resourceSuffix = "";
    } else {
      resourcePrefix = "property.";
      resourceSuffix = ".label";
    }

    for( ValidationError error : errors ) {
      addError(error.getSourceLabel(), error.getCause());
    }
  }
}
