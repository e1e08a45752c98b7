package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.gui.Messages;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class VariableTextDisplay
{
   private WBLogger _logger = WBLogger.getInstance( VariableTextDisplay.class );
   private final static int TEXT_CONTROL = 0;
   private final static int VARIABLES = 1;
   private final static int VARIABLE_OFFSETS = 2;
   private final static int STYLED_TEXT_CONTROLS = 3;
   private final static int STYLED_TEXT_RANGES = 4;
   private final static int MARKED_OUTPUT = 5;
   private final static int MARGIN = 1;

   private Control _control;
   private List< Variable > _variables;
   private StringBuilder _markedOutput;
   private Vector< Integer > _variableOffsets;
   private ArrayList< StyleRange > _styleRanges;
   private Vector< StyledText > _styledTextControls;

   /**
    * <p>
    * Constructor.</br>
    * Pass in a List of objects with the following elements: <br>
    * ---element 0: Control (SWT widget) on which to render text<br>
    * ---element 1: List<Variables> of type Variable<br>
    * ---element 2: Vector<Integer> of variable character offsets within the control<br>
    * ---element 3: list of styled text controls to render on the control<br>
    * ---element 4: ArrayList<StyleRange> of style ranges to apply to the control<br>
    * ---element 5: StringBuilder value containing the marked output.<br>
    * </p>
    */
   public VariableTextDisplay( List< Object > args )
   {
      // The argument list must follow the index constants above. Unchecked casts here fail only
      // when the wrong element is used.
      setControl( (Control)args.get( TEXT_CONTROL ) );
      setVariables( (List< Variable >)args.get( VARIABLES ) );
      setVariableOffsets( (Vector< Integer >)args.get( VARIABLE_OFFSETS ) );
      setStyledTextControls( (Vector< StyledText >)args.get( STYLED_TEXT_CONTROLS ) );
      setStyleRanges( (ArrayList< StyleRange >)args.get( STYLED_TEXT_RANGES ) );
      setMarkedOutput( (StringBuilder)args.get( MARKED_OUTPUT ) );
   }

   /**
    * <p>
    * Render the text boxes and StyleRanges drawn on the TextEditor control.</br>
    * </p>
    * @return number of controls that should be attached to the panel.
    */
   public int reload()
   {
      _logger.debug( "VariableTextDisplay::reload() top.", Trail.VARIABLES );
      _logger.debug( "VariableOffsets to reload: " + getVariableOffsets().toString(), Trail.VARIABLES );
      _logger.debug( "Variables to reload: " + getVariableIds().toString(), Trail.VARIABLES );      

      // first, clear and dispose references to any Text SWT components
      // and StyleRanges
      resetListsForControlsAndRanges();

      // next, create all of the SWT StyledText fields as well as the associated
      // StyleRange objects
      createNewControlsAndRanges();

      // finally, set these StyleRanges on the TextEditor panel
      setNewRangesOnPanel();
      
      _logger.debug( "VariableTextDisplay::reload() bottom.", Trail.VARIABLES );

      // we return the number of controls that should be attached to the panel
      return getVariables().size() + 1;
   }

   /**
    * @return a <code>List< String ></code> containing the unique ids of the variables
    */
   private List< String > getVariableIds()
   {
      ArrayList< String > ids = new ArrayList< String >();

      for( Variable var : getVariables() )
      {
         ids.add(  var.getId() );
      }

      return ids;
   }

   /**
    * <p>
    * Sets the collected style ranges on the control.
    * </p>
    */
   private void setNewRangesOnPanel()
   {
      // When there are no ranges, the existing ranges on the editor are left as they are and not
      // cleared.
      if( !getStyleRanges().isEmpty() )
      {
         // The cast assumes the control is a StyledText. Any other Control type throws
         // ClassCastException here.
         StyleRange[] styles = convertToStyleRangeArray( getStyleRanges().toArray() );
         ( (StyledText)getControl() ).setStyleRanges( styles );
      }
   }

   /**
    * <p>
    * Creates new StyledText controls and their associated StyleRange items.
    * </p>
    */
   private void createNewControlsAndRanges()
   {
      int offset = 0;

      // The size is read again on every pass because the else branch shrinks the lists. The
      // variables list must be at least as long as the offsets list, or get(i) throws.
      for( int i = 0; i < getVariableOffsets().size(); i++ )
      {
         offset = getVariableOffsets().elementAt( i );
         Variable variable = getVariables().get( i );
         StyledText styledText = createStyledText( variable, offset );

         if( styledText != null )
         {
            styledText.pack();
            // Each range covers the single placeholder character at the offset. Its glyph metrics
            // reserve space the size of the packed control, so the editor flows the following text
            // around the overlaid widget.
            getStyleRanges().add( createStyleRange( offset, styledText.getBounds() ) );
            getStyledTextControls().add( styledText );
         }
         else
         {
            // remove data associated with that variable because its offset
            // lies beyond the end of the control's text
            getVariableOffsets().remove( i );
            getVariables().remove( i );
            // remove the character from the marked output
            getMarkedOutput().replace( offset, offset + 1, "" );
            _logger.debug( "markedOutput:" + getMarkedOutput(), Trail.VARIABLES );
            // the next element has moved into this index
            i--;
         }
      }
   }

   /**
    * <p>
    * Creates a <code>StyledText</code> control associated with a <code>Variable</code>
    * placed at an offset within the control being rendered.
    * </p>
    * @param variable
    * @param offset
    * @return a <code>StyledText</code> control or null if the offset lies beyond the
    *         end of the TextEditor control's text.
    */
   private StyledText createStyledText( Variable variable, int offset )
   {
      _logger.debug( "VariableTextDisplay::createStyledText() top", Trail.VARIABLES );
      StyledText styledText = null;

      // An offset equal to the character count is accepted, so a variable may sit just after the
      // last character. Larger offsets return null, and the caller drops that variable.
      if( offset <= ( (StyledText)getControl() ).getCharCount() )
      {
         styledText = new StyledText( (StyledText)getControl(), SWT.READ_ONLY | SWT.BORDER | SWT.FLAT );
         // The child is positioned in the editor's client coordinates at the pixel location of the
         // placeholder character.
         Point location = ( (StyledText)getControl() ).getLocationAtOffset( offset );

         // position the text
         styledText.setLocation( location );
         // Disabled, so the overlay does not take focus or edits away from the editor beneath it.
         styledText.setEnabled( false );

         // set its style
         final Color foreground = new Color( null, GuiConstants.COLOR_VARIABLE_FOREGROUND );
         final Color background = new Color( null, GuiConstants.COLOR_VARIABLE_BACKGROUND );
         styledText.setForeground( foreground );
         styledText.setBackground( background );
         styledText.addDisposeListener( new DisposeListener()
         {
            public void widgetDisposed( DisposeEvent e )
            {
               foreground.dispose();
               background.dispose();
            }
         } );
         styledText.setFont( GuiConstants.APPLICATION_VARIABLE_FONT );

         // set the data field to contain the variable
         styledText.setData( variable );

         // determine size
         Point size = styledText.computeSize( SWT.DEFAULT, SWT.DEFAULT );
         styledText.setSize( size );

         // set the text inside the control to appear as TaskLabel.VariableLabel
         styledText.setText( getLabelText( variable ) );
         _logger.debug( "{" + variable.getId() + ", " + offset + "}", Trail.VARIABLES );
      }

      _logger.debug( "VariableTextDisplay::createStyledText() bottom", Trail.VARIABLES );
      return styledText;
   }

   /**
    * <p>
    * Returns a human formatted string representation of a <code>Variable</code>.
    * </p>
    * @param variable - a <code>Variable</code>    
    * @return the <code>Variable's</code> task label (or "unknown" if it has no task), followed by a dot
    *         and the localized label.
    * 
    * @see VariableTextDisplay#createStyledText(Variable,int)
    */
   private String getLabelText( Variable variable )
   {
      String label = "";
      Task task = variable.getTask();
      label = Messages.getString( variable.getLabel() );
      // A variable with no task is shown as "unknown.<label>", where the label is taken from the
      // localized message for the variable's label key.
      String taskName = task != null ? task.getUserLabel() : "unknown";
      label = taskName + "." + label;      
      return label;
   }

   /**
    * <p>
    * Clear and dispose references to any Text SWT components and StyleRanges
    * </p>
    */
   private void resetListsForControlsAndRanges()
   {
      // dispose opened Text SWT components
      for( Control styledControl : getStyledTextControls() )
      {
         // Disposing removes the child from the editor. The list is then cleared so that disposed
         // widgets are never reused.
         styledControl.dispose();
      }
      getStyledTextControls().clear();
      getStyleRanges().clear();
   }

   /**
    * @param array
    * @return array of <code>StyleRange</code> objects.
    * @exception throws ClassCastException if elements in input array cannot be explicitly casted to StyleRange objects.
    */
   protected StyleRange[] convertToStyleRangeArray( Object[] array )
   {
      StyleRange[] styles = new StyleRange[array.length];
      int i = 0;

      for( Object object : array )
      {
         // The cast throws ClassCastException on the first element that is not a StyleRange, and
         // the partly filled array is discarded.
         styles[i++] = (StyleRange)object;
      }

      return styles;
   }

   /**
    * <p>
    * Creates a single character style range.
    * </p>
    * @param start - starting offset for StyleRange (inclusive). Should be the same as the styledText control
    *            offset value; <code>VariableTextDisplay.createStyledText(Variable,int)</code>
    * @param rect - bounds of the selected or highlighted rectangular region.
    * 
    * @return a fullfilled <code>StyleRange</code> that will be used by the <code>TextEditor</code> control to
    *         highlight the bounds of an area and push down following characters for its display.
    * 
    * @see VariableTextDisplay#createStyledText(Variable,int)
    */
   private StyleRange createStyleRange( int start, Rectangle rect )
   {
      StyleRange style = new StyleRange();
      style.start = start;
      style.length = 1;

      // The height is split two thirds above the baseline and one third below. For example, a
      // height of 18 gives an ascent of 12 and a descent of 6, so the metrics are 13 and 7. A
      // width of 40 becomes 42, with MARGIN on each side.
      int ascent = 2 * rect.height / 3;
      int descent = rect.height - ascent;
      style.metrics = new GlyphMetrics( ascent + MARGIN, descent + MARGIN, rect.width + MARGIN + MARGIN );

      return style;
   }

   /**
    * @return the markedOutput
    */
   protected StringBuilder getMarkedOutput()
   {
      return _markedOutput;
   }

   /**
    * @param markedOutput
    *           the markedOutput to set
    */
   protected void setMarkedOutput( StringBuilder markedOutput )
   {
      _markedOutput = markedOutput;
   }

   /**
    * @return the styledTextControls
    */
   protected Vector< StyledText > getStyledTextControls()
   {
      return _styledTextControls;
   }

   /**
    * @param styledTextControls
    *           the styledTextControls to set
    */
   protected void setStyledTextControls( Vector< StyledText > styledTextControls )
   {
      _styledTextControls = styledTextControls;
   }

   /**
    * @return the styleRanges
    */
   protected ArrayList< StyleRange > getStyleRanges()
   {
      return _styleRanges;
   }

   /**
    * @param styleRanges
    *           the styleRanges to set
    */
   protected void setStyleRanges( ArrayList< StyleRange > styleRanges )
   {
      _styleRanges = styleRanges;
   }

   /** Set the list of variables represented in the StyledText control
    * @param variables - List of Variable
    */
   protected void setVariables( List< Variable > variables )
   {
      _variables = variables;
   }

   /** Return the list of variables represented in the StyledText control
    * @return _variables - List of Variable
    */
   protected List< Variable > getVariables()
   {
      return _variables;
   }

   /** Return the list of variable offsets within the StyledText control
    * @return _variableOffsets Vector of Integer
    */
   protected Vector< Integer > getVariableOffsets()
   {
      return _variableOffsets;
   }

   /** Set the list of variable offsets within the StyledText control
    * @param variableOffsets - Vector of Integer
    */
   protected void setVariableOffsets( Vector< Integer > variableOffsets )
   {
      _variableOffsets = variableOffsets;
   }

   /** Set the control on which the StyledText is being rendered
    * @param control - Control
    */
   public void setControl( Control control )
   {
      _control = control;
   }

   /** Return the control on which the StyledText is being rendered
    * @return _control - Control
    */
   public Control getControl()
   {
      return _control;
   }
}
