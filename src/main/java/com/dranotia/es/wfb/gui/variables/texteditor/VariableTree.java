/*
 * Shows a task's variables as a single-selection SWT tree inside a stack layout, which can switch
 * to a placeholder panel supplied by the adapter. The tree is built one call at a time. A task
 * entry becomes the parent for later variable and sub-task entries, and the latest sub-task entry
 * becomes the parent for sub-task variables, so callers must follow that order. Selecting or
 * double-clicking an item fires an ItemSelectedEvent that carries the item's Variable when its
 * data is one.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.events.ItemSelectedEvent;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.variables.Variable;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class VariableTree extends VariableCompositeBase
{
   private Tree _variableTree;
   private Composite _treeComposite;
   /**
    * Most recent task item, used as the parent by createVariableEntry and createSubTaskEntry. It
    * stays null until createTaskEntry runs, and SWT refuses a null parent item.
    */
   private TreeItem taskItem;
   /**
    * Most recent sub-task item, used as the parent by createSubTaskVariableEntry, so
    * createSubTaskEntry must run first.
    */
   private TreeItem subtaskItem;
   private StackLayout _stackLayout = new StackLayout();
   /**
    * Whether task items are expanded or collapsed once they have children.
    */
   private final boolean _expandParentItem;
   private static final WBLogger _logger = WBLogger.getInstance(VariableTree.class);
      
    
    public VariableTree(final Composite parent_,
                        final int style_,
                        final VariableCompositeAdapter adapter_,
	                      final boolean expandParentItem_){
        super(parent_, style_, adapter_);
        _expandParentItem = expandParentItem_;
        init();   
    }
    
    protected void configureTheComposite()
    {
       // Replaces the field's initial StackLayout, so the layout installed here is the one that
       // setTopComposite later changes.
       _stackLayout = new StackLayout();
       setLayout(_stackLayout);
       
       _treeComposite = new Composite(this, SWT.NONE);
       _treeComposite.setLayout(new GridLayout());
       
       //Add the help text.
       final String helpText = getVariableCompositeAdapter().getHelpText();
       if (!StringUtils.isBlank(helpText))
       {
          // The help label is created before the tree, in the same stack child, so it is shown
          // above the tree whenever that child is the topControl.
          addHelpText(helpText);
       }
       
       _variableTree = new Tree(_treeComposite, SWT.SINGLE | SWT.VIRTUAL);
       // The tree's composite is the first visible child. addNoVariableComposite can later swap it
       // out.
       setTopComposite(_treeComposite);
       _variableTree.setLayoutData(getTreeLayoutData());
       
       _variableTree.addSelectionListener(new SelectionAdapter()
       {
          public void widgetSelected(SelectionEvent e)
          {
             // e.item can be null, and then no event fires.
             final TreeItem treeItem = (TreeItem) e.item;
             _logger.debug("Variable selected: " + e.item, Trail.VARIABLES);
             ItemSelectedEvent event = new ItemSelectedEvent(this);
             
             if (treeItem != null) 
             {
                final Object data = treeItem.getData();
                if (data instanceof Variable)
                {
                   event.setVariable((Variable) data);
                   super.widgetSelected(e);
                }
                // Task and sub-task items also fire this event, but with no variable set.
                fireItemSelectedEvent(event);
             }
          }
       });
       
       _variableTree.addListener(SWT.MouseDoubleClick, new Listener()
       {
          public void handleEvent(Event event)
          {
             Point point = new Point(event.x, event.y);
             // Looks up the item under the pointer, or null when the double-click lands on empty
             // space.
             TreeItem item = ((Tree) event.widget).getItem(point);
             
             if (item != null) 
             {
                ItemSelectedEvent itemSelectedEvent = new ItemSelectedEvent(this);
                if ((item.getData() != null) && (item.getData() instanceof Variable))
                {
                   itemSelectedEvent.setVariable((Variable) item.getData());
                }
                
                // Fires for any item hit, leaving the variable unset for task items.
                fireItemDoubleClickedEvent(itemSelectedEvent);
             }
          }
       });        
    }
    
    protected void setTopComposite(final Composite topComposite) 
    {
       _stackLayout.topControl = topComposite;
    }
    
    
    
   /**
    * Makes the adapter's placeholder composite the visible child. The layout calls are needed
    * because StackLayout only shows a new topControl once its parent is laid out again.
    */
   protected void addNoVariableComposite() 
   {
      final Composite composite = getVariableCompositeAdapter().getNoVariableComposite(this);
      setTopComposite(composite);
      composite.layout(true);
      update();
      layout(true);
   }
   
   
   protected void createTaskEntry(Task task) 
   {
      this.taskItem = new TreeItem(_variableTree, SWT.NONE);
      taskItem.setText(task.getUserLabel());
      taskItem.setData(task);
   }
   
   protected void createVariableEntry(Variable variable) 
   {
      TreeItem variableItem = new TreeItem(taskItem, SWT.NONE);
      // A variable's label is a message key resolved through Messages, while a task's label is
      // shown as given.
      variableItem.setText(Messages.getString(variable.getLabel()));
      variableItem.setData(variable);
      // Applied again on every added child, so the task item ends up expanded or collapsed as the
      // constructor flag says.
      setParentItemExpanded(taskItem);
   }
   
   protected void createSubTaskEntry(Task subTask) 
   {
      this.subtaskItem = new TreeItem(taskItem, SWT.NONE);
      // Parentheses mark sub-tasks, e.g. a user label Copy shows as "( Copy )".
      subtaskItem.setText("( " + subTask.getUserLabel() + " )");
      subtaskItem.setData(subTask);
      setParentItemExpanded(taskItem);
   }
   
   protected void createSubTaskVariableEntry(Variable variable) 
   {
      // The sub-task item's own expansion is not set here.
      TreeItem variableItem = new TreeItem(subtaskItem, SWT.NONE);
      variableItem.setText(Messages.getString(variable.getLabel()));
      variableItem.setData(variable);
   }
   
   /**
    * Adds help text to this composite.
    * 
    * @param helpText_
    */
   private void addHelpText(final String helpText_){
       final Label helpTextLabel = new Label(_treeComposite, SWT.WRAP | SWT.CENTER);
       helpTextLabel.setLayoutData(getLabelLayoutData());
       helpTextLabel.setText(helpText_);
   }
   
   private Object getLabelLayoutData() 
   {
      // Width hint of 360+20 = 380 pixels. The height comes from the wrapped text.
      final GridData layoutData = new GridData(360+20, SWT.DEFAULT);
      layoutData.horizontalAlignment = SWT.CENTER;
      layoutData.grabExcessHorizontalSpace = true;
      layoutData.verticalAlignment = SWT.CENTER;
      // The label keeps its natural height, so the tree below it gets all the extra vertical
      // space.
      layoutData.grabExcessVerticalSpace = false;
      return layoutData;
   }
   
   private Object getTreeLayoutData() 
   {
      final GridData layoutData = new GridData(360+20, SWT.DEFAULT);
      layoutData.horizontalAlignment = SWT.FILL;
      layoutData.grabExcessHorizontalSpace = true;
      layoutData.verticalAlignment = SWT.FILL;
      // The tree fills the cell and grabs spare space in both directions.
      layoutData.grabExcessVerticalSpace = true;
      return layoutData;
   }
   
   protected void setParentItemExpanded(final TreeItem parentItem_){
       parentItem_.setExpanded(_expandParentItem);
   }
}
