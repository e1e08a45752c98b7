/*
 * Builds a styled SWT tooltip listing problems that callers push in one at a time through
 * addError. Each accepted error appends to one text buffer and records, in step, an optional bold
 * StyleRange and one entry each in the indent and error-flag lists, so index i of those two lists
 * always describes the i-th line added. _currentPosition tracks where the next range starts.
 * Content builds up until reset() discards it, and parseErrors only reports whether anything was
 * added.
 */
package com.dranotia.es.wfb.gui.tooltips;

import com.dranotia.es.wfb.gui.GuiConstants;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Display;

public class ProgramSourceToolTipFormatter implements ToolTipFormatter {
  /**
   * With zero pixels per indent, every recorded indent is 0 whatever level is passed.
   */
  private static final int PIXELS_PER_INDENT = 0;

  private Vector<StyleRange> _styleRanges = new Vector<StyleRange>();;
  private int _currentPosition = 0;
  private Vector<Boolean> _errorLines = new Vector<Boolean>();
  private Vector<Integer> _lineIndents = new Vector<Integer>();
  private StringBuffer _toolTipContent = new StringBuffer();
  private boolean _errorsExist = false;

  /**
   * Appends one problem unless its text already occurs anywhere in the content, so a message
   * contained in an earlier one is also dropped. The first error accepted while the content is
   * empty writes the underlined "Problems" title first. A non-null prefix is written directly
   * before the text with no separator and gets a bold range one character longer than the prefix.
   * Null text throws before anything changes.
   */
  public void addError(String prefix, String text, int level) {
    if( text == null ) {
      throw new NullPointerException("The 'text' parameter is null");
    }

    if( _toolTipContent.indexOf(text) == -1 ) {
      StringBuffer errorMessage = new StringBuffer();

      if( _toolTipContent.length() == 0 ) {
        addTitle("Problems\n");
      }

      if( prefix != null ) {
        errorMessage.append(prefix);
        StyleRange nameStyleRange = new StyleRange(_currentPosition,
            (prefix.length() + 1), GuiConstants.COLOR_TEXT,
            GuiConstants.COLOR_TOOLTIP_BACKGROUND, SWT.BOLD);
        _styleRanges.addElement(nameStyleRange);
      }
      errorMessage.append(text);

      // Errors after the first start on a new line; the title already ends with one.
      if( _errorLines.size() > 1 ) {
        _toolTipContent.append('\n');
      }
      _toolTipContent.append(errorMessage);
      _lineIndents.addElement(level * PIXELS_PER_INDENT);
      _errorLines.addElement(new Boolean(true));

      // Advances one past the appended message, for the newline written before the next error;
      // with "Problems\n" of 9 characters and "Err" added, content length is 12 and position 13.
      _currentPosition += (errorMessage.length() + 1);
    }
  }

  public void addError(String text) {
    addError(null, text, 0);
  }

  private StyleRange addLine(String text, int style, int indentLevel,
      boolean isError) {
    StyleRange styleRange = new StyleRange(_currentPosition, text.length(),
        GuiConstants.COLOR_TEXT, GuiConstants.COLOR_TOOLTIP_BACKGROUND, style);
    addText(text, styleRange);

    _lineIndents.addElement(indentLevel * PIXELS_PER_INDENT);
    _errorLines.addElement(isError);

    return styleRange;
  }

  private void addText(String text, StyleRange styleRange) {
    _toolTipContent.append(text);
    _styleRanges.addElement(styleRange);
    _currentPosition += text.length();
  }

  /**
   * Adds the title as a non-error line at level 0 with a bold, single-underlined range on the
   * error-title background; the caller's title carries its own trailing newline.
   */
  private void addTitle(String title) {
    StyleRange styleRange = new StyleRange(_currentPosition, title.length(),
        GuiConstants.COLOR_TEXT,
        GuiConstants.COLOR_TOOLTIP_ERROR_TITLE_BACKGROUND, SWT.BOLD);
    styleRange.underline = true;
    styleRange.underlineStyle = SWT.UNDERLINE_SINGLE;

    addLine(title, styleRange, 0, false);
  }

  private void addLine(String text, StyleRange styleRange, int indentLevel,
      boolean isError) {
    addText(text, styleRange);

    _lineIndents.addElement(indentLevel * PIXELS_PER_INDENT);
    _errorLines.addElement(isError);
  }

  public Boolean[] getErrorLines() {
    return _errorLines.toArray(new Boolean[0]);
  }

  /**
   * Glyph width is the line's stored indent plus PIXELS_PER_INDENT. Display.getCurrent() is null
   * off the SWT UI thread, so call this there. An index past the recorded lines throws
   * ArrayIndexOutOfBoundsException.
   */
  public Bullet getLineBullet(int line) {
    int currentIndent = _lineIndents.elementAt(line);
    _lineIndents.setElementAt(5, line);
    StyleRange bulletStyle = new StyleRange();
    bulletStyle.metrics = new GlyphMetrics(0, 0, (currentIndent +
        PIXELS_PER_INDENT));
    bulletStyle.foreground = Display.getCurrent().getSystemColor(
        SWT.COLOR_BLACK);

    return new Bullet(bulletStyle);
  }

  public Integer[] getLineIndents() {
    return _lineIndents.toArray(new Integer[0]);
  }

  public int getPixelsPerIndent() {

    return PIXELS_PER_INDENT;
  }

  /**
   * The array is new and in insertion order, but its entries are the StyleRange objects held here.
   */
  public StyleRange[] getStyleRanges() {
    StyleRange[] styleRanges = new StyleRange[_styleRanges.size()];
    for( int i = 0; i < styleRanges.length; i++ ) {
      styleRanges[i] = _styleRanges.elementAt(i);
    }
    return styleRanges;
  }

  public String getText() {
    return _toolTipContent.toString();
  }

  /**
   * Drops all text, ranges, indents and flags and sets the next range start back to 0, so the next
   * addError writes the title again.
   */
  private void initialize() {
    _errorsExist = false;

    _toolTipContent = new StringBuffer();
    _styleRanges = new Vector<StyleRange>();
    _lineIndents = new Vector<Integer>();
    _errorLines = new Vector<Boolean>();
    _currentPosition = 0;
  }

  public boolean parseErrors() {
    // errors are collected as they are added through addError()
    return _toolTipContent.length() > 0;
  }

  private void getErrors() {
  }

  public void reset() {
    initialize();
  }

}
