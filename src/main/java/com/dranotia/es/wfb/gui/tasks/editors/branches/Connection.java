package com.dranotia.es.wfb.gui.tasks.editors.branches;

import org.eclipse.swt.graphics.Point;

/**
 * Something a Connector draws a line to.
 */
public interface Connection
{
  /**
   *
   * @return Point the point where the given connection should be placed.
   */
  public Point getConnectionPoint();
}
