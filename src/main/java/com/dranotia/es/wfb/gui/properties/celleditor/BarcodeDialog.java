/*
 * Modal JFace dialog that edits a composite barcode-reading property made of four child
 * properties: an enable flag, an append-to-filename flag, and two semicolon-separated lists of
 * template names, one for the first page and one for the other pages. The constructor collects the
 * sorted template names from the registry and looks up the child properties by name.
 * createDialogArea then builds one checkbox per flag and one checkbox per template in each page
 * group, each tied to a property editor through a PropertyControl stored under the widget data key
 * "propertyControl". On OK, setPropertyValues walks the widget tree and writes every tagged
 * control back to its property before the dialog closes, while the enable checkbox switches the
 * other controls on and off.
 */
package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.control.ModelFacade;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.images.ImageStore;
import com.dranotia.es.wfb.gui.properties.CheckboxPropertyEditor;
import com.dranotia.es.wfb.gui.properties.PropertyControl;
import com.dranotia.es.wfb.gui.properties.PropertyEditorAdapter;
import com.dranotia.es.wfb.gui.properties.descriptor.PropertyDescriptor;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplate;
import com.dranotia.es.wfb.model.barcode.BarcodeTemplateRegistry;
import com.dranotia.es.wfb.model.properties.CompositeProperty;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;
import com.dranotia.es.wfb.model.properties.StringPropertyValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class BarcodeDialog extends Dialog
{
   /**
    * Serves both as the shell's minimum width and as the width hint for wrapped message labels, so
    * message text wraps at 250 pixels.
    */
   private static final int MESSAGE_WIDTH = 250;
   
   private String              _cancelLabel    = Messages.getString( "property.cancelbutton.label" );
   
   private PropertyDescriptor  _descriptor;
   // The dialog area composite
   private Composite           _dialogComposite;
   private String              _filter;
   private WBLogger            _logger         = WBLogger.getInstance( BarcodeDialog.class );
   private String              _okLabel        = Messages.getString( "property.okbutton.label" );
   private String              _title;
   /**
    * Template name to checkbox for the first-page group; empty when the registry has no templates,
    * so the loops over it in setControlValues do nothing.
    */
   private Map<String, Button> _firstPageBarcodeTemplateControl;
   /**
    * Same mapping for the group that covers all pages after the first.
    */
   private Map<String, Button> _otherPageBarcodeTemplateControl;
   
   // The properties under edit
   private Property            _barcodeEnable;
   private Property            _appendBarcodeToFilename;
   private Property            _firstPageTemplates;
   private Property            _otherPageTemplates;
   
   private Button _barcodeEnableCheckbox;
   private Button _appendBarcodeToFilenameCheckbox;
   /**
    * Registry template names in sorted order; checkboxes are created in this order, and an empty
    * list turns barcode reading off and replaces the checkboxes with a notice.
    */
   private List<String> _barcodeTemplateNames;
   
   public BarcodeDialog( final Shell parentShell, final String dialogTitle, final PropertyDescriptor propertyDescriptor )
   {
      super( parentShell );
      setTitle( dialogTitle );
      setDescriptor( propertyDescriptor );
      // The names must be loaded here, before createDialogArea reads them to build the checkboxes.
      getBarcodeTemplateNames();
      
      
      try
      {
         // Looks up the four child properties by name; if the descriptor's property is not a
         // CompositeProperty, the cast fails, the error is logged and the fields stay unset.
         initializeProperties( (CompositeProperty) propertyDescriptor.getProperty() );
      }
      catch( ClassCastException e )
      {
         // The property sent into this dialog must be a CompositeProperty
         _logger.debug( "The property passed into BarcodeDialog is not a CompositeProperty!!!" );
         e.printStackTrace();
      }
   }
   
   /**
    * Copies each registered template's name into a new list and sorts it by natural String order,
    * which is case-sensitive, so "Zeta" sorts before "alpha"; duplicate names stay in the list.
    */
   private void getBarcodeTemplateNames() 
   {
      final Collection<BarcodeTemplate> barcodeTemplates = 
         BarcodeTemplateRegistry.getInstance().getAllTemplates();
      
      _barcodeTemplateNames = new LinkedList<String>();
      
      for (BarcodeTemplate barcodeTemplate : barcodeTemplates) {
         _barcodeTemplateNames.add(barcodeTemplate.getName());
      }
      
      Collections.sort(_barcodeTemplateNames);
   }
   
   @Override
   protected void buttonPressed( final int buttonId )
   {
      /*
       * Apply (ok button) changes to the value
       */
      if( buttonId == IDialogConstants.OK_ID )
      {
         // Properties are written before super.buttonPressed so the dialog closes only after every
         // control has applied its value; if an apply throws, its message is shown and the dialog
         // stays open, though properties applied earlier in the walk keep their new values.
         try
         {
            setPropertyValues( _dialogComposite );
            super.buttonPressed( buttonId );
         }
         // Show the error and keep the dialog open.
         catch( final Exception e )
         {
            final MessageBox messageBox = new MessageBox( getShell(), SWT.ICON_ERROR | SWT.OK );
            messageBox.setText( Messages.getString("barcode.dialog.error.windowTitle") );
            messageBox.setMessage( e.getMessage() );
            messageBox.open();
         }
      }
      else
      {
         super.buttonPressed( buttonId );
      }
   }
   
   @Override
   protected void configureShell( final Shell shell )
   {
      super.configureShell( shell );
      if( getTitle() != null )
      {
         shell.setText( getTitle() );
      }
      // Minimum size is 250 by 250 pixels.
      shell.setMinimumSize( MESSAGE_WIDTH, 250);
   }
   
   @Override
   protected void createButtonsForButtonBar( final Composite parent )
   {
      createButton( parent, IDialogConstants.OK_ID, _okLabel, true );
      createButton( parent, IDialogConstants.CANCEL_ID, _cancelLabel, false );
   }
   
   @Override
   protected Control createDialogArea( final Composite parent )
   {
      // Kept in a field because buttonPressed later walks this composite's children to write the
      // property values.
      _dialogComposite = (Composite) super.createDialogArea( parent );
      _dialogComposite.setLayout( getLayoutForDialogArea() );
      final Group propertiesGroup = createPropertiesGroup( _dialogComposite );
      
      // Create all the property UI widgets and attach listeners.
      createPropertyFields( propertiesGroup );
      
      // Show the message
      createMessageToUser( _dialogComposite, "barcode.dialog.messageToUser" );
      
      // Validate the dialog if a multiple selection is being edited.
      if( ModelFacade.getInstance().getSelectionCount( _descriptor.getTask() ) > 1 )
      {
         // When more than one item is selected in the descriptor's task, the model is validated
         // right after the controls are built.
         ModelFacade.getInstance().validate();
      }
      return null;
   }
   
   private Layout getLayoutForDialogArea()
   {
      return new GridLayout();
   }
   
   private Group createPropertiesGroup( final Composite parent )
   {
      final Group group = new Group( parent, -1 );
      group.setLayout( getLayoutForPropertiesGroup() );
      group.setLayoutData( getLayoutDataForPageGroups() );
      group.setText( Messages.getString( "barcode.dialog.group.title" ) );
      return group;
   }
   
   private Layout getLayoutForPropertiesGroup()
   {
      return new GridLayout();
   }
   
   private void createMessageToUser( final Composite composite, final String messageString )
   {
      final Composite messageArea = new Composite( composite, SWT.NONE );
      messageArea.setLayout( getLayoutForMessageArea() );
      final Image warningImage = ImageStore.getInstance().getImage( "property.warning" );
      final Rectangle bounds = warningImage.getBounds();
      // The canvas is sized to the warning image's bounds and redraws the whole image on every
      // paint event; it fills the first column of the two-column message grid, and the label fills
      // the second.
      final Canvas warningIcon = new Canvas( messageArea, SWT.NONE );
      warningIcon.setLayoutData( getLayoutDataForWarningIcon( bounds.width, bounds.height ) );
      warningIcon.addPaintListener( new PaintListener() {
         public void paintControl( final PaintEvent event )
         {
            event.gc.drawImage( warningImage, bounds.x, bounds.y, bounds.width, bounds.height, bounds.x, bounds.y, bounds.width, bounds.height );
         }
      });
      // SWT.WRAP together with the fixed width hint from getLayoutDataForMessage makes long
      // messages wrap instead of widening the dialog.
      final Label message = new Label( messageArea, SWT.WRAP );
      message.setText( Messages.getString( messageString ) );
      message.setLayoutData( getLayoutDataForMessage() );
      messageArea.setLayoutData( getLayoutDataForMessageArea() );
   }
   
   private Object getLayoutDataForWarningIcon( final int imageWidth, final int imageHeight )
   {
      return new GridData( imageWidth, imageHeight );
   }
   
   private Object getLayoutDataForMessage()
   {
      final GridData layoutData = new GridData( MESSAGE_WIDTH, SWT.DEFAULT );
      layoutData.horizontalAlignment = SWT.FILL;
      layoutData.verticalAlignment = SWT.FILL;
      layoutData.grabExcessHorizontalSpace = true;
      return layoutData;
   }
   
   private Object getLayoutDataForMessageArea()
   {
      final GridData layoutData = new GridData();
      layoutData.horizontalAlignment = SWT.FILL;
      layoutData.grabExcessHorizontalSpace = true;
      return layoutData;
   }
   
   private void createPropertyFields( final Composite parent )
   {
      // Create the checkbox that enables barcode reading.
      createEnableCheckbox( parent );
      // Create the composite group for the first page barcode parameters
      createFirstPageGroup( parent );
      
      // Create the composite group for all the other page parameters
      createOtherPageGroup( parent );
      
      // Toggling the enable checkbox enables or disables the dependent controls at once; no
      // property value is written until OK.
      _barcodeEnableCheckbox.addSelectionListener( new SelectionAdapter() {
         @Override
         public void widgetSelected( final SelectionEvent e )
         {
            final boolean selected = _barcodeEnableCheckbox.getSelection();
            setControlValues(selected);
         }
      });
      
      // Must run after both page groups exist, because it reads the template maps and the append
      // checkbox that those groups create.
      initializeControls();
   }
   
   private void createEnableCheckbox( final Composite parent )
   {
      _barcodeEnableCheckbox = createCheckbox( parent, _barcodeEnable, "barcodeEnable" );
   }
   
   /**
    * Changes only whether controls accept input; their checked state, and so the value applied on
    * OK, is kept.
    */
   private void setControlValues( final boolean enabled ) {
      _appendBarcodeToFilenameCheckbox.setEnabled(enabled);
      for (Button b : _firstPageBarcodeTemplateControl.values()) {
         b.setEnabled(enabled);
      }
      for (Button b : _otherPageBarcodeTemplateControl.values()) {
         b.setEnabled(enabled);
      }
   }
   
   private void initializeControls() {
      final String propertyValue = _barcodeEnable.getValueAsString();
      // Only the exact string "true" enables the controls; any other value, including null, counts
      // as disabled.
      boolean enabled = "true".equals(propertyValue);
      
      // With no templates, the enable checkbox is forced unchecked and greyed out, so barcode
      // reading cannot be switched on from this dialog.
      if (_barcodeTemplateNames.isEmpty()) {
         enabled = false;
         _barcodeEnableCheckbox.setEnabled(enabled);
         _barcodeEnableCheckbox.setSelection(enabled);
      }
      
      setControlValues(enabled);
   }
   
   private void createFirstPageGroup( final Composite parent )
   {
      final String firstPageMessageString = "firstPage";
      final Group firstPageGroup = new Group( parent, -1 );
      firstPageGroup.setLayout( getLayoutForPageGroups() );
      firstPageGroup.setLayoutData( getLayoutDataForPageGroups() );
      firstPageGroup.setText( Messages.getString( "property.barcodeRead." + firstPageMessageString + ".title" ) );
      
      _firstPageBarcodeTemplateControl = createBarcodeTemplateControl(firstPageGroup, _firstPageTemplates);
      
      // The append checkbox sits inside the first-page group, below that group's template
      // checkboxes.
      _appendBarcodeToFilenameCheckbox = createCheckbox(firstPageGroup, _appendBarcodeToFilename, "appendBarcodeToFilename");
   }
   
   private Object getLayoutDataForPageGroups()
   {
      final GridData layoutData = new GridData();
      layoutData.horizontalAlignment = SWT.FILL;
      layoutData.grabExcessHorizontalSpace = true;
      return layoutData;
   }
   
   private Layout getLayoutForPageGroups()
   {
      final GridLayout layout = new GridLayout();
      layout.horizontalSpacing = 4;
      return layout;
   }
   
   /**
    * Wraps a check button in a PropertyControl, takes its label and tooltip from the message keys
    * "property.barcodeRead.<messageString>.label" and
    * "property.tooltip.barcodeRead.<messageString>", sets it from the property's current value,
    * and tags the button with its PropertyControl so setPropertyValues can find and apply it.
    */
   private Button createCheckbox( final Composite parentComposite, final Property property, final String messageString)
   {
      final PropertyControl propertyControl = new PropertyControl( parentComposite, SWT.NONE );
      propertyControl.setLayoutData( getLayoutDataForCheckBoxGroups() );
      final Button checkbox = new Button( propertyControl.getComposite(), SWT.CHECK );
      checkbox.setText( Messages.getString( "property.barcodeRead." + messageString + ".label" ) );
      propertyControl.setBaseControl( checkbox);
      new WBToolTip( checkbox, Messages.getString( "property.tooltip.barcodeRead." + messageString ) );
      final PropertyEditorAdapter propertyEditor = new CheckboxPropertyEditor( property, checkbox );
      propertyEditor.setControlToValue( property.getValue() );
      propertyControl.setPropertyEditor( propertyEditor );
      checkbox.setData( "propertyControl", propertyControl );
      return checkbox;
   }
   
   private Object getLayoutDataForCheckBoxGroups()
   {
      return new GridData();
   }
   
   private Layout getLayoutForCheckboxGroups()
   {
      return new GridLayout();
   }
   
   private void createOtherPageGroup( final Composite parent )
   {
      final String otherPageMessageString = "otherPage";
      final Group otherPageGroup = new Group( parent, -1 );
      otherPageGroup.setLayout( getLayoutForPageGroups() );
      otherPageGroup.setLayoutData( getLayoutDataForPageGroups() );
      otherPageGroup.setText( Messages.getString( "property.barcodeRead." + otherPageMessageString + ".title" ) );
      
      _otherPageBarcodeTemplateControl = createBarcodeTemplateControl(otherPageGroup, _otherPageTemplates);
   }
   
   /**
    * With no templates, shows a notice label instead of checkboxes and returns an empty map, so
    * later loops over the map do nothing.
    */
   private Map<String, Button> createBarcodeTemplateControl( final Composite parentComposite, final Property barcodeProperty )
   {
      if (_barcodeTemplateNames.isEmpty()) {
         final Label noBarcodeTemplatesLabel = 
            new Label( parentComposite, SWT.WRAP );
         
         noBarcodeTemplatesLabel.setText(Messages.getString("barcode.dialog.noTemplatesMessage"));
         noBarcodeTemplatesLabel.setLayoutData( getLayoutDataForMessage() );
         
         return new HashMap<String, Button>();
      }
      
      // One PropertyControl and one BarcodeTemplatePropertyEditor serve every checkbox in a group;
      // the editor reads and writes the whole name list at once.
      final PropertyControl propertyControl = new PropertyControl( parentComposite, SWT.BORDER );
      propertyControl.setLayout(getLayoutForCheckboxComposite());
      propertyControl.setLayoutData( getLayoutDataForCheckboxComposite() );
      
      final Map<String, Button> barcodeTemplateCheckboxes = 
         createCheckBoxListForTemplates(
               propertyControl, propertyControl.getComposite());
      
      final PropertyEditorAdapter propertyEditor = new BarcodeTemplatePropertyEditor(
            barcodeProperty, barcodeTemplateCheckboxes);
      propertyEditor.setControlToValue( barcodeProperty.getValue() );
      propertyControl.setPropertyEditor( propertyEditor );
      
      return barcodeTemplateCheckboxes;
   }
   
   private Map<String, Button> createCheckBoxListForTemplates(
         final PropertyControl propertyControl, final Composite checkboxGroup) {
      
      // Each checkbox is tagged with the same PropertyControl, so setPropertyValues applies the
      // group once per checkbox; every apply rebuilds the value from all selections, so the
      // repeats give the same result. If two templates share a name, two checkboxes are created
      // but the map keeps only the later one.
      final Map<String, Button> barcodeTemplateCheckboxes = new HashMap<String, Button>(_barcodeTemplateNames.size());
      
      for (String templateName : _barcodeTemplateNames) {
         final Button checkbox = new Button( checkboxGroup, SWT.CHECK );
         checkbox.setText( templateName );
         checkbox.setData( "propertyControl", propertyControl );
         barcodeTemplateCheckboxes.put(templateName, checkbox);
      }
      
      return barcodeTemplateCheckboxes;
   }
   
   private Object getLayoutDataForCheckboxComposite() {
      final GridData layoutData = new GridData();
      layoutData.horizontalAlignment = SWT.BEGINNING;
      return layoutData;
   }
   
   private Layout getLayoutForCheckboxComposite( )
   {
      final GridLayout layout = new GridLayout();
      // Two equal-width columns, so five templates, for example, fill three rows.
      layout.numColumns = 2;
      layout.makeColumnsEqualWidth = true;
      return layout;
   }
   
   public PropertyDescriptor getDescriptor()
   {
      return _descriptor;
   }
   
   protected String getFilter()
   {
      return _filter;
   }
   
   private Layout getLayoutForMessageArea()
   {
      final GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      // Two columns hold the warning icon and the message, 20 pixels apart.
      layout.horizontalSpacing = 20;
      return layout;
   }
   
   public String getTitle()
   {
      return _title;
   }
   
   public String getValue()
   {
      return ""; //$NON-NLS-1$
   }
   
   
   private void initializeProperties( final CompositeProperty compositeProperty )
   {
      _barcodeEnable =
         compositeProperty.getPropertyByName("barcodeEnable");
      _appendBarcodeToFilename = 
         compositeProperty.getPropertyByName("appendBarcodeToFilename");
      _firstPageTemplates = 
         compositeProperty.getPropertyByName("firstPageTemplates");
      _otherPageTemplates = 
         compositeProperty.getPropertyByName("otherPageTemplates");
   }
   
   public void setDescriptor( final PropertyDescriptor descriptor )
   {
      _descriptor = descriptor;
   }
   
   public void setFilter( final String filter )
   {
      _filter = filter;
   }
   
   
   // Make sure each control's property control applies it's state.
   private void setPropertyValues( final Composite composite ) throws Exception
   {
      // Depth-first walk: a control is applied when its data holds a PropertyControl, and any
      // Composite that has children is then descended into, so checkboxes nested in groups are
      // reached. An exception from an apply propagates to buttonPressed and ends the walk.
      for( final Control control : composite.getChildren() )
      {
         final PropertyControl propertyControl = (PropertyControl) control.getData( "propertyControl" );
         if( propertyControl != null )
         {
            propertyControl.applyControlSettingToProperty();
         }
         if( control instanceof Composite )
         {
            final Composite childComposite = (Composite) control;
            if( childComposite.getChildren().length > 0 )
            {
               setPropertyValues( childComposite );
            }
         }
      }
   }
   
   public void setTitle( final String title )
   {
      _title = title;
   }
   
   public void setValue( final String value )
   {
   }
   /**
    * Converts between a semicolon-separated list of template names and the checked state of
    * checkboxes keyed by those names.
    */
   class BarcodeTemplatePropertyEditor extends PropertyEditorAdapter {
      final Property _property;
      final Map<String, Button> _buttonsByValue;
      
      BarcodeTemplatePropertyEditor(final Property property, final Map<String, Button> barcodeCheckboxes)
      {
         _property = property;
         _buttonsByValue = barcodeCheckboxes;
      }
      
      @Override
      public void applyControlSettingToProperty()
      {
         _logger.debug( "Applying value to: " + _property.getUserLabel(), Trail.EDITORS ); //$NON-NLS-1$
         // Appends "name;" for each checked box, so checking A and C gives "A;C;"; the order
         // follows HashMap iteration, not the sorted name order, and nothing checked gives an
         // empty string.
         final StringBuilder val = new StringBuilder();
         for (final Button checkbox : _buttonsByValue.values()) {
            if (checkbox.getSelection()) {
               val.append(checkbox.getText());
               val.append(';');
            }
         }
         _property.setValue(new StringPropertyValue(val.toString()));
      }
      
      @Override
      public Property getProperty()
      {
         return _property;
      }
      
      @Override
      public void setControlToValue( final PropertyValue value )
      {
         // All boxes are cleared first, so any name missing from the value ends up unchecked.
         for (final Button button : _buttonsByValue.values()) {
            button.setSelection(false);
         }
         
         final String currentValue = ((StringPropertyValue)value).getValueAsString();
         // String.split drops trailing empty strings, so "A;C;" gives ["A", "C"], while an empty
         // value gives [""], which matches no key. Names that are not current templates are
         // ignored and are dropped on the next apply.
         final String[] selectedBarcodeTemplates = currentValue.split(";");
         
         for (String selectedVal : selectedBarcodeTemplates) {
            if (_buttonsByValue.containsKey(selectedVal)) {
               _buttonsByValue.get(selectedVal).setSelection(true);
            }
         }
      
      }
      
   }
}
