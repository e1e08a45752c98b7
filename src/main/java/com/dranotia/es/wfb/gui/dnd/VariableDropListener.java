/*
 * Handles drops of dragged variables onto a StyledText by inserting an object-replacement
 * character at the caret for each variable and embedding a push button labeled for that variable
 * at that position. Two parallel arrays hold the state: controls[i] is a button and offsets[i] is
 * its character offset in the text. A paint-object listener moves each button to where its
 * character is drawn. A verify listener, added on the first drop, shifts offsets after edits and
 * disposes buttons whose character is removed. drop expects event.data to be a
 * VariableTransferData array.
 */
package com.dranotia.es.wfb.gui.dnd;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

import java.util.Arrays;

public class VariableDropListener extends DropTargetAdapter
{
  private WBLogger _logger = WBLogger.getInstance(VariableDropListener.class);
  private StyledText _styledText;
  /**
   * Grows by one for each dropped variable; an entry becomes null when its character is deleted.
   */
  private Control[] controls = new Control[0];
  /**
   * Shares its indexes with controls; -1 marks a removed character, and no paint event matches it
   * because style starts are never negative.
   */
  private int[] offsets = new int[0];
  /**
   * Gap in pixels kept around each button, both in the reserved glyph space and in the button's
   * placement.
   */
  private static final int MARGIN = 5;

  public VariableDropListener(StyledText styledText)
  {
    _styledText = styledText;
    _styledText.addPaintObjectListener(new PaintObjectListener() {
      @Override
      public void paintObject(PaintObjectEvent event)
      {
        _logger.debug("paintObject: 1", Trail.VARIABLES, Trail.REPAINT);
        StyleRange style = event.style;
        int start = style.start;
        // The listener reads the arrays current at paint time, and drop grows them by one for each
        // dropped variable.
        for (int i = 0; i < VariableDropListener.this.offsets.length; i++)
        {
          int offset = VariableDropListener.this.offsets[i];
          if (start == offset)
          {
            // Moves the button to the top-left of its character plus MARGIN, inside the space that
            // addControl reserved.
            Point point = VariableDropListener.this._styledText.getLocationAtOffset(offset);
            VariableDropListener.this.controls[i].setLocation(point.x + MARGIN, point.y + MARGIN);
            break;
          }
        }
      }
    });
  }
  
  @Override
  public void dragEnter(DropTargetEvent event)
  {
    _logger.debug("dragEnter called", Trail.VARIABLES);
    // Every entering drag is treated as a copy, with selection and insert-after feedback.
    event.detail = DND.DROP_COPY;
    event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_INSERT_AFTER;
  }

  @Override
  public void dragLeave(DropTargetEvent event)
  {
    _logger.debug("dragLeave called!", Trail.VARIABLES);
  }

  @Override
  public void dragOperationChanged(DropTargetEvent event)
  {
    _logger.debug("dragOperationChanged", Trail.VARIABLES);
    // DROP_DEFAULT, the operation with no modifier key held, is also turned into a copy.
    if (event.detail == DND.DROP_DEFAULT)
    {
      event.detail = DND.DROP_COPY;
    }
  }
  
  @Override
  public void dragOver(DropTargetEvent event)
  {
    
  }
  
  @Override
  public void drop(DropTargetEvent event)
  {
    if (event.data == null)
    {
      // With no data the drop is reported as DROP_NONE, so nothing is inserted.
      event.detail = DND.DROP_NONE;
      return;
    }

    // The cast relies on the data having come through VariableTransfer, which builds this array
    // type.
    VariableTransferData[] transferData = (VariableTransferData[]) event.data;
    if(transferData!=null)
    {
      for (int i = 0; i < transferData.length; i++)
      {
        String variableId = transferData[i].getVariableId();
        
        // Load in the button object where the variable was dragged to insert it into the textbox object
        _logger.debug("Drop event.widget = " + event.widget, Trail.VARIABLES);
        _logger.debug("Variable = " + variableId, Trail.VARIABLES);
        
        int index = this.controls.length;
        this.controls = Arrays.copyOf(this.controls, index + 1);
        Button button = new Button(_styledText,SWT.PUSH);
        button.setSize(button.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        
        // The label comes from the message key property.<id>.label; for example, an id of name
        // reads property.name.label.
        button.setText(Messages.getString("property."+variableId+".label"));
        controls[index] = button;
        this.offsets = Arrays.copyOf(this.offsets, controls.length);
        // Because controls has just grown to index + 1, this loop runs once, for the new button.
        for (int j = index; j < controls.length; j++)
        {
          // The button is held by an object-replacement character inserted at the caret.
          int offset = _styledText.getCaretOffset();
          // A verify listener installed on an earlier drop sees this insertion and shifts buttons
          // at or after the caret by one before the new offset is recorded.
          _styledText.replaceTextRange(offset, 0, "\uFFFC");
          offsets[j] = offset;
          addControl(controls[j], offset);
        }
        // Installed only on the first drop this listener handles, so the StyledText gets a single
        // verify listener however many variables are dropped.
        if (index == 0)
        _styledText.addVerifyListener(new VerifyListener() {
          @Override
          public void verifyText(VerifyEvent e) {
              int start = e.start;
              int replaceCharCount = e.end - e.start;
              int newCharCount = e.text.length();
              for (int k = 0; k < VariableDropListener.this.offsets.length; k++) {
                  int offset = VariableDropListener.this.offsets[k];
                  // An offset inside the replaced range loses its character; for example, deleting
                  // 2 characters at start 4 disposes the button at offset 5, while a button at
                  // offset 8 moves to 6.
                  if (start <= offset && offset < start + replaceCharCount) {
                      //moved or deleted.
                      if (VariableDropListener.this.controls[k] != null && !VariableDropListener.this.controls[k].isDisposed()) {
                          VariableDropListener.this.controls[k].dispose();
                          VariableDropListener.this.controls[k] = null;
                      }
                      offset = -1;
                  }
                  // Edits at or before the offset shift it; for example, replacing 0 characters
                  // with 3 at the offset moves it by 3.
                  if (offset != -1 && start <= offset) {
                      offset += newCharCount - replaceCharCount;
                  }
                  VariableDropListener.this.offsets[k] = offset;
              }
          }
        });
      }
    }
  }
  
  private void addControl(Control control, int offset) {
	  StyleRange style = new StyleRange();
      style.start = offset;
      style.length = 1;
      // Packing first gives the button its preferred size before its bounds are read.
      control.pack();
      Rectangle rect = control.getBounds();
      // Reserves room for the button as a one-character glyph: a button 30 pixels high and w wide
      // gets ascent 20 and descent 10, which grow by MARGIN to 25 and 15, and a width of w + 10.
      int ascent = 2*rect.height/3;
      int descent = rect.height - ascent;
      style.metrics = new GlyphMetrics(ascent + MARGIN, descent + MARGIN, rect.width + 2*MARGIN);
      _styledText.setStyleRange(style);
  }
  
 }
