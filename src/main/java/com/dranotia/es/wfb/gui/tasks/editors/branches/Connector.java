/*
 * A canvas that draws a gray horizontal bar with one short vertical tick per Connection, spaced
 * along the connection points' x positions. computeSize walks the connection points and stores the
 * minimum and maximum coordinates and the last x step in fields, which the paint listener reads.
 * The drawing therefore reflects the points only after a size computation has run; until then minx
 * and maxx keep their 9999 and -9999 starting values. The paint listener is removed when the
 * canvas is disposed.
 */
package com.dranotia.es.wfb.gui.tasks.editors.branches;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * this class used as connectors between the branch variable and the conditional
 * boxes on the branch properties tab
 */
public class Connector extends Canvas
{
  protected int _connectorWidth;

  PaintListener paintListener;

  private int _branchWidth;

  private ArrayList<Connection> _connections;

  /**
   * The gap between the last two connection x values; the ticks are spaced evenly by it, starting
   * at minx.
   */
  private int _delta = 0;

  private Rectangle _drawingArea;

  private int minx = 9999;

  private int maxx = -9999;

  private int miny = 9999;

  private int maxy = -9999;

  public Connector(Composite parent, int style,
                   ArrayList<Connection> connections)
  {
    super(parent, style | 8 | 0);
    setLayout(new FillLayout());
    _connections = connections;

    paintListener = new PaintListener()
    {
      private GC gc;

      private void drawHorizontalLine(Rectangle drawingArea)
      {
        gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
        gc.setLineWidth(10);
        gc.setLineCap(SWT.CAP_FLAT);
        gc.drawLine(minx, drawingArea.y, maxx, drawingArea.y);
      }

      // Ticks are 5 pixels wide and 20 pixels tall, drawn from the top of the client area 2 pixels
      // left of each x. They keep the gray color set by drawHorizontalLine.
      private void drawVerticalLines(Rectangle drawingArea)
      {

        gc.setLineWidth(5);
        int currentx = minx;
        for (int i = 0; i < _connections.size(); i++)
        {
          int x = currentx - 2;

          gc.drawLine(x, drawingArea.y, x, drawingArea.y + 20);

          currentx = currentx + _delta;
        }

      }

      public void paintControl(PaintEvent e)
      {
        gc = e.gc;
        int lineWidth = 10;

        gc.setLineWidth(lineWidth);

        Rectangle drawingArea = getClientArea();
        drawHorizontalLine(drawingArea);
        drawVerticalLines(drawingArea);
      }

    };
    addPaintListener(paintListener);

    addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        removePaintListener(paintListener);
      }
    });

  }

  public Point computeSize(int hint, int hint2)
  {
    return computeSize(hint, hint2, true);
  }

  /**
   * Width spans the points' x range plus 5, and height is fixed at 25. Example: with points at x
   * 10, 60 and 110, the steps from prevX are 10, 50 and 50, so _delta is 50. That gives a width of
   * 105, and ticks drawn at x 8, 58 and 108.
   */
  public Point computeSize(int hint, int hint2, boolean changed)
  {

    Connection conn;

    // Bounds are reset on every call so that points which moved or were removed do not widen the
    // result.
    miny = 9999;
    minx = 9999;
    maxy = -9999;
    maxx = -9999;

    int prevX = 0;

    for (Iterator iter = _connections.iterator(); iter.hasNext();)
    {
      conn = (Connection) iter.next();

      Point p = conn.getConnectionPoint();

      _delta = p.x - prevX;

      minx = Math.min(p.x, minx);
      maxx = Math.max(p.x, maxx);

      miny = Math.min(p.y, miny);
      maxy = Math.max(p.y, maxy);

      prevX = p.x;

    }

    int w = (maxx - minx) + 5;
    int h = 25;

    return new Point(w, h);
  }

}
