package com.dranotia.es.wfb.gui.panels;

import org.eclipse.swt.widgets.Composite;

/**
 * <p>This is the general API for all panels on the main window, namely, the Library, Workflow, and Design panels.
 * */
public interface Panel {
  /**
   * Builds the panel's widgets inside the given parent.
   */
  public void createControls(Composite shell);

  /**
   * Releases the panel's widgets.
   */
  public void dispose();
}
