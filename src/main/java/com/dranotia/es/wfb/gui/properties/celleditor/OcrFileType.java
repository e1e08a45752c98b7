package com.dranotia.es.wfb.gui.properties.celleditor;

import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.gui.tooltips.WBToolTip;
import com.dranotia.es.wfb.model.properties.PossibleValue;
import com.dranotia.es.wfb.model.properties.Property;

import java.util.Collection;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Composite that adds an OCR file type label and a read-only combo to the parent it is given, then
 * reports the chosen property value.
 */
public class OcrFileType extends Composite
{
   private WBLogger _logger = WBLogger.getInstance(OcrFileType.class);

  /**
   * Selector for the OCR file type.
   */
  private Combo _fileTypeSource;

  /**
   * The {@link Property} we are setting.
   */
  private final Property _property;

  private Label _fileTypeLabel;

  /** Map indices in combo to possible value strings. */
  private final Hashtable<Integer, String> _indexToPropertyValue = new Hashtable<Integer, String>();

  public OcrFileType(Composite parent, int style, Property property)
  {
    super(parent, style);
    _property = property;
    assert _property != null;

    // The label and combo are created on the parent, not on this composite, so they are laid out
    // as the parent's own children.
    createFileTypeSourceSelector(parent);
  }

  private void createFileTypeSourceSelector(Composite composite)
  {
    _fileTypeLabel = new Label(composite, SWT.NONE);
    _fileTypeLabel.setText(Messages.getString("property.ocrFiletype.label"));
    _fileTypeSource = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
    _fileTypeSource.setFont(GuiConstants.APPLICATION_FONT);
    new WBToolTip(_fileTypeSource, Messages.getString("property.ocrFiletype.tooltip"));
    addSelections();
  }

  /**
   * Fills the combo from the property's possible values and preselects the one that matches the
   * current value, ignoring case.
   */
  private void addSelections()
  {
    // Add all of the selections.
    Collection<PossibleValue> possibleValues = _property.getPossibleValues();
    // Counts only the possible values added to the combo, and is used both as the map key and as
    // the selection index.
    int index = 0;
    boolean itemHasBeenSelected = false;
    for (PossibleValue possibleValue : possibleValues)
    {
      String possibleValueLabelId = possibleValue.getLabel();
      String displayedValue = Messages.getString("property.value." + possibleValueLabelId);
      if (displayedValue != null)
      {
         //If we find a value that just doesn't have a label in our property files,
         //don't bother including it in the combo.
         _fileTypeSource.add(displayedValue);
         _indexToPropertyValue.put(index, possibleValue.getValueAsString());
      }
      else
      {
        continue;
      }
      // If we have a selected property pre-populate it.
      if (possibleValue.getValueAsString().equalsIgnoreCase(_property.getValueAsString()))
      {
        itemHasBeenSelected = true;
        _fileTypeSource.select(index);
      }
      index++;
    }
    // Default the combo to the first entry if there isn't already a value selected.
    if (!itemHasBeenSelected)
    {
      // With no match, the first entry is chosen so the combo never opens empty when it has items.
      _fileTypeSource.select(0);
    }
  }

  @Override
	public void setEnabled(boolean enabled)
  {
    _fileTypeSource.setEnabled(enabled);
    _fileTypeLabel.setEnabled(enabled);
  }

  /**
   * Returns null when nothing is selected, because -1 is never a key in the map.
   */
  public String getValue()
  {
    int selectionIndex = _fileTypeSource.getSelectionIndex();
    return _indexToPropertyValue.get(selectionIndex);
  }

}
