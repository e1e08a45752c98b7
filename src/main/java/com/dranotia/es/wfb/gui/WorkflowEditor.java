package com.dranotia.es.wfb.gui;

import com.dranotia.es.wfb.gui.panels.DesignArea;

import org.eclipse.swt.widgets.Composite;

/**
 * Either the workflow editing "perspective" or the imported flow
 * editor (inside the workflow editor) or the driver flow editor. This
 * is the object used to represent a top-level "flow editing area" - e.g., an
 * overall "perspective" in Eclipse terminology.
 */
public interface WorkflowEditor
{
    /**
     * Return the content of this workflow editor; could be a tab folder or
     * just a single design panel. Used for layout of the main window.
     *
     * @return A control representing the entire contents of this screen.
     */
    Composite getContent();

    /**
     * Used to get the properly active design area for the content; the caller
     * shouldn't need to care whether there are multiple tabs or a single panel.
     * If there are multiple tabs, then this should return the design area in the
     * "active" tab.
     *
     * @return The "active" design area from this workflow editor.
     */
    DesignArea getActiveDesignArea();

    /**
     * Called to trigger a repaint (or to handle details like updating the
     * listing of open (imported) files when such files are introduced.
     */
    void refresh();

    /**
     * A "return to workflow" editor.
     * @param basicEditor
     */
    void setReturnToWorkflowEditor ( WorkflowEditor basicEditor );
}
