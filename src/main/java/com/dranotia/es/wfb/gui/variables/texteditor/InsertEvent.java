package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;

/*
 * The verifyEvent for an insert - process an insert
 */

public class InsertEvent extends InsertBase
{
    private static InsertEvent _insertEvent;

    public static InsertEvent getInstance()
    {
        if (_insertEvent == null)
        {
            _insertEvent = new InsertEvent();
        }

        return _insertEvent;
    }

    /*
     * Directs processing of the insert event
     * 
     * @param event the verify event
     * 
     * @param markedOutput the current marked output
     * 
     * @param arguments the other arguments that need to be processed
     */
    public void process(VerifyEvent event, StringBuilder markedOutput, Object... arguments)
    {
        _logger.debug("InsertEvent::process() top", Trail.VARIABLES);
        // Argument order is fixed: variables, offsets, the inserted variable, then the control's
        // SWT style bits.
        setVariables((List<Variable>) arguments[0]);
        setVariableOffsets((Vector<Integer>) arguments[1]);
        Variable var = (Variable) arguments[2];
        setInsertedVariable(var);
        int style = (Integer) arguments[3];

        // perform the full insert/replace on the output string value
        markedOutput.insert(event.start, event.text);
        setMarkedOutput(markedOutput);
        _logger.debug("markedOutput after insert=[" + markedOutput + "]", Trail.VARIABLES);

        // If a password control, then set this string value to *,
        // provided the text is not a variable marker character
        if (isPasswordControl(style))
        {
            if (!isVariableMarker(event.text))
            {
                // Only the displayed text is masked; an inserted variable marker stays visible.
                event.text = "*";
            }
        }

        // Process the offset
        boolean isPaste = false;
        // Offsets move by the length of the possibly masked text, so masking multi-character input
        // to a single * changes that count.
        processOffsetOnInsert(event.start, event.text, event.text.length(), isPaste);

        _logger.debug("InsertEvent::process() bottom", Trail.VARIABLES);
    }

    /*
     * Returns true if the component styles contain the password style key
     */
    private boolean isPasswordControl(int style)
    {
        return isStyle(style, SWT.PASSWORD);
    }

    private boolean isStyle(int desiredStyle, int comparisonStyle)
    {
        // True only when every bit of comparisonStyle is set in desiredStyle.
        return ((desiredStyle & comparisonStyle) == comparisonStyle);
    }

}
