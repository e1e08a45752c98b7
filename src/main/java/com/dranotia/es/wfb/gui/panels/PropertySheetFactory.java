package com.dranotia.es.wfb.gui.panels;

import com.dranotia.es.wfb.gui.StateControl;
import com.dranotia.es.wfb.gui.properties.DescriptorFactory;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.properties.TabsForArrowsTraverseListener;
import com.dranotia.es.wfb.gui.properties.descriptor.IPropertyDescriptor;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyGroup;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.TaskProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetCategory;
import org.eclipse.ui.views.properties.PropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetViewer;

/**
 * Factory class to create new property sheets associated with tasks.
 *
 */
@SuppressWarnings("nls")
public class PropertySheetFactory 
{
	private static PropertySheetFactory _propertySheetFactory;
	
	private PropertySheetFactory() 
	{
	}
	
	/**
	 * @return Returns a singleton instance of this class.
	 */
	public static PropertySheetFactory getInstance() 
	{
		// Lazy creation is unsynchronized; calls from several threads at once could each build an
		// instance.
		if (_propertySheetFactory == null) 
		{
			_propertySheetFactory = new PropertySheetFactory();
		}
		return _propertySheetFactory;
	}
	
	/**
     * Creates a property sheet viewer listing the properties of the given task.
	 * 
	 * @param parentComposite The parent composite.
     * @param toolBar The properties tool bar.
     * @param task The task object.
     * @param setupEditorListeners Set true if listeners should be attached to editor controls.
     * @return Returns The newly created property sheet viewer.
     */
    @SuppressWarnings({ "synthetic-access", "unused" })
    public PropertySheetViewer createPropertySheet(Composite parentComposite, ToolBar toolBar, Task task, boolean setupEditorListeners)
    {
		PropertySheetViewer propertySheetViewer = new PropertySheetViewer(task, parentComposite, setupEditorListeners);
		Tree tree = (Tree)propertySheetViewer.getControl();
		// Without listeners, the viewer is built but its editors are not activated and toolbar
		// buttons are not updated here.
		if (setupEditorListeners) {
			attachListenersToEditorControls(tree, propertySheetViewer.getCategories(), toolBar);
		    propertySheetViewer.updateToolbarButtons();
		}
		return propertySheetViewer;
    }
    
    /**
     * Recursively takes each activated editor and attaches listeners.
     *  
     * @param tree
     * @param categories
     * @param toolBar
     */
    public void attachListenersToEditorControls(Tree tree, Vector<PropertySheetCategory> categories, ToolBar toolBar) 
    {
		// Make sure the tab highlighter gets added to all activated editors.
		// If recursion is performed, first level children must be added first 
		// before enumerating through the child categories.
		for (int i = 0; i < categories.size(); i++) {
			PropertySheetCategory category = categories.elementAt(i);
			attachListenersToCategoryEntries(tree, toolBar, category);
			
			Vector<PropertySheetCategory> childCategories = category.getChildCategories();

			if (childCategories.size() > 0) {
				attachListenersToEditorControls(tree, childCategories, toolBar);
			}
		}
    }
    
	/**
	 * Adds the tab highlighter listener to subclasses of PropertyEditors.  Also adds
	 * toolbar listeners to editors that may need them. 
	 */
	private void attachListenersToCategoryEntries(Tree tree, ToolBar toolBar, PropertySheetCategory category) {

		Vector<IPropertySheetEntry> childEntries = category.getChildEntries();
		for (int j = 0; j < childEntries.size(); j++) {
			IPropertySheetEntry entry = childEntries.elementAt(j);
			CellEditor editor = entry.getEditor(tree);
			// Only PropertyEditor instances get the traverse and toolbar listeners, but every
			// editor is activated.
			if (editor instanceof PropertyEditor) {
				Control editorControl = editor.getControl();
				
				if (editorControl instanceof StateControl) {
					// A StateControl wraps the real widget; the listener goes on the inner control
					// that receives key presses.
					editorControl = ((StateControl)editorControl).getControl();
				}
				// Attach a listener to track the arrow key presses for tab navigation.
				editorControl.addTraverseListener(new TabsForArrowsTraverseListener(editorControl));
				
				// A null toolbar skips toolbar wiring while still adding the traverse listener.
				if (toolBar != null) {
					addToolBarListeners(toolBar, editor);
				}
			}

			editor.activate();
		}
	}
	
	/**
	 * Adds toolbar item listeners for property editors that may need them.
	 * @param toolBar
	 * @param editor
	 */
	@SuppressWarnings("synthetic-access")
	private void addToolBarListeners(ToolBar toolBar, CellEditor editor) 
	{
		Hashtable<PropertyToolbarItemDescriptor, SelectionListener> listenerMap = ((PropertyEditor)editor).getToolbarSelectionListeners();
		Enumeration<PropertyToolbarItemDescriptor> e = listenerMap.keys();
		while (e.hasMoreElements()) {
			PropertyToolbarItemDescriptor descriptor = e.nextElement();
			SelectionListener listener = listenerMap.get(descriptor);
			// Descriptors mapped to null have no listener to attach.
			if (null != listener) {
				int index = descriptor.getToolbarIndex();
				// The descriptor's index must be a valid position on this toolbar; getItem throws
				// when it is out of range.
				toolBar.getItem(index).addSelectionListener(listener);
			}
		}
	}
	
	/**
	 * Create an Entry for each property.
	 * @param tree The properties tree.
	 * @param category The parent category.
	 * @param task The given task
	 * @param properties The given task properties.
	 * @return Returns the parent category.
	 */
	public PropertySheetCategory createEntriesForCategory(Task task, Tree tree, PropertySheetCategory category, List<Property> properties) 
	{
        for (int i = 0; i < properties.size(); i++) 
        {
			Property property = properties.get(i);
			// Do not create a category or entry for sub properties nor any hidden settings
            if (!property.hasAttribute(Property.Attrs.IS_SUB_PROPERTY) &&
                        !property.hasAttribute(Property.Attrs.IS_HIDDEN_FROM_USER)) 
            {
                IPropertyDescriptor propertyDescriptor = null;
                DescriptorFactory descriptorFactory = DescriptorFactory.getInstance();
                
                propertyDescriptor = descriptorFactory.getDescriptor(task, property);
				CellEditor cellEditor = propertyDescriptor.createPropertyEditor(tree);
				
				TreeEditor treeEditor = new TreeEditor(tree);
				
				PropertySheetEntry entry = new PropertySheetEntry();
				entry.setDescriptor(propertyDescriptor);
				entry.setEditor(cellEditor);
				entry.setTreeEditor(treeEditor);
				
				PropertyValue propertyValue = propertyDescriptor.getValue();
				// A null value leaves the editor at its default rather than passing null to
				// setValue.
				if (null != propertyValue) {
				    cellEditor.setValue(propertyValue);
				}
				category.addChild(entry);
			}
        }
        
        return category;
    }
	
	@SuppressWarnings("unused")
	private void addDestinationsProperty(List<Property> properties) 
	{
		Property destinations = new TaskProperty.Builder("destinations", "multiTask").build();
    	destinations.setPropertyGroup(new PropertyGroup() {
			@Override
			public boolean isOpenAtStart() {
				return false;
			}
			@Override
			public String getLabel() {
				return "Destinations";
			}
    	});
    	// Inserted at index 0 so Destinations becomes the first property, matching
    	// addSubtaskToTree reading item 0 as Destinations.
    	properties.add(0, destinations);
    }
}
