/*
 * Contract shared by the tooltip formatters: build errors through addError or parseErrors, then
 * read text, style ranges, indents and error flags.
 */
package com.dranotia.es.wfb.gui.tooltips;

import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.StyleRange;

public interface ToolTipFormatter {

  void addError(String prefix, String text, int level);

  Boolean[] getErrorLines();

  Bullet getLineBullet(int line);

  Integer[] getLineIndents();

  int getPixelsPerIndent();

  StyleRange[] getStyleRanges();

  String getText();

  boolean parseErrors();

  void reset();
}
