/*
 * Keeps the property sheet's shared toolbar, Edit menu and tree selection in step with whichever
 * cell editor control holds keyboard focus. On focus gain it records the control in
 * PropertiesPanel.currentControl, scrolls to and selects the tree item stored on the property
 * control, enables toolbar buttons and the Edit menu from the descriptor and the editable flag,
 * and shows prerequisite warnings. On focus loss it deselects the item, disables the
 * printer-default button (and, for editable editors, the insert-variable button and Edit menu),
 * then asks the model facade to validate the property.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.menu.MenuBar;
import com.dranotia.es.wfb.gui.panels.PropertiesPanel;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyToolBar;
import com.dranotia.es.wfb.gui.properties.PropertyToolbarItemDescriptor;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.warnings.PrerequisiteSupplier;
import com.dranotia.es.wfb.gui.warnings.WarningDisplay;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CellEditorFocusListener implements FocusListener {
    private WBLogger _logger = WBLogger.getInstance(CellEditorFocusListener.class );
    private Control _control;
    private PropertyEditor _cellEditor;
    private PropertyDescriptor _descriptor;
    private PropertyControl _propertyControl;
    private Tree _tree;
    private TreeItem _treeItem;
    /**
     * Decides whether focus gain enables the insert-variable button and Edit menu, and whether
     * focus loss resets them.
     */
    private boolean _editable;
    
    public CellEditorFocusListener(PropertyEditor cellEditor,
            Control control,
            PropertyDescriptor descriptor,
            boolean editable) {
        this._cellEditor = cellEditor;
        _control = control;
        _descriptor = descriptor;
        _editable = editable;
    }
    
    
	// When a field gets focus, the toolbar has to update its buttons,
    // edit menu has to update its editable state.
    public void focusGained(FocusEvent focusEvent) {
    	PropertiesPanel.currentControl = this._control;
    	
    	// The tree and item are looked up from the property control's "tree" and "treeItem" data
    	// at event time, not in the constructor, so they follow whatever the property control
    	// carries when focus arrives.
    	_propertyControl = _cellEditor.getPropertyControl();
    	_tree = (Tree) _propertyControl.getControl().getData("tree");
    	_treeItem = (TreeItem)_propertyControl.getControl().getData("treeItem");
        
        _logger.debug("CellEditor heard focusGained: cellEditor=" + this._cellEditor
                + "\ntree=" + _tree
                + "\ntreeItem=" + _treeItem
                + "\nFocusEvent=" + focusEvent
                ,Trail.EDITORS, Trail.NAVIGATION );
        
        // if this is a selectable property - select it in the tree
        if (_tree != null && _treeItem != null) {
        	_tree.showItem(_treeItem);
        	_tree.select(_treeItem);
        }

        _logger.debug("CellEditorFocusListener asking Toolbar to enable buttons", Trail.EDITORS, Trail.NAVIGATION);
        
        
        // Enabled only when a box default exists and is not already the current value; a property
        // whose value is already a BoxDefaultValue gets a disabled button.
        PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.PRINTER_DEFAULT,
	      	  _descriptor.hasBoxDefault() && 
	      	  !(_descriptor.getValue() instanceof BoxDefaultValue));
	      
	     PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.INSERT_VARIABLE, _editable);

	     _logger.debug( "CellEditorFocusListener asking MenuBar to enable Edit Menu",Trail.EDITORS,Trail.NAVIGATION);
	     MenuBar.getInstance().setEditMenuEnabled( "MenuBar",_editable);
	     // The Edit menu's data points at the focused control; editable editors clear it to null
	     // again on focus loss.
	     MenuBar.getInstance().getEditMenu().setData(_control);
	     
	     // A new WarningDisplay is made on each focus gain, tied to the focused control's shell.
	     WarningDisplay warningDisplay = new WarningDisplay(_control.getShell());

	     //tell the warning display how to get the current prerequisites
	     warningDisplay.showPrerequisiteWarnings(new PrerequisiteSupplier() {
			public String getWarningScopeId() {
				Property property = _descriptor.getProperty();
				// The scope id is the task type joined directly to the property id.
				return property.getTask().getTaskType() + property.getId();
			}

			public List<Prerequisite> getPrerequisites() {
				PropertyValue value = _descriptor.getValue();
				// A null value yields an empty list instead of null.
				return value != null ? value.getPrerequisites() : new Vector<Prerequisite>();
		    }
	     });
    }

    // When a field loses focus, the toolbar has to update its buttons,
    // edit menu has to update its editable state.
    public void focusLost(FocusEvent focusEvent) {
        this._logger.debug("CellEditor heard focusLost: cellEditor=" + this._cellEditor
                + "\ntree=" + _tree
                + "\ntreeItem=" + _treeItem
                ,Trail.EDITORS, Trail.NAVIGATION );
        
        // the tree and tree item hang off the property control
        _propertyControl = _cellEditor.getPropertyControl();
    	_tree = (Tree) _propertyControl.getControl().getData("tree");
    	_treeItem = (TreeItem)_propertyControl.getControl().getData("treeItem");

    	// we have lost focus, deselect the item
        if (_tree != null && _treeItem != null) {
            _tree.deselect(_treeItem);
        }
        
    	 PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.PRINTER_DEFAULT, false);
	      
	     // Non-editable editors skip this, since focus gain already left these items disabled for
	     // them.
	     if (_editable) {
	    	 PropertyToolBar.getInstance().enableButton(PropertyToolbarItemDescriptor.INSERT_VARIABLE, false);
	         MenuBar.getInstance().setEditMenuEnabled("MenuBar", false);
	         MenuBar.getInstance().getEditMenu().setData(null);
	         this._logger.debug("CellEditorFocusListener asking tree to select treeItem:" + this._treeItem,
	               Trail.EDITORS, Trail.NAVIGATION );
	    	 // pass the tree item on in the event
	         focusEvent.data = this._treeItem;
	     }
        // Validation runs on every focus loss, whether or not the editor is editable.
        ModelFacade.getInstance().validateProperty( _descriptor);

    }
}
