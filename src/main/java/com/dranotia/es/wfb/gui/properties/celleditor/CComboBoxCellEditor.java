/*
 * Read-only combo box cell editor for a property whose value is picked from a fixed collection of
 * PossibleValue items. Each item appears as the message text for "property.value." plus its label,
 * and the combo's selection index is mapped back to an item by its position in the collection's
 * iteration order, so the entries and the collection must iterate in the same order. A selection
 * applies the value at once through fireApplyEditorValue, then shows any prerequisite warnings
 * that the chosen item carries.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.gui.warnings.PrerequisiteSupplier;
import com.dranotia.es.wfb.gui.warnings.WarningDisplay;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * custom Combo Box Cell Editor
 */
public class CComboBoxCellEditor extends WBAbstractCellEditor
{
   private static final int _defaultStyle = SWT.NONE;

   private Combo _comboBox;

   private PossibleValue _value = null;
   protected Collection<PossibleValue> fItems;

   public CComboBoxCellEditor( final PropertyDescriptor descriptor, final Composite parent,
         final Collection<PossibleValue> collection )
   {
      super( parent, _defaultStyle );
      _descriptor = descriptor;
      fItems = collection;
      populateComboBoxItems();
      // Descriptor and items are set first because createTheRealControl configures from the
      // descriptor and fills the combo; it also needs _propertyControl, which only createControl
      // assigns.
      createTheRealControl( descriptor );
   }

   @Override
   public void activate()
   {
      _propertyControl.activate();
   }

   @Override
   protected Control createControl( final Composite parent )
   {
      _propertyControl = new PropertyControl( parent, SWT.NONE, this );
      return _propertyControl.getControl();

   }

   private void createTheRealControl( final PropertyDescriptor descriptor )
   {
      _propertyControl.configure( descriptor );
      _comboBox = new Combo( _propertyControl.getComposite(), SWT.READ_ONLY );
      _comboBox.setForeground( GuiConstants.COLOR_TEXT );
      _comboBox.setBackground( GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND );
      _comboBox.setFont( GuiConstants.APPLICATION_FONT );
      _comboBox.addKeyListener( new KeyAdapter() {

         @Override
         public void keyPressed( final KeyEvent e )
         {
            keyReleaseOccured( e );
         }
      } );
      _comboBox.addSelectionListener( new SelectionAdapter() {
         @Override
         public void widgetSelected( final SelectionEvent event )
         {
            // The value is applied before the warnings are shown, so the warnings refer to the
            // selection that has already been applied.
            CComboBoxCellEditor.this.fireApplyEditorValue();
            new WarningDisplay( _comboBox.getShell() ).showPrerequisiteWarnings( new PrerequisiteSupplier() {
               public String getWarningScopeId()
               {
                  final Property property = _descriptor.getProperty();
                  // The scope id is the task type's string form followed directly by the property
                  // id, with no separator.
                  return property.getTask().getTaskType() + property.getId();
               }
               public List<Prerequisite> getPrerequisites()
               {
                  final PossibleValue possibleValue = getSelectedValue();
                  return possibleValue.getPrerequisites();
               }
            } );

         }
      } );

      _propertyControl.setBaseControl( _comboBox );
      _comboBox.addFocusListener( new CellEditorFocusListener( this, _comboBox, descriptor, false ) );

      new WBToolTip( _propertyControl.getBaseControl(), Messages.getString( getDefaultTooltipMessageId() ),
            new PropertyToolTipFormatter( _descriptor ) );

      populateComboBoxItems();

      // Special default value case.
      if( !(descriptor.getValue() instanceof BoxDefaultValue) ){
         // Sets control value to property value
         _propertyControl.setToPropertyValue();
      }
   }

   @Override
   public void deactivate()
   {
      if( _propertyControl != null )
         _propertyControl.deactivate();
   }

   @Override
   protected Object doGetValue()
   {
      final PossibleValue possibleValue = getSelectedValue();
      return new StringPropertyValue( possibleValue.getValueAsString() );
   }
   private PossibleValue getSelectedValue()
   {
      // A disposed combo is treated as index 0. The loop stops at the item with the selection
      // index, so index 2 over [a, b, c, d] gives c; for -1 (nothing selected) or an index past
      // the end, nothing matches and the last item is returned, or null when the collection is
      // empty.
      final int selection = !_comboBox.isDisposed() ? _comboBox.getSelectionIndex() : 0;
      final Iterator<PossibleValue> possibleValues = fItems.iterator();
      int i = 0;
      PossibleValue possibleValue = null;
      while( possibleValues.hasNext() )
      {
         possibleValue = possibleValues.next();
         if( i == selection )
         {
            break;
         }
         i++;
      }
      return possibleValue;
   }

   @Override
   protected void doSetFocus()
   {
      // Do nothing
   }

   @Override
   protected void doSetValue( final Object value )
   {
      if( value == null )
      {
         // A null value selects the first item without changing the combo text; with an empty
         // collection, next() throws NoSuchElementException.
         _value = fItems.iterator().next();
      }
      else
      {
         _value = (PossibleValue) value;
         _comboBox.setText( Messages.getString( "property.value." + _value.getLabel() ) );
      }
   }

   protected void focusLost()
   {
   }

   protected void keyReleaseOccured( final KeyEvent keyEvent )
   {
      // Pressing Escape currently triggers no action.
      if( keyEvent.character == SWT.ESC )   // Escape
      {
      }
   }

   private void populateComboBoxItems()
   {
      // Returns early when the combo or the collection is not set yet; otherwise the entries are
      // rebuilt from scratch, so repeated calls do not duplicate them.
      if( _comboBox == null || fItems == null )
         return;
      _comboBox.removeAll();
      // One entry per possible value
      for( final Iterator<PossibleValue> iterator = fItems.iterator(); iterator.hasNext(); )
      {
         _comboBox.add( Messages.getString( "property.value." + iterator.next().getLabel() ) );
      }
   }

   @Override
   public void setControlToValue( final PropertyValue value )
   {
      if( _comboBox != null )
      {
         // The value must be a PossibleValue, and for the read-only combo to show it, the text
         // must equal one of the entries added by populateComboBoxItems; SWT ignores any other
         // text.
         _comboBox.setText( Messages.getString( "property.value." + ((PossibleValue) value).getLabel() ) );

      }

   }
}
