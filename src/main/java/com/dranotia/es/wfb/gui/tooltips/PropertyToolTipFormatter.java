/*
 * Builds a styled SWT tooltip from the validation errors of one Property. parseErrors clears all
 * state, then, when the property reports errors, writes an underlined "Problems" title followed by
 * one line per error, each text looked up through Messages by the error's message id. Every added
 * line appends one entry to both the indent and error-flag lists, and _currentPosition follows the
 * text length so each StyleRange lines up with what it styles.
 */
package com.dranotia.es.wfb.gui.tooltips;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.Property;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.widgets.Display;

public class PropertyToolTipFormatter implements ToolTipFormatter {
  private static final int PIXELS_PER_INDENT = 0;

  /**
   * These collections and the buffer stay null until initialize() runs, so parseErrors() or
   * reset() must be called before addError or any getter.
   */
  private Vector<StyleRange> _styleRanges;
  private int _currentPosition;
  private Vector<Boolean> _errorLines;

  private Vector<Integer> _lineIndents;
  private Property _property;
  private StringBuffer _validationText;
  private boolean _errorsExist;

  /**
   * A null property is rejected at once, since parseErrors reads its errors on every call.
   */
  public PropertyToolTipFormatter(Property property) {
    if (property == null) {
      throw new NullPointerException("The 'property' parameter is null");
    }

    _property = property;
  }

  private void addError(String text) {
    addError(null, text, 0);
  }

  /**
   * Each message begins with a newline, so it sits on its own line under the title. A non-null
   * prefix gets a bold range that starts at that newline and covers it plus the prefix: with the
   * title "Problems" ending at position 8, prefix "Name" and text "bad" give "\nNamebad", a range
   * of start 8 and length 5, and a new position of 16. Repeated messages are all added.
   */
  public void addError(String prefix, String text, int level) {
    if (text == null) {
      throw new NullPointerException("The 'text' parameter is null");
    }

    StringBuffer errorMessage = new StringBuffer("\n");

    if (prefix != null) {
      errorMessage.append(prefix);
      StyleRange nameStyleRange = new StyleRange(_currentPosition,
          (prefix.length() + 1), GuiConstants.COLOR_TEXT,
          GuiConstants.COLOR_TOOLTIP_BACKGROUND, SWT.BOLD);
      _styleRanges.addElement(nameStyleRange);
    }

    errorMessage.append(text);

    _validationText.append(errorMessage);
    _lineIndents.addElement(new Integer(level * PIXELS_PER_INDENT));
    _errorLines.addElement(new Boolean(true));

    // Counts the leading newline in the message length, so later ranges start where the text
    // actually ends.
    _currentPosition += errorMessage.length();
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

  private void addLine(String text, StyleRange styleRange, int indentLevel,
      boolean isError) {
    addText(text, styleRange);

    _lineIndents.addElement(indentLevel * PIXELS_PER_INDENT);
    _errorLines.addElement(isError);
  }

  private void addText(String text, StyleRange styleRange) {
    _validationText.append(text);
    _styleRanges.addElement(styleRange);
    _currentPosition += text.length();
  }

  /**
   * The title has no trailing newline; the leading newline of each error supplies the line break.
   */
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

  /**
   * Glyph width is the stored indent plus PIXELS_PER_INDENT; Display.getCurrent() needs the SWT UI
   * thread.
   */
  public Bullet getLineBullet(int line) {
    int currentIndent = _lineIndents.elementAt(line).intValue();
    _lineIndents.setElementAt(new Integer(5), line);
    StyleRange bulletStyle = new StyleRange();
    bulletStyle.metrics = new GlyphMetrics(0, 0, currentIndent
        + PIXELS_PER_INDENT);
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
   * The title is written only for a non-empty collection, and _errorsExist then becomes the result
   * of parseErrors. Each error is added with no prefix at level 0.
   */
  private void getPropertyErrors() {
    Collection<ValidationError> errors = _property.getValidationErrors();
    if (errors.size() > 0) {
      _errorsExist = true;
      addTitle("Problems");
    }

    
    for (ValidationError error : errors) {
      addError(Messages.getString(error.getMsgId()));
    }
  }

  public StyleRange[] getStyleRanges() {
    StyleRange[] styleRanges = new StyleRange[_styleRanges.size()];
    for (int i = 0; i < styleRanges.length; i++) {
      styleRanges[i] = _styleRanges.elementAt(i);
    }
    return styleRanges;
  }

  public String getText() {
    return _validationText.toString();
  }

  private void initialize() {
    _errorsExist = false;

    _validationText = new StringBuffer();
    _styleRanges = new Vector<StyleRange>();
    _lineIndents = new Vector<Integer>();
    _errorLines = new Vector<Boolean>();
    _currentPosition = 0;
  }

  /**
   * Rebuilds from scratch on every call, so a second call after the property's errors change shows
   * the current list rather than adding to the old one.
   */
  public boolean parseErrors() {
    initialize();

    getPropertyErrors();

    return _errorsExist;
  }

  public void reset() {
    initialize();
  }

}
