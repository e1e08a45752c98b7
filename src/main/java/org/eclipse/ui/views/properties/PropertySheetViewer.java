package org.eclipse.ui.views.properties;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.panels.TaskCategories;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolBar;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.Workflow;
import com.dranotia.es.wfb.model.navigation.NavigatorConfigurationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Viewer showing the property sheet categories and entries of a task in a tree.
 */
public class PropertySheetViewer  extends Viewer {

	/**
	 * Localized column header names.
	 */
	private static String [] _columnLabels = {
		Messages.getString("propertysheet.columnHeader.name.label"),
		Messages.getString("propertysheet.columnHeader.value.label")};

	/*
	 * The categories shown by this viewer.
	 */
	private Vector<PropertySheetCategory> _categories;

	/**
	 * The current cell editor; <code>null</code> if none.
	 */
	private CellEditor _cellEditor;

	private ToolItem _collapseAllButton;

	/**
	 * The column in which the cell editor is placed.
	 */
	private int _columnToEdit = 1;

	/**
	 * Set only while the selected tree item holds a subtask; otherwise null together with
	 * _currentSubtaskItem.
	 */
	protected Task _currentSubtask;
	
	protected TreeItem _currentSubtaskItem;
	
	/**
	 * Listener used to notify the cell editor of value changes and user
	 * cancels.
	 */
	private ICellEditorListener _editorListener;

	/**
	 * The tree editors used to show the editors of the entries.
	 */
	private Vector<TreeEditor> _treeEditors = new Vector<TreeEditor>();

	/**
	 * Listens for changes to entries.
	 */
	private IPropertySheetEntryListener _entryListener;

	/**
	 * Maps IPropertySheetEntries to TreeItems.
	 */
	private HashMap<Object, TreeItem> _entryToItemMap = new HashMap<Object, TreeItem>();

	/**
	 * Both buttons come from the shared toolbar singleton and are enabled by updateToolbarButtons.
	 */
	private ToolItem _expandAllButton;

	/**
	 * Maps a ToolItem to one or more SelectionListener objects.
	 * This is necessary because there can be multiple definitions of a 
	 * button on the screen, especially during fast page switching, 
	 * and this code needs to ensure all of those buttons have the 
	 * listeners removed. 
	 */
	private Multimap<ToolItem, SelectionListener> _selectionListenerMultiMap = ArrayListMultimap.create();
	
	/**
	 * Indicates whether this PropertySheetViewer is on top (visible, receiving user input),
	 * or is below another PropertySheetViewer
	 */
	private boolean _isOnTop;

	/**
	 * On by default. Set off by the caller.
	 */
	private boolean _isShowingCategories = true;

	/**
	 * WorkflowBuilder default Logger.
	 */
	WBLogger _logger = WBLogger.getInstance(PropertySheetViewer.class);

	/**
	 * Keep track of how many nodes are currently open, so we know when to 
	 * enable/disable the expand/collapse all buttons
	 */
	private int _nodesOpen = 0;

	/**
	 * The root PropertySheetEntry; initially <code>null</code>.
	 */
	private IPropertySheetEntry _rootEntry;

	/**
	 * The status line manager, or <code>null</code> if none.
	 */
	private IStatusLineManager _statusLineManager;

	private Task _task;
	
	private TaskCategories _taskCategories;

	/**
	 * Keep track of ths total number of nodes, so we know when we need to 
	 * enable/disable the expand/collapse all buttons
	 */
	private int _totalNumberOfNodes = 0;

	/**
	 * Note that this is default protected, and NOT private, so that the 
	 * inner classes can access it.
	 */
	Tree _tree;
	
	private Composite _parent;

	/**
	 * The shared tree editor used by activateCellEditor; each entry also has its own tree editor
	 * in column 1.
	 */
	private TreeEditor _treeEditor;

	private int _updateCount;

	private Vector<Control> _tabControls;

	/**
	 * Creates a new property sheet viewer for the given task.
	 *
	 * @param task the task whose properties are shown
	 * @param parent
	 *            the parent widget
	 * @param readWrite whether the properties can be edited
	 */
	public PropertySheetViewer(Task task, Composite parent, boolean readWrite) {
		_task = task;
		_parent = parent;		
		_tabControls = new Vector<Control>();
		// SINGLE selection means getSelection returns at most one item.
		_tree = new Tree(parent, SWT.VIRTUAL | SWT.HIDE_SELECTION | SWT.SINGLE);
		// The tree has two selection listeners; this one tracks the selected subtask and the
		// destination buttons.
		_tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TreeItem item = (TreeItem) event.item;
				Task task = (Task) item.getData("task");
				boolean isSubtask = ((task != null) && (task.hasAttribute(Task.Attributes.IS_SUB_TASK)));
				// Both fields are set together or cleared together, so the delete listener can
				// test either one.
				_currentSubtask = (isSubtask) ? task : null;
				_currentSubtaskItem = (isSubtask) ? item : null;
				// Create Destination depends on the task selected in the model; Delete Destination
				// depends only on whether the selected item is a subtask.
				PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.CREATE_DESTINATION, mainTaskCanBeSubtasked());
				PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.DELETE_DESTINATION, isSubtask);
			}
		});
		
		//
		// Clear the selection when the tree loses focus, and select the top item when it gains focus.
		//
		_tree.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				_logger.debug("PropertySheet tree heard focusLost; event=" + event, Trail.NAVIGATION);
				
				if (event.widget instanceof Tree) {
					_tree.deselectAll();
				} else if (event.widget instanceof TreeItem) {
					_tree.select((TreeItem) event.widget);
				}
			}
			
			public void focusGained(FocusEvent event) {
				_logger.debug("PropertySheet tree heard focusGained; event=" + event, Trail.NAVIGATION);
				
				//
				// Select the top item only.
				//
				_tree.select(_tree.getItem(0));
			}
		});
		
		setSelectionColors();
		
		configureDeleteDestinationButton();
		
        configureExpandCollapseAllButtons();
        
		_tree.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
		_tree.setForeground(GuiConstants.COLOR_TEXT);
		_tree.setFont(GuiConstants.APPLICATION_FONT);		
		_tree.setLinesVisible(true);
		_tree.setHeaderVisible(true);
		addColumns();
		initializeColumnWidths();
		hookControl();

		_treeEditor = new TreeEditor(_tree);

		//
		// Build the categories of the task and show them in the tree
		//
		_taskCategories = new TaskCategories(task, _tree, readWrite);
		// The tree itself carries no data, so createChildren(_tree) passes null down to
		// getChildren(IPropertySheetEntry). There null equals the still-null _rootEntry, and with
		// categories shown that returns this vector as the top level. The categories must
		// therefore be set before createChildren runs.
		setCategories(_taskCategories.asVector());

		createChildren(_tree);
	}
	
	/**
	 * The entry's editor is placed in the shared tree editor at column _columnToEdit. An editor
	 * without a control is deactivated and dropped, so _cellEditor never holds one.
	 */
	private void activateCellEditor(TreeItem item) {
		
		// show the selection
		_tree.showSelection();
		
		IPropertySheetEntry active = (IPropertySheetEntry) item.getData();
        _cellEditor = active.getEditor(_tree);
        
		if (_cellEditor == null) {   // no editor for this item
			return;
		}
		_cellEditor.activate();
		Control control = _cellEditor.getControl();
		if (control == null) {
			_cellEditor.deactivate();
			_cellEditor = null;
			return;
		}
		CellEditor.LayoutData layout = _cellEditor.getLayoutData();
		_treeEditor.horizontalAlignment = layout.horizontalAlignment;
		_treeEditor.grabHorizontal = layout.grabHorizontal;
		_treeEditor.minimumWidth = layout.minimumWidth;
		_treeEditor.setEditor(control, item, _columnToEdit);
		_cellEditor.getControl().setFocus();
	}
	
	/**
	 * Adds the columns to the tree, and adjusts their widths the first time
	 * the tree is resized.
	 */
	private void addColumns() {
		TreeColumn column;
		TreeColumn[] columns = _tree.getColumns();
		// Existing columns are reused by index and new ones appended. A null label creates no
		// column, so later labels land at a lower index.
		for (int i = 0; i < _columnLabels.length; i++) {
			String label = _columnLabels[i];
			if (label != null) {
				if (i < columns.length) {
					column = columns[i];
				} else {
					column = new TreeColumn(_tree, SWT.NONE);
				}

				column.setText(label);
			}
		}
		// The listener removes itself, so only the first resize adjusts the widths.
		_tree.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				_logger.debug("Control resized!", Trail.PROPERTYPANEL);
				adjustColumnWidths();
				_tree.removeControlListener(this);
			}
		});
	}

	/**
	 * Requires at least one column. The last column is packed, then set to the parent's width
	 * minus its packed width: parent 400, packed 120 gives 280.
	 */
	public void initializeColumnWidths() {
		TreeColumn[] columns = _tree.getColumns();
		int numColumns = columns.length;

		int lastColumn = numColumns - 1;

		columns[lastColumn].pack();
		columns[lastColumn].setWidth(_parent.getClientArea().width - columns[lastColumn].getWidth());
	}

	/**
	 * Adjust the columns so that the right most column fills the viewer.
	 * <p>
	 * This code does nothing if the tree has no width yet.
	 */
	public void adjustColumnWidths() {
		Rectangle clientArea = _tree.getClientArea();
		ScrollBar vsb = _tree.getVerticalBar();

		vsb.getSize();

		TreeColumn[] columns = _tree.getColumns();
		if (clientArea.width > 0) {
			columns[0].pack();
			columns[1].setWidth(clientArea.width - columns[0].getWidth() - 1);
		}
	}

	/**
	 * Applies the cell editors value into the model and updates the
	 * corresponding entry.
	 */
	private void applyEditorValue() {
		TreeItem treeItem = _treeEditor.getItem();
		// Nothing is applied when the shared tree editor holds no item or the item is already
		// disposed.
		if (treeItem == null || treeItem.isDisposed()) {
			return;
		}
		IPropertySheetEntry entry = (IPropertySheetEntry) treeItem.getData();
		entry.applyEditorValue();

		updateEntry(entry, treeItem);
	}

	/**
	 * Configures the "Expand All" and "Collapse All" buttons for this page.
	 */
    private void configureExpandCollapseAllButtons() {
		_expandAllButton = PropertyToolBar.getInstance().getButton(PropertyToolbarItemDescriptor.EXPAND_ALL);
		_collapseAllButton = PropertyToolBar.getInstance().getButton(PropertyToolbarItemDescriptor.COLLAPSE_ALL);

		//
		// Need to make sure that changing pages in the design pane don't "stack" these
		// SelectionListeners! We need to maintain a reference to the listeners, so they can
		// be removed correctly!
		//
		PropertySheetViewer.this.addSelectionListenerToToolItem(_expandAllButton, new SelectionAdapter() {
			private void expandAll() {
				_logger.debug("PropertySheetViewer: expandAll() called.", Trail.EXPANDCOLLAPSE);
				TreeItem[] topItems = _tree.getItems();
				for (int i = 0; i < topItems.length; i++) {
					expandItem(topItems[i]);
				}
			}
	
			/**
			 * Helper for expandAll.
			 */
			private void expandItem(TreeItem item) {
				// TreeItem.setExpanded does not fire the tree's Expand event, so handleTreeExpand
				// never runs here. The category state and editors are updated directly instead.
				if (!item.getExpanded()) {
					_logger.debug("PropertySheetViewer: expanding " + item.getText(), Trail.EXPANDCOLLAPSE);
					item.setExpanded(true);
					updateButtonsAndEditors(item, true);
				}
				// Recursion continues below items that were already expanded, so collapsed items
				// nested inside open ones are opened too.
				TreeItem[] childItems = item.getItems();
				for (int j = 0; j < childItems.length; j++) {
					expandItem(childItems[j]);
				}
			}
	
			public void widgetSelected(SelectionEvent event) {
				_logger.debug("PropertySheetViewer: Expand All selected", Trail.EXPANDCOLLAPSE);
				
				//
				// Sanity check - if this PropertySheetViewer is not on top, then ignore the toolbar button
				//
				if (!_isOnTop) {
					return;
				}
				
				expandAll();
				// Programmatic expansion fires no tree events, so the open count is set wholesale
				// rather than incremented per item.
				_nodesOpen = _totalNumberOfNodes;
				updateToolbarButtons();
				
				// No Expand event reached the tree editors either, so they are laid out here.
				for (TreeEditor treeEditor : _treeEditors) {
					treeEditor.layout();
				}
			}
		});
	
		PropertySheetViewer.this.addSelectionListenerToToolItem(_collapseAllButton, new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
	
				//
				// Sanity check - if this PropertySheetViewer is not on top, then ignore the toolbar button
				//
				if (!_isOnTop) {
					return;
				}
	
				// The count is reset up front because programmatic collapse fires no tree events
				// to decrement it.
				_nodesOpen = 0;
				collapseAll();
				updateButtonsAndEditors(null, false);
				
				updateToolbarButtons();
				
				_tree.getColumn(1).setWidth(_tree.getColumn(1).getWidth());
			}
	
			private void collapseAll() {
				TreeItem[] topItems = _tree.getItems();
				for (int i = 0; i < topItems.length; i++) {
					collapseItem(topItems[i]);
				}
			}
	
			/**
			 * Helper for collapseAll.
			 */
			private void collapseItem(TreeItem item) {
				// Children are collapsed even under items that were already closed, so
				// re-expanding a parent later shows its children closed.
				if (item.getExpanded()) {
					item.setExpanded(false);
					updateButtonsAndEditors(item, false);
				}
				TreeItem[] childItems = item.getItems();
				for (int j = 0; j < childItems.length; j++) {
					collapseItem(childItems[j]);
				}
			}
		});
	}

	/**
	 * Configures the "Delete Destination" button for this page.
	 */
	private void configureDeleteDestinationButton() {
		//
		// Add a SelectionListener to this button so when it is pressed, it will 
		// delete the current subtask and its destination tree item.
		//
		if (mainTaskCanBeSubtasked()) {
			final PropertyToolBar propertyToolBar = PropertyToolBar.getInstance();
			final ToolItem deleteDestinationButton = propertyToolBar.getButton(PropertyToolbarItemDescriptor.DELETE_DESTINATION);
			addSelectionListenerToToolItem(deleteDestinationButton, new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
						//
						// Sanity check - if this PropertySheetViewer is not on top, then ignore the toolbar button
						//
						if (!_isOnTop) {
							return;
						}
						
						// A subtask item must be selected; the tree selection listener sets or
						// clears both fields together.
						if ((_currentSubtaskItem == null) || (_currentSubtask == null)) {
							return;
						}
						
						Task subTask = (Task) _currentSubtaskItem.getData("task");
						// The subtask's user label is both the key in the destinations table and
						// the text used to locate its destination item.
						String subTaskName = subTask.getUserLabel();
						
						String title = Messages.getString("toolbar.deleteDestination.dialog.title");
						String message = MessageFormat.format(Messages.getString("toolbar.deleteDestination.dialog.message"), subTaskName);
						
						// Only a result of 0 goes on to delete.
						int result = propertyToolBar.presentConfirmationDialog(PropertyToolbarItemDescriptor.DELETE_DESTINATION, title, message);
						if (result == 0) {
						
							Hashtable<String, TreeItem> destinations = (Hashtable<String, TreeItem>) _tree.getData("destinations");
							destinations.remove(subTaskName); 
							
							//
							// Find parent of _currentSubtaskItem that is a destination TreeItem
							//
							TreeItem destinationItem = _currentSubtaskItem;
							while (destinationItem != null) {
								if (!destinationItem.getText().equals(subTaskName)) {
									destinationItem = destinationItem.getParentItem();
								} else {
									break;
								}
							}
							if (destinationItem != null) {
								destinationItem.dispose();
							}
							
							// The tree item is already gone when the model removal runs. A failure
							// there is only printed, and validation still follows.
							Workflow workflow = ModelFacade.getInstance().getWorkflow();
							try {
								workflow.removeTask(subTask.getTaskId());
							} catch (NavigatorConfigurationException e) {
								e.printStackTrace();
							}
							ModelFacade.getInstance().validate();
							
							_currentSubtask = null;
							
							//
							// If we just removed the last destination, put the "empty list" node in the tree
							//
							if (_task.getSubTasks().length == 0) {
								_taskCategories.createEmptyDestination();
								TreeItem destinationsCategoryItem = findItem(Messages.getString("category." + _task.getTaskType() + ".subtasks.label"));
								destinationItem = new TreeItem(destinationsCategoryItem, -1);
								destinationItem.setText(Messages.getString("propertysheet.destinations.empty"));
							}
						}
				}
			});
		}
		//
		// Disable/enable the DESTINATION button, based on whether or not the current task
		// (without any potential subtask iterations) can have subtasks.
		//
		PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.CREATE_DESTINATION, mainTaskCanBeSubtasked());
	}
	
	/**
	 * Hooks a SelectionListener to this ToolItem.
	 * The listener will be added to the item.
	 * A reference to the SelectionListener will be stored, so that
	 * the listener can be removed when this viewer is disposed.
	 * 
	 * @param item
	 * @param listener
	 */
	final void addSelectionListenerToToolItem(ToolItem item, SelectionListener listener) {
		item.addSelectionListener(listener);
		_selectionListenerMultiMap.put(item, listener);		
	}
	
	/**
	 * Disposes the existing children of the given tree and creates new ones
	 * from the children of its data object.
	 * 
	 * @param tree -
	 *            the tree widget; must be either a <code>Tree</code> or a
	 *            <code>TreeItem</code>
	 */
	public void createChildren(Widget tree) {

		// first dispose of all existing children of this tree
		TreeItem[] children = getChildItems(tree);
		if (children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				TreeItem item = children[i];
				if (item != null) {
					item.dispose();
				}
			}
		}
		
		// Now create the new children based off the data object
		Object node = tree.getData();
		List children2 = getChildren(node);
		if (children2.isEmpty()) {
			return;
		}
		for (int i = 0; i < children2.size(); i++) {
			Object childObj = children2.get(i);
			createItem(childObj, tree, i);
		}
	}

	/**
	 * Creates the editor listener for this viewer.
	 */
	private void createEditorListener() {
		_editorListener = new ICellEditorListener() {
			/*
			 * Since our cell editor's value is immediately applied to the model,
			 * nothing to do here
			 */
			public void applyEditorValue() {
			}

			// Cancelling detaches the editors; the value and validity notifications need no
			// handling.
			public void cancelEditor() {
				deactivateCellEditor();
			}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}
		};
	}

	/**
	 * Creates the entry listener for this viewer.
	 */
	private void createEntryListener() {
		_entryListener = new IPropertySheetEntryListener() {
			/**
			 * Notification that the children of an entry changed; updates the
			 * corresponding tree items.
			 */
			@Override
			public void childEntriesChanged(IPropertySheetEntry entry) {
				// The root entry maps to the tree itself. Other entries go through findItem, and
				// an entry without an item is ignored.
				if (entry == _rootEntry) {
					updateChildrenOf(entry, _tree);
				} else {
					TreeItem item = findItem(entry);
					if (item != null) {
						updateChildrenOf(entry, item);
					}
				}
			}

			/**
			 * Shows the error text of the entry.
			 */
			public void errorMessageChanged(IPropertySheetEntry entry) {
				// Display the error message from the entry
				String message = entry.getErrorText();
				setErrorMessage(message);
			}

			/**
			 * Set the viewer status line text
			 * 
			 * @param message -
			 *            the message to put in the status line, null is valid
			 */
			private void setErrorMessage(String message) {
				if (_statusLineManager != null) {
					_statusLineManager.setErrorMessage(message);
				}
			}

			/**
			 * Notification that an entry value changed; updates the
			 * corresponding tree item.
			 */
			@Override
			public void valueChanged(IPropertySheetEntry entry) {
				TreeItem item = findItem(entry);
				if (item != null) {
					updateEntry(entry, item);
				}
			}
		};
	}

	/**
	 * Creates a TreeItem for the given node as a child of the given tree.
	 * Called by the viewer as it builds (or rebuilds) the visual tree
	 * in reponse to an input change or a tree-modification event.
	 * 
	 * @param node -
	 *            the node data
	 * @param tree -
	 *            the tree widget; must be either a Tree or a TreeItem
	 * @param index -
	 *            the 0-based index at which to insert the item
	 */
	public TreeItem createItem(Object node, Widget tree, int index) {
		TreeItem item;
		if (tree instanceof TreeItem) {
			item = new TreeItem((TreeItem) tree, SWT.NULL, index);
		} else {
			item = new TreeItem((Tree) tree, SWT.NULL, index);
		}
		item.setData(node);
		_entryToItemMap.put(node, item);
		// The dispose listener removes the mapping keyed by whatever data the item holds when it
		// is disposed, not by the node it was created for.
		item.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				Object node = e.widget.getData();
				if (node != null) {
					_entryToItemMap.remove(node);
				}
			}
		});
		if (node instanceof IPropertySheetEntry) {
		} 

		// Any node that is neither an entry nor a PropertySheetCategory fails here with a
		// ClassCastException.
		if (node instanceof IPropertySheetEntry) {
			IPropertySheetEntry entry = (IPropertySheetEntry) node;
			item.setData(entry);
			updateEntry(entry, item);
		} else {
			PropertySheetCategory category = (PropertySheetCategory) node;
			item.setData(category);
			updateCategory(category, item);
		}
		return item;
	}

	/**
	 * Deactivates the active cell editor, if any.
	 */
	public void deactivateCellEditor() {

		// Every tree editor is detached from column 1 without disposing its control, then the list
		// is emptied and the shared editor detached.
		if (_treeEditors.size() > 0) {
			Enumeration<TreeEditor> e = _treeEditors.elements();
			while (e.hasMoreElements()) {
				TreeEditor myEditor = e.nextElement();
				myEditor.setEditor(null, null, 1);
			}
		}
		_treeEditors.clear();

		_treeEditor.setEditor(null, null, _columnToEdit);
		if (_cellEditor != null) {
			_cellEditor.deactivate();
			_cellEditor = null;
		}
	}

	/**
	 * Recursively disposes the children of the given tree, together with
	 * the cell editors of their entries.
	 * 
	 * @param tree -
	 *            the tree widget
	 */
	public void deleteChildren(Widget tree) {
		// first dispose of all existing children of this tree
		TreeItem[] children = getChildItems(tree);
		if (children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				TreeItem item = children[i];
				if (item != null) {
					_logger.debug("disposing of child item: " + item, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP);
					deleteChildren(item);
					disposeOfCellEditor(item);
					item.dispose();
				}
			}
		}
	}
	private void disposeOfCellEditor(TreeItem item) {
		Object data = item.getData();
		// Only data of the concrete PropertySheetEntry class has its editor disposed; categories
		// are skipped.
		if (data instanceof PropertySheetEntry) {
			PropertySheetEntry entry = (PropertySheetEntry) data;
			CellEditor cellEditor = entry.getEditor(_tree);
			cellEditor.dispose();
		}
	}

	/**
	 * Disposes the editors and the tree, and removes all registered toolbar listeners.
	 */
	public void dispose() {
		// Editor controls are disposed first, then the items, then the tree. The toolbar is a
		// shared singleton that outlives this viewer, so its listeners are removed afterwards.
		disposeOfEditors();
		deleteChildren(getControl());
		getControl().dispose();
		
		//
		// Remove the listeners for all possible toolbar buttons, from all Categories
		// and entries and editors, as well as any other listeners for the
		// top-level toolbar items added by this PropertySheetViewer.
		//
		if (getCategories() != null) {
			for (PropertySheetCategory category : getCategories()) {
				removeToolBarListeners(category);
			}
		}
		for (Map.Entry<ToolItem, SelectionListener> entry : _selectionListenerMultiMap.entries()) {
			ToolItem toolItem = entry.getKey();
			SelectionListener listener = entry.getValue();
			toolItem.removeSelectionListener(listener);
		}
	}

	/**
	 * Recursively removes toolbar listeners for this Category and all 
	 * entries and categories under it.
	 * 
	 * @param category
	 */
	private void removeToolBarListeners(PropertySheetCategory category) {
		for (PropertySheetCategory childCategory : category.getChildCategories()) {
			removeToolBarListeners(childCategory);
		}
		for (IPropertySheetEntry entry : category.getChildEntries()) {
			CellEditor editor = entry.getEditor((Tree) getControl());
			if (editor instanceof PropertyEditor) {
				PropertyEditor propertyEditor = (PropertyEditor) editor;
				for (Map.Entry<PropertyToolbarItemDescriptor, SelectionListener> listenerEntry : propertyEditor.getToolbarSelectionListeners().entrySet()) {
					PropertyToolBar.getInstance().getButton(listenerEntry.getKey()).removeSelectionListener(listenerEntry.getValue());
				}				
			}
		}
	}	

	/**
	 * Disposes any existing cell editors.
	 */
	public void disposeOfEditors() {
		// The editor controls are disposed, not merely detached, so the entries cannot show them
		// again afterwards.
		if (_treeEditors.size() > 0) {
			Enumeration<TreeEditor> e = _treeEditors.elements();
			while (e.hasMoreElements()) {
				TreeEditor treeEditor = e.nextElement();
				Control oldEditor = treeEditor.getEditor();
				if (oldEditor != null && !oldEditor.isDisposed()) {
					disposeOfControl(oldEditor);
				}
			}
		}
		_treeEditors.clear();
	}
	
	private void disposeOfControl(Control oldEditor) {
		_logger.debug("Disposing of editor: " + oldEditor, Trail.PANELS, Trail.PROPERTYPANEL, Trail.CLEANUP);
		if (oldEditor instanceof Composite) {
			Composite comp = (Composite) oldEditor;
			Control [] children = comp.getChildren();
			for (int i = 0; i < children.length; i++) {					
				disposeOfControl(children[i]);
			}
			comp.dispose();
		} else {
			oldEditor.dispose();
		}
	}

	/**
	 * Notifies any selection changed listeners that the viewer's selection has
	 * changed. Only listeners registered at the time this method is called are
	 * notified.
	 */
	private void entrySelectionChanged() {
		final SelectionChangedEvent changeEvent = new SelectionChangedEvent(this, getSelection());
		fireSelectionChanged(changeEvent);
	}

	/**
	 * Returns the tree item, if any, representing the given entry. Searches
	 * through the top items and their children.
	 * 
	 * @param entry -
	 *            the entry
	 * @return the corresponding widget, or <code>null</code> if none
	 */
	private TreeItem findItem(IPropertySheetEntry entry) {
		TreeItem [] topItems = _tree.getItems();
		for (int i = 0; i < topItems.length; i++) {
			TreeItem topItem = topItems[i];
			TreeItem answer = findItem(entry, topItem);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

	private TreeItem findItem(IPropertySheetEntry entry, TreeItem item) {
		// The map lookup does not depend on item, so a hit is returned from the first top-level
		// call. The tree walk, by identity, is reached only for unmapped entries.
		Object target = _entryToItemMap.get(entry);
		if ((target != null) && (target instanceof TreeItem)) {
			return (TreeItem) target;
		}
		if (entry == item.getData()) {
			return item;
		}
		TreeItem[] children = item.getItems();
		for (int i = 0; i < children.length; i++) {
			TreeItem child = children[i];
			TreeItem answer = findItem(entry, child);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

    /**
     * Returns the TreeItem whose text matches categoryLabel, ignoring case.
     * Will return <code>null</code> if no such TreeItem is found.
     * 
     * @param categoryLabel
     * @return the matching TreeItem, or <code>null</code>
     */
    public TreeItem findItem(String categoryLabel) {
		TreeItem [] topItems = _tree.getItems();
		for (int i = 0; i < topItems.length; i++) {
			TreeItem topItem = topItems[i];
			TreeItem answer = findItem(categoryLabel, topItem);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

	private TreeItem findItem(String categoryLabel, TreeItem item) {
		// Matching is case-insensitive and depth-first, and the first hit in pre-order wins.
		// Entries and categories are matched alike, so "destinations" matches an item labelled
		// "Destinations".
		if (item.getText().equalsIgnoreCase(categoryLabel)) {
			return item;
		}
		TreeItem[] children = item.getItems();
		for (int i = 0; i < children.length; i++) {
			TreeItem child = children[i];
			TreeItem answer = findItem(categoryLabel, child);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

    /**
     * Returns the cell editor currently being used to edit a cell.
     * 
     * @return the active cell editor, or <code>null</code> if there is no cell
     *         currently being edited
     */
    public CellEditor getActiveCellEditor() {
        return _cellEditor;
    }
	
	public Vector<PropertySheetCategory> getCategories() {
		return _categories;
	}

	/**
	 * Returns the TreeItems which are the children of the given node.
	 * The Tree or TreeItem widget is used as a handle onto each node's
	 * list of children.
	 * 
	 * @param widget - the Tree or TreeItem widget
	 * @return - the list of children (an empty list if none)
	 */
	private TreeItem[] getChildItems(Widget widget) {
		if (widget instanceof Tree) {
			return ((Tree) widget).getItems();
		}
		if (widget instanceof TreeItem) {
			return ((TreeItem) widget).getItems();
		}
		return new TreeItem[0];
	}

	/**
	 * Returns the children of the given entry. For the root entry, the
	 * categories are returned when categories are shown and there is at
	 * least one.
	 * 
	 * @param entry -
	 *            the entry whose children should be determined
	 * @return the list of children (an empty list is returned if there are no
	 *         children)
	 */
	private List getChildren(IPropertySheetEntry entry) {
		
		// Handle root entry and categories
		if (entry == _rootEntry && _isShowingCategories) {
			// The live _categories vector is returned, not a copy, so callers must not modify the
			// list they get back.
			int count = _categories.size();
			// Return the categories if there is at least one category.
			if (count > 1) {
				return _categories;
			} else if (count == 1) {
				return _categories;
			}
		}
		// Handle entries
		return Arrays.asList(entry.getChildEntries());
	}

	/**
	 * Anything that is not an entry is cast to PropertySheetCategory. A null node takes the entry
	 * branch because category stays null.
	 */
	private List getChildren(Object node) {
		IPropertySheetEntry child = null;
		PropertySheetCategory category = null;
		if (node instanceof IPropertySheetEntry) {
			child = (IPropertySheetEntry) node;
		} else {
			category = (PropertySheetCategory) node;
		}
		List answer = null;
		if (category == null) {
			answer = getChildren(child);
		} else {
			answer = getChildren(category);
		}
		return answer;
	}

	/**
	 * Returns a vector of children for given
	 * category, either its entries or, if it has none, its child categories
	 *   
	 * @param category
	 * @return the child entries or child categories
	 */
	private Vector getChildren(PropertySheetCategory category) {
		// Entries take precedence: a category that has both entries and child categories shows
		// only its entries.
		Vector<IPropertySheetEntry> childEntries = category.getChildEntries();
		if (childEntries.size() == 0) {
			return category.getChildCategories();
		} else {
			return childEntries;
		}
	}

	/**
	 * Returns the tree control of this viewer.
	 */
	public Control getControl() {
		return _tree;
	}

	/**
	 * This viewer has no input; always returns <code>null</code>.
	 */
	public Object getInput() {
		return null;
	}

	/**
	 * Returns the model object for the entry root.
	 * 
	 * @return the root of this entries hierarchy
	 */
	public IPropertySheetEntry getRootEntry() {
		return _rootEntry;
	}

	/* 
	 * non-Javadoc
	 * Method declared on Viewer.
	 */
	public ISelection getSelection() {
		// Only entries are returned. A selected category yields an empty StructuredSelection
		// rather than the EMPTY constant.
		if (_tree.getSelectionCount() == 0) {
			return StructuredSelection.EMPTY;
		}
		TreeItem[] sel = _tree.getSelection();
		List<IPropertySheetEntry> entries = new ArrayList<IPropertySheetEntry>(sel.length);
		for (int i = 0; i < sel.length; i++) {
			TreeItem ti = sel[i];
			Object data = ti.getData();
			if (data instanceof IPropertySheetEntry) {
				entries.add((IPropertySheetEntry) data);
			}
		}
		return new StructuredSelection(entries);
	}

	public TaskCategories getTaskCategories() {
		return _taskCategories;
	}

	/**
	 * Returns the value of the update count.
	 * 
	 * @return int The value of the update count
	 */
	public int getUpdateCount() {
		return _updateCount;
	}

	/*
	 * Applies any pending editor value, and moves the focus to the editor
	 * control of the selected entry.
	 */
	final void handleSelect(TreeItem treeItem) {
		// A pending editor value is applied before the focus moves to another entry.
		if (_cellEditor != null) {
			applyEditorValue();
		}
		if (treeItem != null) {
			Object object = treeItem.getData();
			_logger.debug("Object selected: " + object, Trail.EDITORS, Trail.PANELS, Trail.PROPERTYPANEL, Trail.NAVIGATION);
			if (object instanceof IPropertySheetEntry) {
				IPropertySheetEntry entry = (IPropertySheetEntry) object;

				CellEditor cellEditor = entry.getEditor(_tree);
				Control control = cellEditor.getControl();
				_logger.debug("handleSelect():" + "\n\t\tCellEditor= " + cellEditor + "\n\t\tControl=" + control + "\n\t\tTreeItem=" + treeItem, Trail.EDITORS, Trail.PANELS, Trail.PROPERTYPANEL, Trail.NAVIGATION);
				boolean actuallySetFocus = false;
				// Make sure the CellEditor's control has focus.
				if (Display.getCurrent().getFocusControl() != control) {
					_logger.debug("handleSelect():" + "\n\t\tSetting focus to: " + control, Trail.EDITORS, Trail.PANELS, Trail.PROPERTYPANEL);
					actuallySetFocus = control.forceFocus();
				}
				_logger.debug("Focus was shifted to CellEditor=" + actuallySetFocus, Trail.EDITORS, Trail.PANELS, Trail.PROPERTYPANEL, Trail.NAVIGATION);
			}
		}
		// A selection change is fired even when treeItem is null.
		entrySelectionChanged();
	}

	/**
	 * Handles a tree collapse event by updating the open node count, the
	 * editors and the toolbar buttons.
	 * 
	 * @param event
	 *            the tree event
	 */
	private void handleTreeCollapse(final TreeEvent event) {
		_logger.debug("handleTreeCollapse(TreeEvent) top", Trail.PROPERTYPANEL);
		
		// The open count is kept in step with user collapses; the toolbar buttons are derived from
		// it.
		_nodesOpen--;
		
		final TreeItem item = (TreeItem) event.item;
		updateButtonsAndEditors(item, false);
		updateToolbarButtons();
		_tree.select(item);

		_logger.debug("handleTreeCollapse(TreeEvent) bottom", Trail.PROPERTYPANEL);
	}

	/**
	 * Handles a tree expand event by updating the open node count, the
	 * editors and the toolbar buttons.
	 * 
	 * @param event
	 *            the tree event
	 */
	private void handleTreeExpand(final TreeEvent event) {
		_logger.debug("handleTreeExpand(TreeEvent) top", Trail.PROPERTYPANEL);
		
		_nodesOpen++;
		
		final TreeItem item = (TreeItem) event.item;
		updateButtonsAndEditors(item, true);
		updateToolbarButtons();
		_tree.select(item);

		_logger.debug("handleTreeExpand(TreeEvent) bottom", Trail.PROPERTYPANEL);
	}

	/**
	 * Cause the property sheet viewer to stop showing categories. This method
	 * should be called before any refresh occurs.
	 */
	public void hideCategories() {
		// The categories are discarded and the children rebuilt from the root entry's own entries.
		_isShowingCategories = false;
		_categories = null;
		refresh();
	}

	/**
	 * Hooks a desired set of listeners for the widget after its creation.
	 * 
	 */
	private void hookControl() {

		// Every row is measured at a fixed height of 31 pixels, whatever its content.
		_tree.addListener(SWT.MeasureItem, new Listener() {

			public void handleEvent(Event event) {

				event.height = 31;
			}
		});

		_tree.addSelectionListener(new SelectionAdapter() {
			
			// Default selection, a double-click or Enter on an item, moves focus to that entry's
			// editor.
			public void widgetDefaultSelected(SelectionEvent e) {
				if (e.item instanceof TreeItem) {
					_logger.debug("widgetDefaultSelected():" + "\n\t\tTreeItem=" + e.item, Trail.EDITORS, Trail.PANELS);
					handleSelect((TreeItem) e.item);
				}
			}

			public void widgetSelected(SelectionEvent e) {
				if (_cellEditor != null && !_cellEditor.isActivated()) {
				}
			}
		});
		
	
		_tree.addMouseListener(new MouseAdapter() {
			//
			// Toolbar buttons which end the editing of a destination label when pressed.
			//
			private ToolItem createDestinationButton = PropertyToolBar.getInstance().getButton(PropertyToolbarItemDescriptor.CREATE_DESTINATION);
			private ToolItem deleteDestinationButton = PropertyToolBar.getInstance().getButton(PropertyToolbarItemDescriptor.DELETE_DESTINATION);
			private ToolItem expandAllButton = PropertyToolBar.getInstance().getButton(PropertyToolbarItemDescriptor.EXPAND_ALL);
			private ToolItem collapseAllButton = PropertyToolBar.getInstance().getButton(PropertyToolbarItemDescriptor.COLLAPSE_ALL);
			private SelectionAdapter createDestinationSelectionAdapter = null;
			private SelectionAdapter deleteDestinationSelectionAdapter = null;
			private SelectionAdapter expandAllSelectionAdapter = null;
			private SelectionAdapter collapseAllSelectionAdapter = null;
			
			private boolean alreadyStopping = false;

			Text labelEditor;
			private String previousText = "";
			private WBToolTip tooltip;
			
			// The editor is as wide as 24 average characters, matching the text limit set below.
			// For example, an average width of 7 pixels gives 168 pixels. Position and height come
			// from the item's bounds.
			private Rectangle getEditorBounds(Rectangle bounds) {
				GC gc = new GC(labelEditor);
				FontMetrics fontMetrics = gc.getFontMetrics();
				
				int averageCharWidth = fontMetrics.getAverageCharWidth();
				int fieldWidth = averageCharWidth * 24;
				
				return new Rectangle(bounds.x, bounds.y, fieldWidth, bounds.height);
			}

			private void removeToolbarListeners() {
				if (createDestinationSelectionAdapter != null) {
					this.createDestinationButton.removeSelectionListener(createDestinationSelectionAdapter);
				}
				if (deleteDestinationSelectionAdapter != null) {
					this.deleteDestinationButton.removeSelectionListener(deleteDestinationSelectionAdapter);
				}
				if (expandAllSelectionAdapter != null) {
					this.expandAllButton.removeSelectionListener(expandAllSelectionAdapter);
				}
				if (collapseAllSelectionAdapter != null) {
					this.collapseAllButton.removeSelectionListener(collapseAllSelectionAdapter);
				}
			}
			
			public void mouseDoubleClick(MouseEvent e) {
				// The destinations table exists only once updateCategory has registered at least
				// one destination. Each hit on a destination item's bounds opens a new editor over
				// it.
				Hashtable<String, TreeItem> destinations = (Hashtable<String, TreeItem>) _tree.getData("destinations");
				if (destinations != null) {
					Collection<TreeItem> treeItems = destinations.values();
					for (final TreeItem treeItem : treeItems) {
						Rectangle itemBounds = treeItem.getBounds();
						if (itemBounds.contains(e.x, e.y)) {
							_logger.debug("treeItem double-clicked: " + treeItem);
							
							// The editor is a child of the tree, laid over the destination item
							// rather than attached to a column.
							final Composite editorComposite = new Composite(PropertySheetViewer.this._tree, SWT.BORDER);
							
							labelEditor = new Text(editorComposite, SWT.BORDER);
							labelEditor.setForeground(GuiConstants.COLOR_TEXT);
							labelEditor.setBackground(GuiConstants.COLOR_DESIGN_PANE_DROP_AREA);
							labelEditor.setFont(GuiConstants.APPLICATION_FONT);
                            labelEditor.setText(treeItem.getText());
                            labelEditor.setTextLimit(24);
                            labelEditor.addFocusListener(new FocusListener() {
                            
                            	public void focusGained(FocusEvent e) {
                            		_logger.debug("label editor focus gained.", Trail.NAVIGATION);
                            		labelEditor.selectAll();
                            	}
                            
                            	public void focusLost(FocusEvent e) {
                            		_logger.debug("label editor focus lost. event=" + e, Trail.NAVIGATION);
                            		stopEditing(treeItem, editorComposite);
                            	}
                            });
                            labelEditor.addTraverseListener(new TraverseListener() {

								// Tab is swallowed so focus cannot leave the label editor by
								// traversal; leaving ends editing through focusLost.
								public void keyTraversed(TraverseEvent event) {
									
									if (event.keyCode == SWT.TAB) {
										
										// Disable tab key operation in the Text box.
										//
										event.doit = false;
									}
								}
                            });
                            
                            labelEditor.addKeyListener(new KeyListener() {
                            	public void keyPressed(KeyEvent event) {
								}
								public void keyReleased(KeyEvent event) {
		                            // Either Enter key commits the label on release, not on press.
		                            if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                                        	stopEditing(treeItem, editorComposite);
		                            }
                            	}                            	
                            });
                            labelEditor.addVerifyListener(new VerifyListener() {
                            	Matcher m = null;
								// Only event.character is checked, never event.text. Java's
								// \p{Upper}, \p{Lower} and \p{Digit} are ASCII-only by default, so
								// accented letters are rejected. The two control characters let
								// backspace and delete through.
								Pattern p = Pattern.compile("[\\p{Upper}\\p{Lower}\\p{Digit} "+((char)8)+"\\x7f]");
                            	public void verifyText(VerifyEvent event) {
                            		m = p.matcher(Character.toString(event.character));
                            		event.doit = m.matches();
                            	}
                            });
                            tooltip = new WBToolTip(labelEditor,			// parent control
            										Messages.getString("destinations.name.tooltip"));
                                        									// text
                            editorComposite.setBounds(getEditorBounds(itemBounds));
                            editorComposite.setLayout(new FillLayout());

                            labelEditor.setFocus();
                            labelEditor.selectAll();
                            editorComposite.layout();

                            //
                            // Pressing any of these toolbar buttons ends the editing of the label.
                            //
                            SelectionAdapter listener = new SelectionAdapter() {
                                public void widgetSelected(SelectionEvent e) {
                                	stopEditing(treeItem, editorComposite);
                                }
                            };
                            createDestinationSelectionAdapter = deleteDestinationSelectionAdapter = listener;
                            expandAllSelectionAdapter = collapseAllSelectionAdapter = listener;
                            addSelectionListenerToToolItem(createDestinationButton, listener);
                            addSelectionListenerToToolItem(deleteDestinationButton, listener);
                            addSelectionListenerToToolItem(expandAllButton, listener);
                            addSelectionListenerToToolItem(collapseAllButton, listener);
                            
                        }
                    }
                }
            }
            
			// A press on an item selects it through handleSelect. Presses outside any item are
			// ignored.
			public void mouseDown(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				TreeItem treeItem = _tree.getItem(pt);

				if (treeItem != null) {
					_logger.debug("tree heard mouseDown!\n\t\tTreeItem=" + treeItem, Trail.EDITORS, Trail.PANELS, Trail.PROPERTYPANEL);
					handleSelect(treeItem);
				}
			}

			final void stopEditing(final TreeItem treeItem, final Composite editorComposite) {
				//
				// Prevent re-entry to this code, perhaps prompted by a FocusLost event
				// on the labelEditor, while this code is currently modifying things, 
				// such as a messagebox dialog opening because of bad input into the labelEditor.
				//
				if (alreadyStopping) {
					return;
				}
				
				alreadyStopping = true;

				labelEditor.getText();
				try {
					// A disposed item skips validation and renaming, but the editor composite is
					// still disposed.
					if (!treeItem.isDisposed()) {
						// Validation runs first and throws before anything is changed, so a
						// rejected label leaves the item, the category, the table and the task
						// untouched.
						validateLabel(treeItem);
						updateLabel(treeItem);
					}
					tooltip.hide();
					editorComposite.dispose();
					removeToolbarListeners();
				} catch (Exception e) {
					MessageBox messageBox = new MessageBox(_tree.getShell(), SWT.ICON_ERROR | SWT.OK);
					messageBox.setMessage(e.getMessage());
					messageBox.open();
					Display.getCurrent().asyncExec(new Runnable() {
						
						public void run() {
							labelEditor.setFocus();
						}
					});
				}

				//
				// Restore the alreadyStopping flag
				//
				alreadyStopping = false;
			}

			/**
			 * Applies the edited label to the tree item, its Category, the
			 * destinations Hashtable and the Task.
			 * 
			 * @param treeItem the tree item 
			 */
			private void updateLabel(TreeItem treeItem) {
				String label = labelEditor.getText().trim();
				treeItem.setText(label);
                PropertySheetCategory category = (PropertySheetCategory) treeItem.getData();
				Hashtable<String, TreeItem> destinations = (Hashtable<String, TreeItem>) _tree.getData("destinations");
				// Remove the entry in the destinations Hashtable and change its category name
				//
				destinations.remove(category.getCategoryName());
				category.setCategoryName(label);
				destinations.put(category.getCategoryName(), treeItem);		
				Task task = (Task) treeItem.getData("task");
				task.setUserLabel(label);
			}

			/**
			 * Checks that the edited label is not empty and is not a duplicate
			 * of another destination's label.
			 * 
			 * @param currentTreeItem the tree item being renamed
			 * @throws Exception if the label is empty or a duplicate
			 */
			private void validateLabel(TreeItem currentTreeItem) throws Exception {
				String newValue = labelEditor.getText().trim();
				// A label of only spaces trims to empty and is rejected the same way as no text.
				if ((newValue == null) || (newValue.length() == 0)) {
					throw new Exception(Messages.getString("destinations.error.noName"));
				}
				Hashtable<String, TreeItem> destinations = (Hashtable<String, TreeItem>) _tree.getData("destinations");
				Collection<TreeItem> treeItems = destinations.values();
				for (TreeItem treeItem : treeItems) {
					// The item being renamed is skipped by identity. The comparison is trimmed but
					// case-sensitive, so "Fax" and "fax" can coexist.
					if (treeItem == currentTreeItem) {
						continue;
					}
					if (treeItem.getText().trim().equals(newValue.trim())) {
						throw new Exception(Messages.getString("destinations.error.duplicate"));
					}
				}
			}
			
			private boolean valueHasChanged(String newValue) {
				boolean changed = (!newValue.equals(previousText));
				
				previousText  = newValue.trim();
				
				return changed;
			}
			
		});
		_tree.addTreeListener(new TreeListener() {
			public void treeCollapsed(TreeEvent event) {
				handleTreeCollapse(event);
			}

			public void treeExpanded(TreeEvent event) {
				handleTreeExpand(event);
			}
		});
		_tree.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.ESC) {
					// ESC: nothing to do
				} else if (e.keyCode == SWT.F5) {
					setInput(getInput());
				}
			}
		});
	}

	/**
	 * Updates the children of the root entry, if there is one.
	 */
    public void refresh() {
		// Nothing happens until a root entry exists.
		if (_rootEntry != null) {
			updateChildrenOf(_rootEntry, _tree);
		}
    }

	/**
	 * Packs the first column to fit the current properties.
	 */
    public void refreshTree() {
        _tree.getColumn(0).pack();
    }

	/**
	 * Searches this level first and recurses into child categories only when not found here,
	 * removing the first equal category. Its destination key is removed by name in every case.
	 */
	private void removeCategory(Vector<PropertySheetCategory> categories, PropertySheetCategory category) {
		int positionToDelete = -1;
		boolean gotIt = false;
		PropertySheetCategory aCategory;
		for (int i = 0; i < categories.size(); i++) {
			aCategory = categories.elementAt(i);
			if (aCategory.equals(category)) {
				gotIt = true;
				positionToDelete = i;
				break;
			} else {
				Vector<PropertySheetCategory> children = aCategory.getChildCategories();
				if (children.size() > 0 && !gotIt) {
					removeCategory(children, category);
				}
			}
		}
		if (gotIt) {
			categories.removeElementAt(positionToDelete);
		}
		Hashtable<String, TreeItem> destinations = (Hashtable<String, TreeItem>) _tree.getData("destinations");
		if (destinations != null) {
			destinations.remove(category.getCategoryName());
		}
	}

	public void removeItem(TreeItem item) {
		Object data = item.getData();
		if (!(data instanceof IPropertySheetEntry)) {
			if (data instanceof PropertySheetCategory) {
				removeCategory(_categories, (PropertySheetCategory) data);
			}
		}
		// The data is cleared before dispose, so the dispose listener added in createItem finds
		// null and skips the map. The mapping is removed explicitly on the next line instead.
		item.setData(null);
		_entryToItemMap.remove(data);
		item.dispose();
	}
	
	/**
	 * Resets the entry(s) value(s) in the table.
	 */
	public void resetProperties() {
		IStructuredSelection structuredSelection = (IStructuredSelection) getSelection();
		Iterator itr = structuredSelection.iterator();

		while (itr.hasNext()) {
			IPropertySheetEntry entry = ((IPropertySheetEntry) itr.next());
			entry.resetPropertyValue();
		}
	}

	/**
	 * Sets the categories to be used by this viewer.
	 * 
	 * @param categories
	 */
	public void setCategories(Vector<PropertySheetCategory> categories) {
		_categories = categories;
	}

	/**
	 * This viewer has no input; does nothing.
	 */
	public void setInput(Object newInput) {
	}

	/**
	 * Indicates whether this PropertySheetViewer is on top (visible, receiving user input),
	 * or is below another PropertySheetViewer
	 * 
	 * @param isOnTop true indicates this PropertySheetViewer is on top, false otherwise
	 */
	public void setIsTopSheet(boolean isOnTop) {
		_isOnTop = isOnTop;
	}

	private void setRootEntryFromTreeItem(Widget aNode) {
		Object ref = aNode.getData();
		_rootEntry = (IPropertySheetEntry) ref;
	}

	/* 
	 * non-Javadoc
	 * Method declared on Viewer.
	 */
	public void setSelection(ISelection newSelection, boolean reveal) {
	}

	/**
	 *  Sets the colors to use when drawing a selected cell:
	 *  a gradient from the property selection color to white.
	 */
	private void setSelectionColors() {
		
		final Color fadeFromColor = GuiConstants.COLOR_PROPERTY_SELECTED;
		final Color fadeToColor = _tree.getDisplay().getSystemColor(SWT.COLOR_WHITE);

		// Selected rows get a horizontal gradient from x 0 across the whole client width, covering
		// both columns.
		_tree.addListener(SWT.EraseItem, new Listener() {
			public void handleEvent(Event event) {

				// Turn off default drawing of the hot state.
				event.detail &= ~SWT.HOT;

				// Only interested in selection
				if ((event.detail & SWT.SELECTED) == 0) {
					return;
				}
				int clientWidth = _tree.getClientArea().width;

				GC gc = event.gc;
				Color oldForeground = gc.getForeground();
				Color oldBackground = gc.getBackground();

				gc.setForeground(fadeFromColor);
				gc.setBackground(fadeToColor);
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);

				gc.setFont(GuiConstants.APPLICATION_FONT);

				// The GC is shared with the drawing that follows, so its colours are restored.
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);

				// Turn off default drawing of selection since
				// we are making the color.
				event.detail &= ~SWT.SELECTED;
			}
		});

	}

	/**
	 * Set the status line manage to be used by this viewer to display messages.
	 * 
	 * @param statusLineManager
	 *            the status line manager, or <code>null</code> for no
	 *            display
	 */
	public void setStatusLineManager(IStatusLineManager statusLineManager) {
		this._statusLineManager = statusLineManager;
	}

	/**
	 * Sets the value of the update count.
	 * 
	 * @param updateCount The value of the update count
	 */
	public void setUpdateCount(int updateCount) {
		_updateCount = updateCount;
	}

	/**
	 * Marks the category of the given item as expanded or collapsed, and
	 * activates or deactivates the editors underneath it.
	 * 
	 * @param updatedItem the TreeItem representing the user-expanded/collapsed node
	 * @param isNodeBeingExpanded indicates whether the node is being expanded
	 */
	private void updateButtonsAndEditors(TreeItem updatedItem, boolean isNodeBeingExpanded) {
		// A null item does nothing. Entries are ignored; only categories change state and editors.
		if (updatedItem == null) {
			return;
		}
		_logger.debug("PropertySheetViewer: updateButtonsAndEditors() called.", Trail.EXPANDCOLLAPSE);
		Object data = updatedItem.getData(); 
		if (data instanceof PropertySheetCategory) {
			PropertySheetCategory category = (PropertySheetCategory) data;
			_logger.debug("PropertySheetViewer: updateButtonsAndEditors() setting category [" + category.getCategoryName() + "]", Trail.EXPANDCOLLAPSE);
			category.setIsExpanded(isNodeBeingExpanded);
			updateCategory(category, isNodeBeingExpanded);
		}
	}
	
	/**
	 * Updates the list of categories used by the entries in this viewer's
	 * _rootEntry. The list of entries must be set before this method is called.
	 */
	public void updateCategories() {
		if (_categories == null) {
			_categories = new Vector<PropertySheetCategory>();
		}
		List<IPropertySheetEntry> childEntries2 = Arrays.asList(_rootEntry.getChildEntries());
		
		// With no child entries the category list is replaced by an empty vector.
		if (childEntries2.size() == 0) {
			_categories = new Vector<PropertySheetCategory>();
			return;
		}

		// Find any new categories and add them to the vector

		Map categoryCache = new HashMap<String, PropertySheetCategory>(_categories.size() * 2 + 1);
		// cache all the current categories
		for (int i = 0; i < _categories.size(); ++i) {
			PropertySheetCategory category = _categories.elementAt(i);
			category.getChildEntries().removeAllElements();
			categoryCache.put(category.getCategoryName(), category);
		}

		List<PropertySheetCategory> categoriesToRemove = new ArrayList<PropertySheetCategory>(_categories);
		boolean hasMisc = false;
		for (int i = 0; i < childEntries2.size(); i++) {
			IPropertySheetEntry child = childEntries2.get(i);
			final String key = child.getCategory();
			// Entries without a category are left out of every category. A category name seen for
			// the first time gets a new PropertySheetCategory.
			if (key != null) {
				PropertySheetCategory category = (PropertySheetCategory) categoryCache.get(key);
				if (category == null) {
					category = new PropertySheetCategory(key);
					categoryCache.put(key, category);
				} else {
					categoriesToRemove.remove(category);
				}
				category.addChild(child);
			}
		}

		// must construct the list the right way:
		// in the order of the entries

		Vector<PropertySheetCategory> categoryList = new Vector<PropertySheetCategory>();
		Set<String> seen = new HashSet<String>(childEntries2.size());
		// The result follows each category's first appearance among the entries. For example,
		// entries in categories B, A, B give the list [B, A].
		for (int i = 0; i < childEntries2.size(); i++) {
			IPropertySheetEntry child = childEntries2.get(i);
			// get the assigned category
			final String key = child.getCategory();
			if (key != null && !seen.contains(key)) {
				seen.add(key);
				PropertySheetCategory category = (PropertySheetCategory) categoryCache.get(key);
				if (category != null) {
					categoryList.add(category);
				}
			}
		}

		PropertySheetCategory[] categoryArray =
				categoryList.toArray(new PropertySheetCategory[categoryList.size()]);

		_categories = categoryList;
	}

	/**
	 * To be called whenever a category tree item is expanded or collapsed.
	 * Recursively activates or de-activates any editors for the child Categories
	 * and entries for this category 
	 * 
	 * @param category - the category for which we are going to expand or collapse .
	 * @param isNodeBeingExpanded - true if the node is being expanded, false if being collapsed
	 */
	private void updateCategory(PropertySheetCategory category, boolean isNodeBeingExpanded) {
		// set up the editors
		Vector<IPropertySheetEntry> children1 = category.getChildEntries();
		// Entries must be of the concrete PropertySheetEntry class. Expanding activates their
		// editors, collapsing deactivates them, and child categories are handled recursively.
		for (int j = 0; j < children1.size(); j++) {
			// get the editor from the entry
			PropertySheetEntry entry = (PropertySheetEntry) children1.elementAt(j);
			CellEditor editor = entry.getEditor(_tree);
			if (editor != null) {
				if (isNodeBeingExpanded) {
					_logger.debug("PropertySheetViewer: updateCategory() node is expanded; activating editor " + editor, Trail.EXPANDCOLLAPSE);
					editor.activate();
				} else {
					_logger.debug("PropertySheetViewer: updateCategory() node is expanded; de-activating editor " + editor, Trail.EXPANDCOLLAPSE);
					editor.deactivate();
				}
			}
		}
		Vector<PropertySheetCategory> children2 = category.getChildCategories();
		for (int k = 0; k < children2.size(); k++) {
			if (children2.elementAt(k) != null) {
				updateCategory(children2.elementAt(k), isNodeBeingExpanded);
			}
		}
	}

	/**
	 * Fills the tree item of a category: registers destinations, attaches the
	 * task, sets the text, creates the children and expands the item if needed.
	 * 
	 * @param category -
	 *            the child category to update
	 * @param item -
	 *            the TreeItem of the category
	 */
	private void updateCategory(PropertySheetCategory category, TreeItem item) {
		// Each category item built adds one to the total that updateToolbarButtons compares with
		// the open count.
		this._totalNumberOfNodes++;
		
		// register any destinations
		if (category != null) {
			if (category.isDestination()) {
				// The destinations table is created on first use and stored on the tree under
				// "destinations" for the rename and delete code.
				Hashtable<String,TreeItem> destinations = (Hashtable<String, TreeItem>) _tree.getData("destinations");
				if (destinations == null) {
					destinations = new Hashtable<String,TreeItem>();
				}
				item.setData(category);
				destinations.put(category.getCategoryName(), item);
				//
				// Attach the destinations Hashtable to the _tree so that it
				// can be easily found by other routines
				//
				_tree.setData("destinations", destinations);				
			}
		}

		item.setData(category);
        // The task is attached to the item only when the category has a task id. The selection
        // listener and the destination editing code read it back under "task".
        String taskId = category.getTaskId();
        if (taskId != null) {
            Workflow workflow = ModelFacade.getInstance().getWorkflow();
            Task task = workflow.getTask(taskId);
            item.setData("task", task);

        }
		_entryToItemMap.put(category, item);
		item.setText(0, category.getCategoryName());
		item.setText(1, "");

		// Children are created before any expansion so an auto-expanded item has items to show.
		createChildren(item);

		if (category.getAutoExpand()) {
			// Expand the tree item.
			item.setExpanded(true);
		} else {
			updatePlus(category, item);
		}
		// The open count follows the category's stored expanded flag, not the item state set
		// above.
		if (category.isExpanded()) {
			_nodesOpen++;
		}
	}

	/**
	 * Update the children of the node. If the node's item is collapsed, its
	 * children are removed and a blank item is kept so the node stays
	 * expandable.
	 * 
	 * @param node -
	 *            the node data
	 * @param widget -
	 *            the widget
	 */
	private void updateChildrenOf(Object node, Widget widget) {
		IPropertySheetEntry child = null;
		PropertySheetCategory category = null;
		if (node instanceof IPropertySheetEntry) {
			child = (IPropertySheetEntry) node;
		} else {
			category = (PropertySheetCategory) node;
		}
		TreeItem[] children = getChildItems(widget);
		TreeItem item = null;
		if (widget instanceof TreeItem) {
			item = (TreeItem) widget;
		}

		// A collapsed item is not rebuilt. Its real children are dropped, and at most one blank
		// item is kept so the expand arrow stays visible. When category is null the node must be a
		// non-null entry.
		if (item != null && !item.getExpanded()) {
			// Just get rid of them for now, recreate them later.
			for (int i = 0; i < children.length; i++) {
				if (children[i].getData() != null) {
					removeItem(children[i]);
				}
			}

			// Need to make sure the node is still expandable by adding 1 blank item
			if (category != null || child.hasChildEntries()) {
				children = getChildItems(widget);
				if (children.length == 0) {
					new TreeItem(item, SWT.NONE);
				}
			}
			return;
		}
		// Rebuild the categories for the root entry
		if (node == _rootEntry && _isShowingCategories) {
			updateCategories();
		}

		List children2 = getChildren(node);

		Object descriptor;
		// iterate over the child items, removing those whose data is no
		// longer among the children
		Set<Object> set = new HashSet<Object>(children.length * 2 + 1);
		// Items whose data is still among the children are kept and reused. Items with stale data
		// are removed. Data-less placeholder items are disposed.
		for (int i = 0; i < children.length; i++) {
			descriptor = children[i].getData();
			if (descriptor != null) {
				Object e = descriptor;
				int ix = children2.indexOf(e);
				if (ix < 0) {
					// item should be removed 
					removeItem(children[i]);
				} else {
					set.add(e);
				}
			} else if (descriptor == null) {
				children[i].dispose();
			}
		}

		// Add items from the entries list that do not yet have a child item
		int oldCnt = -1;
		if (widget == _tree) {
			oldCnt = _tree.getItemCount();
		}
		int newSize = children2.size();
		// Missing children are inserted at their position i in the list of children.
		for (int i = 0; i < newSize; i++) {
			Object o = children2.get(i);
			if (!(set.contains(o))) {
				createItem(o, widget, i);
			}
		}

		// This second pass is positional: it assumes the child items now sit in the same order as
		// children2, with item i built for element i.
		children = getChildItems(widget);
		for (int i = 0; i < newSize; i++) {
			Object o = children2.get(i);
			if (o instanceof IPropertySheetEntry) {
				IPropertySheetEntry entry = (IPropertySheetEntry) o;
				updateEntry(entry, children[i]);
			} else {
				PropertySheetCategory category2 = (PropertySheetCategory) o;
				updateCategory(category2, children[i]);
				updateChildrenOf(o, children[i]);
			}
		}
		// Listeners hear a selection change after every rebuild, even when the selection did not
		// change.
		entrySelectionChanged();
	}

	/**
	 * Causes the passed entry and item to be updated.
	 * 
	 * @param entry -
	 *            the IPropertySheetEntry
	 * @param item -
	 *            the TreeItem to update
	 */
	private void updateEntry(IPropertySheetEntry entry, TreeItem item) {
		
		// Each call appends the entry's tree editor to _treeEditors. The list is emptied only by
		// deactivateCellEditor and disposeOfEditors.
		item.setData(entry);
		_entryToItemMap.put(entry, item);
		
		item.setText(0, entry.getDisplayName());
		TreeEditor newTreeEditor = entry.getTreeEditor(_tree);
		newTreeEditor.horizontalAlignment = SWT.LEFT;
		newTreeEditor.grabHorizontal = true;
		_treeEditors.addElement(entry.getTreeEditor(_tree));
		
		// The entry's editor must be a PropertyEditor; any other CellEditor fails here with a
		// ClassCastException.
		final PropertyEditor celleditor = (PropertyEditor) entry.getEditor(_tree);
		
		//
		// Make the _tree and the item available to the PropertyControl of the editor.
		//
		PropertyControl control = celleditor.getPropertyControl();
		// The tree and the item are stored as widget data on the editor's control for the
		// PropertyControl to read.
		control.setData("tree", _tree);
		control.setData("treeItem", item);
		_logger.debug("Setting 'tree' and 'treeItem' on cell editor: " + celleditor + "\ncontrol=" + control + "\ntreeItem=" + item, 
								Trail.EDITORS);
		
		final Control editorControl = celleditor.getControl();
		// A disposed editor control is not placed in column 1 again.
		if (!editorControl.isDisposed()) {
			newTreeEditor.setEditor(editorControl, item, 1);
		}

		updatePlus(entry, item);
	}

	/**
	 * Removes the child items of a tree item (for a category or entry) when
	 * whether it has children does not match whether it needs a plus.
	 * 
	 * @param node -
	 *            the node
	 * @param item -
	 *            the TreeItem
	 */
	private void updatePlus(Object node, TreeItem item) {
		
		IPropertySheetEntry child = null;
		PropertySheetCategory category = null;
		if (node instanceof IPropertySheetEntry) {
			child = (IPropertySheetEntry) node;
		} else {
			category = (PropertySheetCategory) node;
		}
		// The method only removes items and never adds a placeholder. An entry without child
		// entries loses a leftover blank item. A node that needs a plus but has no items stays
		// without one.
		boolean hasPlus = item.getItemCount() > 0;
		boolean needsPlus = (category != null || child.hasChildEntries());
		boolean removeAll = false;
		if (hasPlus != needsPlus) {
			removeAll = true;
		}
		if (removeAll) {
			TreeItem[] children = item.getItems();

			for (int i = 0; i < children.length; i++) {
				removeItem(children[i]);
			}
		}
	}

	/**
	 * Returns whether the currently selected task exists and has the
	 * <b>Task.Attributes.CAN_BE_SUBTASKED</b> attribute.
	 */
	private boolean mainTaskCanBeSubtasked() {
		// This uses the task selected in the model, not the task this viewer was built for.
		Task task = ModelFacade.getInstance().getSelectedTask(); 
		return ((task != null) && (task.hasAttribute(Task.Attributes.CAN_BE_SUBTASKED)));
	}

	public void updateToolbarButtons() {
		_logger.debug("PropertySheetViewer:updateButtonsAndEditors() " + "_nodesOpen == " + _nodesOpen + " " + "_totalNumberOfNodes == "
				+ _totalNumberOfNodes, Trail.EXPANDCOLLAPSE, Trail.NAVIGATION);
		
		// With 5 nodes and 2 open, both buttons are enabled. With 0 open, Collapse All is
		// disabled; with all 5 open, Expand All is disabled.
		boolean collapseAllEnabled = _nodesOpen > 0;
		boolean expandAllEnabled = _nodesOpen < _totalNumberOfNodes;
		
		_expandAllButton.setEnabled(expandAllEnabled);
		_collapseAllButton.setEnabled(collapseAllEnabled);
		PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.CREATE_DESTINATION, mainTaskCanBeSubtasked());
		PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.DELETE_DESTINATION, _currentSubtask != null);
	}
}
