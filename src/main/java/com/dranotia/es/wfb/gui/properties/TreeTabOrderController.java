/*
 * Keeps Tab and arrow-key traversal within the expanded part of a properties tree by attaching a
 * traverse listener to the first and last editable controls. One shared instance is set up through
 * initialize with the tree and its top-level categories. handleExpandCollapse,
 * resetCircularTabListener, or a mouse press on the last control then recompute both ends by
 * searching the expanded categories depth-first. The ends found are kept in outer-instance fields
 * that the inner listener classes read, so each new CircularTabListener replaces the ends seen by
 * every earlier one. initialize must run before any lookup, because the searches read the stored
 * category list and tree.
 */
package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.WorkflowBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetCategory;

/*
 * Amends the tab order of the properties tree so that traversal cycles
 * between the first and last controls of the expanded categories.
 */
public class TreeTabOrderController {
    /**
     * Static, so it is shared by every listener instance; MyMouseListener compares against it so
     * that it rewires traversal only when the last control has changed.
     */
    public static Control _previousLastControl;

    private static TreeTabOrderController _tabOrderController;

    /**
     * Created lazily on the first call and returned unchanged afterwards, so all callers share the
     * same category list and tree.
     */
    public static TreeTabOrderController getInstance() {
        if (_tabOrderController == null) {
            _tabOrderController = new TreeTabOrderController();
        }
        return _tabOrderController;
    }

    public List<PropertySheetCategory> getCategoryList() {
        return _categoryList;
    }

    /**
     * Requires a non-empty vector; with no entries, elementAt(-1) throws
     * ArrayIndexOutOfBoundsException.
     */
    protected PropertyEditor getCellEditorFromLastEntry(
        Vector<IPropertySheetEntry> entries) {
        return (PropertyEditor) entries.elementAt(entries.size() - 1)
            .getEditor(_tree);
    }

    /**
     * Narrows a control to the one that should receive traversal: a StateControl gives its wrapped
     * control, StyledText, Button and Spinner are returned as they are, and any other live
     * Composite gives the second entry of its tab list when that list has more than one entry. For
     * example, a composite with tab list [a, b] yields b; anything else is returned unchanged.
     */
    protected Control getControl(Control control) {
        Control[] tabList;
        Control returnControl = control;

        if (control instanceof StateControl) {
            returnControl = ((StateControl) control).getControl();
        } else if (control instanceof StyledText) {
            returnControl = control;
        } else if (control instanceof Button) {
            returnControl = control;
        } else if (control instanceof Spinner) {
            returnControl = control;
        } else if (control instanceof Composite) {
            if (!control.isDisposed()) {
                tabList = ((Composite) control).getTabList();

                if (tabList.length > 1) {
                    returnControl = tabList[1];
                }
            }
        }

        return returnControl;
    }

    public Control getControl(PropertyEditor cellEditor) {
        return getControl(getControlFromEditor(cellEditor));
    }

    /**
     * If the editor's property control has a box default, its top control is used; otherwise the
     * editor's own control is used, unwrapped to its base control when it is a PropertyControl.
     */
    private Control getControlFromEditor(PropertyEditor cellEditor) {
        Control control = null;
        PropertyControl propertyControl = null;

        propertyControl = cellEditor.getPropertyControl();

        if (propertyControl.hasBoxDefault()) {
            control = propertyControl.getTopControl();
        } else {
            control = cellEditor.getControl();

            if (control instanceof PropertyControl) {
                control = ((PropertyControl) control).getBaseControl();
            }
        }

        return control;
    }

    /**
     * Unlike getLastControl, this takes only the top control of a PropertyControl and does not
     * pass the result through getControl.
     */
    public Control getFirstControl() {
        // Refresh _firstEditor from the current expansion state.
        getFirstEditor(_categoryList);

        Control control = null;

        if (_firstEditor != null) {
            control = _firstEditor.getControl();

            if (control instanceof PropertyControl) {
                control = ((PropertyControl) control).getTopControl();
            }
        }

        return control;
    }

    /**
     * Walks the categories depth-first and stops at the first expanded category that has entries,
     * taking the editor of its first entry. An expanded category with no entries is searched
     * through its child categories instead. If nothing is found, _firstEditor keeps whatever value
     * it had before.
     */
    private boolean getFirstEditor(Vector<PropertySheetCategory> categories) {
        PropertyEditor candidateEditor = null;

        boolean foundFirstEditor = false;
        PropertySheetCategory category = null;

        for (int i = 0; !foundFirstEditor && i < categories.size(); i++) {
            category = categories.elementAt(i);

            if (category.isExpanded()) {
                Vector<IPropertySheetEntry> childEntries = category.getChildEntries();

                if (childEntries.size() > 0) {
                    candidateEditor = (PropertyEditor) childEntries.elementAt(0)
                        .getEditor(_tree);
                    foundFirstEditor = true;
                } else {
                    Vector<PropertySheetCategory> childCategories = category.getChildCategories();

                    if (childCategories.size() > 0) {
                        // The recursive call sets _firstEditor itself when it succeeds, because
                        // candidateEditor stays null at this level.
                        foundFirstEditor = getFirstEditor(childCategories);
                    }
                }
            }
        }

        if (candidateEditor != null) {
            _firstEditor = candidateEditor;
        }

        return foundFirstEditor;
    }

    Vector<Control> _controls = null;

    public Control getLastControl() {
        Control control = null;

        boolean expandedCategoryFound = getLastExpandedCategory(_categoryList);

        if (expandedCategoryFound) {
            Vector<IPropertySheetEntry> entries = _lastExpandedCategory.getChildEntries();
            PropertyEditor cellEditor = getCellEditorFromLastEntry(entries);
            control = getControl(getControlFromEditor(cellEditor));
        }

        return control;
    }

    /**
     * Scans from the last category backwards, descending into expanded categories, and picks the
     * first expanded category that has no child categories. For example, with top-level [A
     * expanded, B collapsed] and A having no children, A is chosen. An expanded category whose
     * children are all collapsed makes the scan continue with its earlier siblings.
     */
    private boolean getLastExpandedCategory(List<PropertySheetCategory> categoryList) {
        boolean lastExpandedCategoryFound = false;

        if (categoryList != null) {
            for (int i = categoryList.size() - 1;
                    !lastExpandedCategoryFound && (i >= 0); i--) {
                PropertySheetCategory category = categoryList.get(i);

                if (category != null && category.isExpanded()) {
                    Vector<PropertySheetCategory> childCategories = category.getChildCategories();

                    if (childCategories.size() == 0) {
                        _lastExpandedCategory = category;
                        lastExpandedCategoryFound = true;
                    } else {
                        lastExpandedCategoryFound = getLastExpandedCategory(childCategories);
                    }
                }
            }
        }

        return lastExpandedCategoryFound;
    }

    public Composite getParent() {
        return _parent;
    }

    /**
     * First records the new expansion flag on the matching top-level categories, then recomputes
     * both ends. The listener is attached only when both ends exist and are not disposed.
     */
    public void handleExpandCollapse(PropertySheetCategory eventCategory,
        boolean needToExpandThisNode) {
        if (eventCategory != null) {
            setIsExpanded(eventCategory, needToExpandThisNode);

            Control firstControl = getFirstControl();
            Control lastControl = getLastControl();

            if (firstControl != null && !firstControl.isDisposed() &&
                    lastControl != null && !lastControl.isDisposed()) {
                setCircularTabListener(firstControl, lastControl);
            }
        }
    }

    /**
     * parent must be the properties Tree itself, because it is cast to Tree here; any other
     * composite throws ClassCastException.
     */
    public void initialize(Composite parent, Vector<PropertySheetCategory> categoryList) {
        setParent(parent);
        setCategoryList(categoryList);

        // Add tree listener for collapse/expand events.
        _tree = (Tree) parent;
        _tree.addTreeListener(new MyTreeListener());
        _tree.addTraverseListener(new MyTraverseListener());
    }

    public void initialize(Composite parent, PropertySheetCategory[] categoryList) {
        // Convert the array list to a vector.
        Vector<PropertySheetCategory> list = new Vector<PropertySheetCategory>(Arrays.asList(
                    categoryList));
        initialize(parent, list);
    }

    public class CircularTabListener implements TraverseListener {
        public CircularTabListener(Control firstControl, Control lastControl) {
            _logger.debug("First control == " + firstControl, Trail.NAVIGATION);
            _logger.debug("Last control == " + lastControl, Trail.NAVIGATION);
            _firstControl = firstControl;
            _lastControl = lastControl;
            // A Verify event whose text is a tab is cancelled, so pressing Tab in the first
            // control does not insert a tab character.
            _firstControl.addListener(SWT.Verify, new Listener() {
                    public void handleEvent(Event event) {

                        if (event.text.equalsIgnoreCase("\t")) {
                            event.doit = false;
                        }
                    }
                });
        }

        /**
         * Up and down arrows are first remapped to previous and next tab, so the checks below
         * handle them in the same way as Tab and Shift-Tab.
         */
        public void keyTraversed(TraverseEvent event) {
            _logger.debug(event.toString(), Trail.NAVIGATION);

            // Arrow up and down act like shift-tab and tab.
            switch (event.keyCode) {
            case SWT.ARROW_UP:
                event.detail = SWT.TRAVERSE_TAB_PREVIOUS;
                break;
            case SWT.ARROW_DOWN:
                event.detail = SWT.TRAVERSE_TAB_NEXT;
                break;
            default:
                break;
            }

            // If it's a tab, handle tab cases.
            if (event.detail == SWT.TRAVERSE_TAB_NEXT) {
                Control control = (Control) event.widget;

                // To cycle from top to bottom, must have
                // two controls that aren't really the same object.
                if (_firstControl != _lastControl) {
                    if (control == _firstControl) {
                        event.doit = true;
                    } else if (control == _lastControl) {
                        event.doit = false;
                    }
                } else {
                    event.doit = false;
                }
            } else if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                Control control = (Control) event.widget;

                // Backward traversal is blocked on the first control and allowed from the last,
                // mirroring the forward case.
                if (control == _firstControl) {
                    event.doit = false;
                } else if (control == _lastControl) {
                    event.doit = true;
                }
            }
            else if (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
                Control control = (Control) event.widget;

                // Only a left arrow on the first control is let through here. navigationArrow then
                // decides whether the caret is at the start of the field before the shell's
                // WorkflowBuilder design panel is queried.
                if ((control == _firstControl) &&
                        (event.keyCode == SWT.ARROW_LEFT)) {
                    event.doit = true;

                    if (navigationArrow(event.keyCode, control)) {
                        WorkflowBuilder workFlowBuilder = (WorkflowBuilder) _firstControl.getShell()
                            .getData();
                        workFlowBuilder.getDesignPanel()
                            .getCurrentSelection();
                    }
                }
            }
        }

        // True for arrow left at caret offset 0, or when the control is not a StyledText.
        private boolean navigationArrow(int keyPress, Control control) {
            boolean same;

            StyledText styledText = null;
            int editPos = 0;

            try {
                styledText = (StyledText) control;
                editPos = styledText.getCaretOffset();
            } catch (Exception e) {
                return true;
            }

            same = keyPress == SWT.ARROW_LEFT;
            same = same && (editPos == 0);

            return same;
        }
    }

    /**
     * Registered on the last control for mouse-down events. It rewires the circular listener only
     * when the current last control differs from the one recorded.
     */
    public class MyMouseListener implements Listener {
        public void handleEvent(Event event) {
            Control lastControl = getLastControl();

            if (_previousLastControl != lastControl) {
                _previousLastControl = lastControl;
                setCircularTabListener(getFirstControl(), lastControl);
            }

            _logger.debug("button: " + event.button);
            _logger.debug("control: " + (lastControl == null ? null : lastControl.getClass()));
        }
    }

    /**
     * Blocks any traversal from the tree while every top-level category is collapsed.
     */
    public class MyTraverseListener implements TraverseListener {
        public void keyTraversed(TraverseEvent event) {
            if (isTreeCollapsed()) {
                event.doit = false;
            }
        }
    }

    public class MyTreeListener implements TreeListener {
        protected void resetCircularTabListener(TreeEvent event,
            boolean needToExpandThisNode) {
            PropertySheetCategory eventCategory = (PropertySheetCategory) event.item.getData();

            handleExpandCollapse(eventCategory, needToExpandThisNode);
        }

        public void treeCollapsed(TreeEvent event) {
        }

        public void treeExpanded(TreeEvent event) {
        }
    }

    /**
     * Checks only top-level categories; an empty list counts as collapsed, and a list that was
     * never set throws NullPointerException.
     */
    public boolean isTreeCollapsed() {
        boolean isCollapsed = true;

        List<PropertySheetCategory> list = getCategoryList();

        for (PropertySheetCategory category : list) {
            if (category.isExpanded()) {
                isCollapsed = false;

                break;
            }
        }

        return isCollapsed;
    }

    /**
     * Records the current last control before wiring, so a later mouse press on that same control
     * does not wire it again.
     */
    public void resetCircularTabListener() {
        Control lastControl = getLastControl();
        _previousLastControl = lastControl;
        setCircularTabListener(getFirstControl(), lastControl);
    }

    public void setCategoryList(Vector<PropertySheetCategory> categoryList) {
        _categoryList = categoryList;
    }

    /**
     * Nothing is wired unless both ends are non-null. The same listener goes on both controls
     * because keyTraversed tells them apart by comparing event.widget against the stored ends.
     */
    public void setCircularTabListener(Control firstControl,
        Control lastControl) {
        if ((firstControl != null) && (lastControl != null)) {
            CircularTabListener listener = new CircularTabListener(firstControl,
                    lastControl);
            firstControl.addTraverseListener(listener);
            lastControl.addTraverseListener(listener);

            lastControl.addListener(SWT.MouseDown, new MyMouseListener());
        }
    }

    /**
     * Matches by category name, not by identity, and only within the top-level list, so every
     * top-level category with that name gets the flag.
     */
    protected void setIsExpanded(PropertySheetCategory eventCategory,
        boolean isExpanded) {
        List<PropertySheetCategory> list = getCategoryList();

        if (list != null) {
            Iterator<PropertySheetCategory> i = list.iterator();
            PropertySheetCategory category;

            while (i.hasNext()) {
                category = i.next();

                if (eventCategory.getCategoryName()
                                     .equals(category.getCategoryName())) {
                    category.setIsExpanded(isExpanded);
                }
            }
        }
    }

    public void setParent(Composite parent) {
        _parent = parent;
    }

    /**
     * Set as a side effect of getFirstEditor and read by getFirstControl.
     */
    private PropertyEditor _firstEditor;
    /**
     * Set as a side effect of getLastExpandedCategory and read by getLastControl.
     */
    private PropertySheetCategory _lastExpandedCategory;

    private WBLogger _logger = WBLogger.getInstance(TreeTabOrderController.class);
    private Composite _parent;
    private Tree _tree;

    private Vector<PropertySheetCategory> _categoryList;
    /**
     * These ends are written by each CircularTabListener constructor and read by all
     * CircularTabListener instances.
     */
    private Control _firstControl;
    private Control _lastControl;

    private Control[] _tabList;
}
