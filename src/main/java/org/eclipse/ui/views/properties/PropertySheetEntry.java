package org.eclipse.ui.views.properties;

import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.PropertyEditor;
import com.dranotia.es.wfb.gui.properties.descriptor.IPropertyDescriptor;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import java.util.Collection;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Entry of the property sheet for one property of a task. The descriptor, its cell editor and the
 * tree editor placing that editor in the value column are created by the caller and set here.
 */
public class PropertySheetEntry implements IPropertySheetEntry {

	/**
	 * One shared empty array is returned by every entry, since entries never have children.
	 */
	private static final IPropertySheetEntry[] NO_CHILDREN = new IPropertySheetEntry[0];

	/**
	 * The descriptor of the property shown by this entry.
	 */
	private IPropertyDescriptor _descriptor;

	/**
	 * The cell editor created from the descriptor.
	 */
	private CellEditor _editor;

	/**
	 * The tree editor showing the cell editor in column 1.
	 */
	private TreeEditor _treeEditor;

	/**
	 * Unusable until setDescriptor and setEditor have been called: most methods dereference both
	 * the descriptor and the editor.
	 */
	public PropertySheetEntry() {
	}

	/**
	 * The values the editor applies reach the property through the listener set in setEditor;
	 * this applies the setting still held by the editor's controls.
	 */
	public void applyEditorValue() {
		((PropertyEditor) _editor).applyControlSettingToProperty();
	}

	/**
	 * The category is named the way TaskCategories names it: from the property's category id.
	 */
	public String getCategory() {
		// The category id is put into the key unchanged: an id of scan gives the key
		// category.scan.label.
		return Messages.getString("category." + _descriptor.getProperty().getCategoryId() + ".label");
	}

	/**
	 * Entries are leaves of the tree.
	 */
	public IPropertySheetEntry[] getChildEntries() {
		return NO_CHILDREN;
	}

	/**
	 * The translated label of the property.
	 */
	public String getDisplayName() {
		return _descriptor.getUserLabel();
	}

	/**
	 * Returns the stored editor; the parent is not used, since the editor already lives in the tree.
	 */
	public CellEditor getEditor(Composite parent) {
		return _editor;
	}

	/**
	 * The message of the first validation error of the property, or null when it has none.
	 */
	public String getErrorText() {
		Collection<ValidationError> errors = _descriptor.getValidationErrors();
		// Only the first error is reported, in the collection's iteration order, and its message
		// id is translated.
		if (errors.isEmpty()) {
			return null;
		}
		return Messages.getString(errors.iterator().next().getMsgId());
	}

	public TreeEditor getTreeEditor(Tree tree) {
		return _treeEditor;
	}

	public boolean hasChildEntries() {
		return false;
	}

	/**
	 * Sets the property to its default value, shows that value in the editor and validates the
	 * property.
	 */
	public void resetPropertyValue() {
		// The steps run in a fixed order: the value is set first, then the control is refreshed
		// from it, and validation runs last so the errors match the default. The editor must be a
		// PropertyEditor, or the cast below throws ClassCastException.
		_descriptor.setValue(_descriptor.getDefaultValue());
		((PropertyEditor) _editor).getPropertyControl().setToPropertyValue();
		_descriptor.validate();
	}

	public void setDescriptor(IPropertyDescriptor descriptor) {
		_descriptor = descriptor;
	}

	/**
	 * Stores the editor; each value it applies is set on the property. The members of a composite
	 * are set by its dialog, and an editor that has set the property itself may give no value.
	 */
	public void setEditor(CellEditor editor) {
		_editor = editor;
		// Each call adds a further listener to the given editor.
		_editor.addListener(new ICellEditorListener() {
			public void applyEditorValue() {
				Object value = _editor.getValue();
				// A null value or one that is not a PropertyValue is ignored, because instanceof
				// is false for null. Values of composite properties are ignored as well.
				if (value instanceof PropertyValue && !_descriptor.hasAttribute(Property.Attrs.IS_COMPOSITE_PROPERTY)) {
					_descriptor.setValue((PropertyValue) value);
				}
			}

			// Cancelling the edit and changes of validity leave the property untouched.
			public void cancelEditor() {
			}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}
		});
	}

	public void setTreeEditor(TreeEditor treeEditor) {
		_treeEditor = treeEditor;
	}
}
