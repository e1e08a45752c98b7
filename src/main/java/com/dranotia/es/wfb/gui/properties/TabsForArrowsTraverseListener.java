package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/*
 * On arrow up/down, selects the tree item stored on the control and lets the traversal proceed.
 */
public class TabsForArrowsTraverseListener implements TraverseListener{
    /**
     * Hooked to a control carrying "tree" and "treeItem" data; arrow up/down re-select that tree
     * item and let traversal go on.
     */
    WBLogger _logger = WBLogger.getInstance(TabsForArrowsTraverseListener.class);
    private Composite _parent;
    private TreeItem _treeItem;
    private Tree _tree;

    /**
     * Sets only the parent; keyTraversed reads the "tree" and "treeItem" data from it, because the
     * property sheet stores them there after the editor is built.
     */
    public TabsForArrowsTraverseListener(Composite parent) {
        _logger.debug("TabsForArrowsTraverseListener: parent: " + parent, Trail.NAVIGATION);
        _parent = parent;
    }

    public TabsForArrowsTraverseListener(Control control){
        // Casts fail with ClassCastException if the data stored under these keys has another type.
        _tree = (Tree)control.getData("tree");
        _treeItem = (TreeItem)control.getData("treeItem");
    }

    public void keyTraversed(TraverseEvent e){
        if (_parent != null) {
            _tree = (Tree)_parent.getData("tree");
            _treeItem = (TreeItem)_parent.getData("treeItem");
        }
        switch(e.keyCode){
            case SWT.ARROW_UP:
                _logger.debug("Heard arrow up!" + e, Trail.NAVIGATION);
                _tree.select(_treeItem);
                // Leaves traversal enabled so focus still moves after the selection changes.
                e.doit = true;
                break;
            case SWT.ARROW_DOWN:
                _logger.debug("Heard arrow down!" + e, Trail.NAVIGATION);
                _tree.select(_treeItem);
                e.doit = true;
                break;
                default:
                    break;
        }
    }
}
