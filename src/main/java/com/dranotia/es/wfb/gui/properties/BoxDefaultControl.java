package com.dranotia.es.wfb.gui.properties;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.tooltips.PropertyToolTipFormatter;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.BoxDefaultValue;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The BoxDefaultControl class represents a component which can display an editor for a Property
 * or display a StyledText object which holds the appropriate text to indicate that that Property
 * will use the default settings.
 * 
 */
public class BoxDefaultControl extends Composite
{

  private Control _baseControl;

  private StyledText _label;

  private WBLogger _logger = WBLogger.getInstance(BoxDefaultControl.class);
  
  private Property _property;

  private PropertyEditor _propertyEditor;
  
  private StackLayout _stackLayout;

  private SelectionListener _printerDefaultRequestListener;
  
  public BoxDefaultControl(Composite parent, int style, PropertyEditor propertyEditor, String labelId)
  {
    // The style argument is not passed on; the composite is always created with SWT.NONE.
    super(parent, SWT.NONE);
    
    if(propertyEditor == null)
    {
      throw new IllegalArgumentException("propertyEditor cannot be null!");
    }
    
    _propertyEditor = propertyEditor;
    _property = propertyEditor.getProperty();
    
    String label = Messages.getString(labelId);

    // Layout
    _stackLayout = new StackLayout();
    setLayout(_stackLayout);
    GridData gridData = new GridData();
    gridData.grabExcessVerticalSpace = true;
    gridData.grabExcessHorizontalSpace = true;
    gridData.verticalAlignment = SWT.CENTER;
    gridData.horizontalAlignment = SWT.CENTER;
    setLayoutData(gridData);
    
    _label = new StyledText(this, SWT.READ_ONLY);
    _label.setForeground(GuiConstants.COLOR_TEXT);
    _label.setBackground(GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND);
    _label.setFont(GuiConstants.APPLICATION_FONT);
    _label.setAlignment(SWT.CENTER);
    _label.setText(label);
    _label.setLayoutData(gridData);
    
    // The tooltip text is looked up under "property.tooltip." followed by the property id.
    new WBToolTip(_label, getToolTipText(_property.getId()), new PropertyToolTipFormatter(_property));
    
    // A click leads through setToInitialValue to displayMainControl, which throws
    // IllegalStateException if setBaseControl has not been called yet.
    _label.addMouseListener(new MouseAdapter()
    {
      public void mouseDown(MouseEvent e)
      {
        setToInitialValue();
      }
    });
    
    _label.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        // Enter or space switches to the main control and loads the initial value.
        // setToInitialValue calls displayMainControl again at its end.
        if (e.keyCode == SWT.CR || e.character == ' ')
        {
          displayMainControl();
          setToInitialValue();
        }
      }
    });
    
    // The italic style spans the whole label text, with its length taken from the resolved
    // message.
    StyleRange labelStyle = new StyleRange(0, label.length(), GuiConstants.COLOR_TEXT, GuiConstants.COLOR_PROPERTY_SHEET_BACKGROUND, SWT.ITALIC);
    _label.setStyleRange(labelStyle);
    
    // Highlights the label while it has focus and keeps the tree selection in sync.
    _label.addFocusListener(new FocusListener() {

      private Color focusInColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
      private StyleRange focusInStyle = new StyleRange(0, label.length(), GuiConstants.COLOR_TEXT, focusInColor, SWT.ITALIC);
      
      private Color focusOutColor = GuiConstants.COLOR_COMPONENT_AREA;
      private StyleRange focusOutStyle = new StyleRange(0, label.length(), GuiConstants.COLOR_TEXT, focusOutColor, SWT.ITALIC);
          
      public void focusGained(FocusEvent e) {
        
        // The Tree may be null if controls are being used outside of a Tree.
        Tree tree = (Tree) getData("tree");
        // These keys are read from this composite, not from the label, so whoever sets "tree" and
        // "treeItem" must set them here.
        TreeItem ti = ((TreeItem)getData("treeItem"));
        _logger.debug("focusGained - _baseControl=" + _baseControl + "\ntree=" + tree + "\ntreeItem=" + ti, Trail.EDITORS, Trail.BOXDEFAULT, Trail.NAVIGATION);
        
        if(tree != null && ti != null)
        {
          tree.showItem(ti);
          tree.select(ti);
        }
        _label.setStyleRange(focusInStyle);
        // The caret is parked at offset 0 and hidden, so the read-only label shows no cursor while
        // it has focus.
        _label.setCaretOffset(0);
        _label.getCaret().setVisible(false);
      }
     
      public void focusLost(FocusEvent e) {
        _logger.debug("focusLost - _baseControl=" + _baseControl, Trail.EDITORS, Trail.BOXDEFAULT, Trail.NAVIGATION);
        _label.setStyleRange(focusOutStyle);
        
        // The Tree may be null if controls are being used outside of a Tree.
        Tree tree = (Tree) getData("tree");
        TreeItem ti = ((TreeItem)getData("treeItem"));
        if(tree != null && ti != null)
        {
          tree.deselect(ti);
        }
      }      
    });
    
    // This is registered on the editor's toolbar and removed again in dispose; the two calls must
    // stay paired.
    _printerDefaultRequestListener = new PrinterDefaultRequestListener(_property, this);
    
    propertyEditor.addToolbarSelectionListener(PropertyToolbarItemDescriptor.PRINTER_DEFAULT, _printerDefaultRequestListener);
    
    // The label stays on top until a base control exists, because refreshControl does nothing
    // while _baseControl is null.
    setTopControl(_label);
    
    refreshControl();
  }
  
  /**
   * Makes the label and, if set, the Main Control visible again if they are hidden.
   */
  public void activate()
  {
    _logger.debug("BoxDefaultControl::activate() top", Trail.EDITORS, Trail.BOXDEFAULT);
    
    // Acts only after deactivate has hidden the label; otherwise nothing changes.
    if(!_label.getVisible())
    {
      _label.setVisible(true);
    
      if(_baseControl != null)
      {
        _baseControl.setVisible(true);
        _logger.debug("setting baseControl visible.", Trail.EDITORS, Trail.BOXDEFAULT);
      }
      else
        _logger.debug("setting label visible.", Trail.EDITORS, Trail.BOXDEFAULT);
      
      refreshControl();
    }
    
    _logger.debug("BoxDefaultControl::activate() bottom", Trail.EDITORS, Trail.BOXDEFAULT);
  }
  
  /**
   * Adds a TraverseListener to the main Control, if one has been set.
   * @param listener
   */
  public void addTraverseListener(TraverseListener listener)
  {
    // The listener is only added if there is a main control.
    Control mainControl = getBaseControl();
    if(mainControl != null)
    {
      mainControl.addTraverseListener(listener);
    }
  }

  private void createMenu()
  {
    // An existing popup menu is reused, and each call appends another "use printer setting" item
    // to it.
    Menu menu = _baseControl.getMenu();
    if(menu==null)
      menu = new Menu(_baseControl.getShell(), SWT.POP_UP);
    _baseControl.setMenu(menu);
      
    MenuItem menuUseBoxDefault = new MenuItem(menu, SWT.PUSH);
    menuUseBoxDefault.setText(Messages.getString("menu.usePrinterSetting"));
    menuUseBoxDefault.addSelectionListener( new SelectionAdapter()
    {
      public void widgetSelected( SelectionEvent se )
      {
        _stackLayout.topControl = _label;
        // This has the same effect as resetPropertyToBoxDefault, but it also validates the
        // property and does not move focus to the label.
        _property.setValue(new BoxDefaultValue());
        _property.validate();
        layout();
      }
    });
  }
  
  /**
   * Hides the BoxDefaultControl, including the Main Control if it is currently displayed.
   */
  public void deactivate()
  {
    _logger.debug("BoxDefaultControl::deactivate() top", Trail.EDITORS, Trail.BOXDEFAULT);
    
    _label.setVisible(false);
    if( _baseControl != null )
    {
      _baseControl.setVisible(false);
    }
    
    _logger.debug("BoxDefaultControl::deactivate() bottom", Trail.EDITORS, Trail.BOXDEFAULT);
  }
  
  /**
   * Displays the Main Control. If no Main Control has been added to this instance, an IllegalStateException will be thrown.
   * 
   * @return true if the Main Control was successfully given focus, false otherwise.
   */
  public boolean displayMainControl()
  {
    boolean result = false;
    
    if(_baseControl == null)
    {
      throw new IllegalStateException("The BoxDefaultControl has not been assigned a Main Control yet. Call setBaseControl( ) before calling this method.");
    }
    
    // StackLayout only shows a new topControl after layout() runs.
    _stackLayout.topControl = _baseControl;
    layout();
     
    if(_baseControl != null)
    {
      result = _baseControl.setFocus();
    }
    
    return result;
  }
  
  public void dispose()
  {
    // The toolbar listener is removed before the widget is disposed, so a later toolbar request
    // cannot reach a disposed control.
    _propertyEditor.removeToolbarSelectionListener(_printerDefaultRequestListener);
    
    super.dispose();
  }

  /**
   * Returns the main control for this BoxDefaultControl. Will return null until setBaseControl has been called.
   * @return the base (main) control.
   */
  public Control getBaseControl()
  {
    refreshControl();
    
    return _baseControl;
  }
  
  /**
   * Returns the label for this BoxDefaultControl.
   * 
   * @return the label.
   */
  public StyledText getLabel()
  {
    return _label;
  }
  
  /**
   * Returns the property object for this BoxDefaultControl.
   * 
   * @return the Property object for this BoxDefaultControl.
   */
  public Property getProperty()
  {
    return _property;
  }
  
  private String getToolTipText(String propertyId)
  {
    return Messages.getString("property.tooltip." + propertyId);
  }
  
  /**
   * Returns the currently displayed child Control in this BoxDefaultControl.
   * 
   * @return the currently displayed child Control.
   */
  public Control getTopControl()
  {
    return _stackLayout.topControl;
  }
  
  /**
   * Updates the display of the component based on the property with which it is associated.
   * If the property's state indicates the use of a box default value, the label is shown;
   * otherwise the main control is shown.
   */
  public void refreshControl()
  {
    if (_baseControl != null && !_baseControl.isDisposed())
    {  
      // The label is shown only when the property supports a box default and currently holds a
      // BoxDefaultValue; in every other case the main control is shown.
      if(_property.hasBoxDefault() && _property.getValue() instanceof BoxDefaultValue)
        _stackLayout.topControl = _label;
      else
        _stackLayout.topControl = _baseControl;
      
      layout();
    }
  }

  /**
   * Method called when this control has received a request for the box (printer) default 
   * value for the associated property. Typically initiated by clicking an appropriate 
   * menu option or pressing a particular navigation key.
   * 
   * @see PropertyEditor.addToolbarSelectionListener()
   * @see PropertyToolbarItemDescriptor.PRINTER_DEFAULT
   */
  public void resetPropertyToBoxDefault()
  {
    // The top control and the value are set even if this composite is already disposed. Layout and
    // focus are each guarded separately.
    _stackLayout.topControl = _label;
    _property.setValue(new BoxDefaultValue());
    
    if(!isDisposed())
    {
      layout();
    }
    
    // The label may already have been disposed at this point.
    if(!_label.isDisposed())
    {
      _label.setFocus();
    }
  }
  
  /**
   * Sets the main control for this BoxDefaultControl. This method will set the top Control to the
   * Box Default Label as a default.
   * 
   * @param baseControl
   */
  public void setBaseControl(Control baseControl)
  {
    this._baseControl = baseControl;
    // A null baseControl fails here with NullPointerException.
    _baseControl.setData("property", _property);
    
    createMenu();
    
    // Always starts on the label, whatever the property value is. Call refreshControl to match the
    // current value.
    _stackLayout.topControl = _label;
    layout();
  }
  
  /**
   * Passes the value of the associated property to the property editor identified by this instance and 
   * redraws the display in the property sheet.
   */
  public void setControlToPropertyValue()
  {
    PropertyValue value = _property.getValue();
    _propertyEditor.setControlToValue(value);
    
    refreshControl();
  }
  
  /**
   * Sets the given Control as the "top Control" for this control.
   */
  private void setTopControl(Control topControl)
  {
    _stackLayout.topControl = topControl;
  }

  /**
   * Sets the Property associated with this component to its initial value.
   */
  public void setToInitialValue()
  {
    // If no FIRST_VALUE default exists, the property keeps its value, but the main control is
    // still shown.
    PropertyValue initialValue = _property.getDefaultValue(Property.DefaultValueType.FIRST_VALUE);
    
    if(initialValue != null)
    {
      _property.setValue(initialValue);
      
      _propertyEditor.setControlToValue(initialValue);
    }
    
    refreshControl();
    
    // Throws IllegalStateException when no base control has been set.
    displayMainControl();
  }
}
