/*
 * Keeps a stored tree item selected during keyboard traversal. For traversal detail 8 or 16 it
 * selects that item in the stored tree and lets the traversal go ahead.
 */
package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Reselects a stored tree item when a traversal event arrives with traversal detail 8 or 16.
 */
public class PropertySheetTabTraverseListener implements TraverseListener
{

    WBLogger          _logger = WBLogger.getInstance(PropertySheetTabTraverseListener.class);
    private Composite _parent;
    private TreeItem  _treeItem;
    private Tree      _tree;

    /**
     * Sets neither the tree nor the item, and keyTraversed needs both for detail 8 or 16, so only
     * the Control constructor supplies them.
     */
    public PropertySheetTabTraverseListener(Composite parent)
    {
        _logger.debug("PropertySheetTabTraverseListener: parent: "+parent,Trail.NAVIGATION);
        _parent = parent;
    }

    public PropertySheetTabTraverseListener(Control control)
    {
        // Both values are read from the control's data under the keys "tree" and "treeItem", so
        // they must be set before this constructor runs.
        _tree = (Tree)control.getData("tree");
        _treeItem = (TreeItem)control.getData("treeItem");
    }

    public void keyTraversed(TraverseEvent e)
    {
        switch (e.detail)
        {
            case 8:
                _logger.debug("Heard arrow down! TraverseEvent: "+e,Trail.NAVIGATION);
                _tree.select(_treeItem);
                // doit is set to true so the traversal still proceeds after the item is
                // reselected.
                e.doit = true;
                break;
            case 16:
                _logger.debug("Heard arrow up! TraverseEvent: "+e,Trail.NAVIGATION);
                _tree.select(_treeItem);
                e.doit = true;
                break;
            default:
                break;
        }

    }

}
