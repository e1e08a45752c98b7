/*
 * Applies a replace edit to the variable-aware text and keeps the parallel vectors of variables
 * and their offsets in step with it. It loads both vectors from the arguments and drops the
 * variables caught in the replaced span, or all of them when the whole text is replaced. When the
 * new text is a variable marker, it lets the base class record offsets. It then applies the edit
 * to the marked output. One shared instance serves every caller.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.gui.menu.EditMenuListener;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Point;

public class ReplaceEvent extends InsertBase
{
    private static ReplaceEvent _replaceEvent;

    /**
     * Creates the single instance on first call and returns that same instance on every later
     * call.
     */
    public static ReplaceEvent getInstance()
    {
        if (_replaceEvent == null)
        {
            _replaceEvent = new ReplaceEvent();
        }
        return _replaceEvent;
    }

    @Override
    public void process(VerifyEvent event, StringBuilder markedOutput, Object... arguments)
    {
        _logger.debug("ReplaceEvent::process() top", Trail.VARIABLES);
        // The arguments must hold the variable Vector at index 0 and the offset Vector at index 1.
        // A shorter array throws ArrayIndexOutOfBoundsException.
        setVariables((Vector) arguments[0]);
        setVariableOffsets((Vector) arguments[1]);

        //
    	// If the copyInsertedVariablesToClipboard flag is set then copy inserted variables to the clipboard and reset the flag.
    	// This only happens once.
    	//
    	if (EditMenuListener.copyInsertedVariablesToClipboard())
    	{
    		copyInsertedVariablesToClipboard();
    		EditMenuListener.setCopyInsertedVariablesToClipboard(false);
    	}

        // Whole-text replacement is detected by span length alone. For a 10-character output, an
        // edit spanning 0..10 clears everything, while 2..5 removes only the offsets reported for
        // that span.
        if (!isSelectAll(event, markedOutput.length()))
        {
            removeVariablesAtOffsetsBeingReplaced(event);
        }
        else
        {
            removeAllVariables();
        }

        if (isVariableMarker(event.text))
        {
            // Offsets are processed against event.start before the builder changes, so they refer
            // to the text as it was before the edit.
            processOffsetsOnPaste(event.start, event.text);
        }

        // StringBuilder.replace edits the caller's builder in place and returns it. The start must
        // lie within 0..length and must not exceed the end.
        markedOutput = markedOutput.replace(event.start, event.end, event.text);
        setMarkedOutput(markedOutput);

        _logger.debug("ReplaceEvent::process() bottom", Trail.VARIABLES);
    }

    //
    // The whole text is being replaced, so we don't calculate offsets and zap em all
    //
    private void removeAllVariables()
    {
        getVariables().clear();
        getVariableOffsets().clear();
    }

    /**
     * Removes each reported offset and its variable at the same index, so the two vectors stay
     * aligned. Offsets that are not in the vector are skipped, and for a duplicated offset only
     * its first occurrence goes.
     */
    private void removeVariablesAtOffsetsBeingReplaced(VerifyEvent event)
    {
        Point point = new Point(event.start, event.end);
        List<Integer> list = getOffsetsAtLocation(point);
        for (Integer offset : list)
        {
            if (getVariableOffsets().contains(offset))
            {
                int index = getVariableOffsets().indexOf(offset);
                getVariables().remove(index);
                getVariableOffsets().removeElementAt(index);
            }
        }
    }

    private boolean isSelectAll(VerifyEvent event, int length)
    {
        return event.end - event.start == length;
    }
}
