package com.dranotia.es.wfb.gui.simulator.panels;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.simulator.Simulation;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyGroup;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Composite class used to hold a Tree object to display task properties. This
 * is used to display the "Show All Details" panel.
 */
public class DetailsPanel extends Composite
{
    /**
     * Labels are read once, when the class loads, and serve every panel.
     */
    private static String[] _columnLabels = new String[] 
                   { 
        Messages.getString( "propertysheet.columnHeader.name.label" ), 
        Messages.getString( "propertysheet.columnHeader.value.label" )
      };

    private WBLogger _logger = WBLogger.getInstance( DetailsPanel.class );
  
	//===============================================================
	// Methods
	//===============================================================

	public DetailsPanel( Splitter splitter, Simulation simulation )
    {
        // The style value 1 is passed straight to Composite.
        super( splitter, 1 );
        
        // create a FillLayout to fill up all the composite's space
        FillLayout layout = new FillLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.spacing = 0;
        this.setLayout( layout );
        
		Group group = new Group( this, SWT.SHADOW_ETCHED_IN );
		group.setText( Messages.getString("simulation.details.panel.label") );
		group.setLayout( new FormLayout() );
		setGroup(group);
        setSimulation( simulation );
    }
    
	/**
	 * Set color, translucency and other paint characteristics for the PropertyTree rows.
	 */
	private void setSelectionColors()
	{
		Color fadeFromColor = GuiConstants.COLOR_PROPERTY_SELECTED;
		Color fadeToColor = _tree.getDisplay().getSystemColor(SWT.COLOR_WHITE); 

		// Selected rows get a gradient background in place of the native highlight; clearing HOT
		// also drops the hover highlight.
		_tree.addListener(SWT.EraseItem, new Listener()
		{
			@Override
			public void handleEvent(Event event) 
			{
				event.detail &= ~SWT.HOT;
				// Rows that are not selected keep the default erase.
				if((event.detail & SWT.SELECTED) == 0) return; /* item not selected */
				
				/* we assume that the gradient is drawn with the same color at the top&bottom */
				int clientWidth = _tree.getClientArea().width;
				GC gc = event.gc;
				Color oldForeground = gc.getForeground();
				Color oldBackground = gc.getBackground();
				gc.setForeground(fadeFromColor);
				gc.setBackground(fadeToColor);
				// The gradient spans the whole client width, so a selected row is filled across
				// both columns and not just one cell.
				gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
				gc.setFont(GuiConstants.APPLICATION_FONT);
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
				// Clearing SELECTED stops the platform from painting its own selection over the
				// gradient.
				event.detail &= ~SWT.SELECTED;
			}
		});
	}

    /**
	 * Method to build the various controls used in the details panel.
	 */
	public void createControls()
	{
	      // Get the selected task
		Task task = getSimulation().getTaskNode().getTask();
        
	    	    
		// Create the property tree to display properties.
		_tree = new Tree( getGroup(), SWT.SINGLE | SWT.HIDE_SELECTION | SWT.VIRTUAL );
		_tree.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
		_tree.setForeground(GuiConstants.COLOR_TEXT);
		_tree.setFont(GuiConstants.APPLICATION_FONT);
		


        // Enable lines and headers        
		_tree.setLinesVisible( true );
		_tree.setHeaderVisible( true );
		addColumns();
		
		//
		//  Create categories and properties as tree items.
		//
		createTreeItemsForTask( task );
		
		FormData data = new FormData();
		data.left = new FormAttachment( 0, 0 );
		data.right = new FormAttachment( 100, 0 );
		data.top = new FormAttachment( 3, 0 );
		data.bottom = new FormAttachment( 97, 0 );
		_tree.setLayoutData( data );
		
		// The group is laid out first, so its client width is known when the columns are sized.
		getGroup().update();
		getGroup().layout( true );
		
		// Initialize the column sizes based on the width of the tree
		initializeSize();

		// Set the selected row colors
        setSelectionColors();
	}
	
	/**
	 * Method is a convenience method that calls createTreeItemsForTask(final Task task, final TreeItem parentTreeItem).
	 * This method will pass in a null value for the parentTreeItem parameter. It essentially forwards this classes 
	 * createTreeItemsForTask(final Task task) call to createTreeItemsForTask(final Task task, final TreeItem parentTreeItem)
	 * with a null value for the parentTreeItem parameter, thereby hiding, from client callers, this classes usage of a
	 * null value.
	 * 
	 * @param task The Task for which Tree Items will be created.
	 */
	private void createTreeItemsForTask( final Task task )
	{
		createTreeItemsForTask( task, null );
	}
		
	/**
	 * Method iterates through the list of given Task's properties creating Tree Items that
	 * it uses to populate the DetailsPanel.
	 * <p>
	 * If the <code>task</code> param has the attribute CAN_BE_SUBTASKED, this method will create a 'Destinations' Tree Item
	 * in the DetailsPanel under which it will create Tree Items to display the Task's Destinations.
	 * 
	 * @param task The Task for which Tree Items will be created.
	 * @param parentTreeItem The 'Destinations' Tree Item to which Destination Tree Items will be added if any.
	 */
	private void createTreeItemsForTask( final Task task, final TreeItem parentTreeItem )
	{
		TreeItem treeItem = null;
		
		if ( task.hasAttribute( Task.Attributes.CAN_BE_SUBTASKED ) )
		{				
			// The destinations category is always made at the root, even for a nested subtask.
			final String destinationsLabel = Messages.getString( "category." + task.getTaskType() + ".subtasks.label" );
			
			// Get the Tree Item labeled 'Destinations' to which Tree Items for Task's subtasks will be added
			final TreeItem destinationsCategoryItem = getCategoryItem( destinationsLabel );							
			destinationsCategoryItem.setExpanded( true );
												
            // Each subtask's properties go under its own item, as getCategoryItem looks only
            // among the children of the given parent.
            for( Task subTask : task.getSubTasks() )
            {
				final TreeItem subTaskTreeItemm = new TreeItem( destinationsCategoryItem, SWT.NONE );
				subTaskTreeItemm.setExpanded( true );
				subTaskTreeItemm.setText( subTask.getUserLabel() );
				createTreeItemsForTask( subTask, subTaskTreeItemm );
            }
		}
		
        for( Property property : task.getProperties() )
        {
            if( !property.hasAttribute( Property.Attrs.IS_HIDDEN_FROM_USER ) )
            {
            	if ( !property.hasAttribute( Property.Attrs.IS_COMPOSITE_PROPERTY ) )
            	{
		            //
		            //  Get the category string and tree item
		            //
		            String categoryId = property.getCategoryId();
		            // A category is found by its label among the children of parentTreeItem, so
		            // each task or subtask gets its own category items.
		            treeItem = getCategoryItem( Messages.getString( "category." + categoryId + ".label" ), parentTreeItem );
					
	        		//
	        		//  Add property as tree item
	        		//
					PropertyGroup propertyGroup = property.getPropertyGroup();
					boolean isOpenAtStart = propertyGroup.isOpenAtStart();
					
					// Note: Need to check whether the Task has the IS_SUB_TASK attribute because we don't
					// want to expand the category tree items if the Task is a Sub Task. This is because we
					// want to ensure that the Destinations Tree item remains expanded. This is a bit of a 
					// hack but it works.
					// For example, we don't want the "General" Tree item to stay expanded when "General" is
					// the first PropertyGroup in contained in a Task.
					if ( isOpenAtStart && !task.hasAttribute( Task.Attributes.IS_SUB_TASK ) )
						treeItem.setExpanded( true );
								
		    		TreeItem propertyTree = new TreeItem( treeItem, SWT.NONE );
		    		propertyTree.setText( 0, Messages.getString( property.getUserLabel() ) );
					// The value comes from the simulation, so it reflects any changes made while
					// it runs.
					String propertyValue = getSimulation().getPropertyValue( task, property.getId() );
					
					
					// Catch the case where we are dealing with a value on the form of '0', '1', '2', ... etc.
					if (property.getId().equals( "selected" ) )
					{
						String selected = propertyValue;
						if (!selected.equals( "" ) )
							propertyTree.setText( 1, String.valueOf( Integer.parseInt(selected) + 1 ) );
					}
					else
						propertyTree.setText( 1, propertyValue );
            	}
              }
            }    
	}

	
    /**
     * Convenience method that calls 
     * {@link DetailsPanel#getCategoryItem( String categoryLabel, TreeItem parentTreeItem )}
     * passing in the param <code>categoryLabel</code> and a null value for
     * the parentTreeItem parameter which is to represent the case where the retrieved 
     * <code>TreeItem</code> does not have a parent <code>TreeItem</code>. 
     * 
     * @param categoryLabel The text of the category <code>TreeItem</code> to retrieve. 
     * @return The <code>TreeItem</code> whose text property is equal to <code>categoryLabel</code>
     * or a new <code>TreeItem</code> representing a tree category.
     */
    private TreeItem getCategoryItem( final String categoryLabel )
    {
        return getCategoryItem( categoryLabel, null );
    }

    /**
     * Method returns the TreeItem that represents the Properties category whose label is
     * equal to <code>categoryLabel</code>.
     * If there no such TreeItem can be obtained a new TreeItem is created under <code>parentTreeItem</code>
     * and returned.
     * 
     * @param categoryLabel The text of the category <code>TreeItem</code> to retrieve. 
     * @param parentTreeItem The TreeItem under which a new category item is created. If <code>null</code>, 
     * the treeItem returned will be a root of the tree.
     * @return The <code>TreeItem</code> whose text property is equal to <code>categoryLabel</code>
     * or a new <code>TreeItem</code> representing a tree category.
     */
    private TreeItem getCategoryItem( final String categoryLabel, TreeItem parentTreeItem )
    {
    	// The search covers only the direct children of parentTreeItem, or the roots if it is null.
    	TreeItem treeItem = null;
    	TreeItem[] siblings = ( parentTreeItem == null ) ? this._tree.getItems() : parentTreeItem.getItems();
    	for( TreeItem candidateItem : siblings )
    	{
    		if( candidateItem.getText().equals( categoryLabel ) )
    		{
    			treeItem = candidateItem;
    			break;
    		}
    	}
    	
    	if ( treeItem == null )
    	{
			// add new category item
			treeItem = ( parentTreeItem == null ) ? new TreeItem( this._tree, SWT.NONE ) : new TreeItem( parentTreeItem, SWT.NONE );
			treeItem.setExpanded( true );
			treeItem.setText( categoryLabel );
    	}
    	
    	return treeItem;
    }
    
    /**
     * Method searches the items of the tree for the category whose text equals the given label.
     * 
     * @param searchedForCategoryLabel The properties category label.
     * @return The TreeItem representing the category, or null if none is found.
     */
    private TreeItem findCategory( final String searchedForCategoryLabel )
    {
        TreeItem treeItem = null;
        
        treeItem = findCategory( searchedForCategoryLabel, this._tree.getItems() );

        return treeItem;
    }

    /**
     * Method iterates through the current items in Tree looking for a TreeItem whose text property is equal to 
     * the <code>searchedForCategoryLabel</code> parameter. If it finds an equal TreeItem, that TreeItem is returned. 
     * <p>
     * This method is not searching for a matching category <i>id</i>, but a TreeItem whose text matches <code>searchedForCategoryLabel</code>.
     * 
     * @param searchedForCategoryLabel
     * @param items
     * @return TreeItem whose text represents a category label, or null if no TreeItem can be found representing <code>searchedForCategoryLabel</code>.
     */
    private TreeItem findCategory( final String searchedForCategoryLabel, TreeItem[] items )
    {
      if( searchedForCategoryLabel == null )
      {
        throw new NullPointerException( "'searchedForCategoryLabel' parameter is null" );
      }
      
      if( items == null )
      {
        throw new NullPointerException( "'items' parameter is null" );
      }
      
      TreeItem categoryTreeItem = null;
      
      for( TreeItem candidateItem : items )
      {
        // Items are compared by their shown text, so two categories with the same label cannot be
        // told apart.
        if( candidateItem.getText().equals( searchedForCategoryLabel ) )
        {
          categoryTreeItem = candidateItem;
          break;
        }
        
        // A match found among the children ends the search.
        categoryTreeItem = findCategory( searchedForCategoryLabel, candidateItem.getItems() );
        if( categoryTreeItem != null )
        {
          break;
        }
      }
      
      return categoryTreeItem;
    }
    
	/**
	 * Helper method that adds column headers to the tree.
	 */
	private void addColumns()
	{
		TreeColumn[] columns = this._tree.getColumns();
		for ( int i=0; i<_columnLabels.length; ++i )
		{
			String string = _columnLabels[i];
			if ( string != null )
			{
				// Existing columns are reused by index, so calling this again does not add
				// columns.
				TreeColumn column = (i < columns.length) ? columns[i] : new TreeColumn( this._tree, SWT.NONE );
				column.setText( string );
			}
		}
		this._tree.addControlListener( new ControlAdapter()
		{
			public void controlResized( ControlEvent e )
			{
				_logger.debug( "Control resized!", Trail.SIMULATION );
				adjustColumnWidths();
				// The listener removes itself, so the widths are set only on the first resize;
				// later resizes go through initializeSize.
				_tree.removeControlListener( this );
			}
	    });
	}

	/**
	 * Adjust column widths
	 */
	public void adjustColumnWidths()
	{
		Rectangle area = this._tree.getClientArea();
		TreeColumn[] columns = this._tree.getColumns();
		// A width of zero means the tree has no size yet, and sizing would give column 1 a
		// negative width.
		if ( area.width > 0 )
		{
			columns[0].pack();
			// Column 1 fills the rest of the width; the 1 pixel kept back avoids a horizontal
			// scroll bar.
			columns[1].setWidth( area.width - columns[0].getWidth() - 1 );
		}
	}

	/**
	 * Initialize the Size of the columns
	 */
	public void initializeSize()
	{
		this._tree.getColumn( 0 ).pack();
		// This sizes against the group's client area, not the tree's, and assumes both columns
		// exist.
		this._tree.getColumn( 1 ).setWidth( getGroup().getClientArea().width - this._tree.getColumn( 0 ).getWidth() );
	}

	/**
	 * Dispose of this class
	 */
	@Override
	public void dispose()
	{
		super.dispose();
	}

	//===============================================================
	// Getters and setters
	//===============================================================
	
	/**
	 * @return Returns the group.
	 */
	public Group getGroup()
	{
		return _group;
	}
	/**
	 * @param group The group to set.
	 */
	public void setGroup( Group group )
	{
		this._group = group;
	}
	/**
	 * Get the simulation.
	 * 
	 * @return
	 */
	public Simulation getSimulation()
	{
		return _simulation;
	}
	/**
	 * set the simulation
	 * 
	 * @param simulation
	 */
	public void setSimulation( Simulation simulation )
	{
		this._simulation = simulation;
	}
	
	//===============================================================
	// Private member variables
	//===============================================================

	private Tree _tree;
	private Group _group;
	private Simulation _simulation;
}
