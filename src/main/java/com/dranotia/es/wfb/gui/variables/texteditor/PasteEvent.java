package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.gui.menu.EditMenuListener;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.events.VerifyEvent;

/*
 * The verifyEvent for a paste - process a paste
 */
public class PasteEvent extends InsertBase
{

    private static PasteEvent _pasteEvent;

    public static PasteEvent getInstance()
    {
        if (_pasteEvent == null)
        {
            _pasteEvent = new PasteEvent();
        }

        return _pasteEvent;
    }

    /*
     * Directs processing of the paste event
     * 
     * @param event the verify event
     * 
     * @param markedOutput the current marked output
     * 
     * @param args the other arguments that need to be processed
     */
    public void process(VerifyEvent event, StringBuilder markedOutput, Object... args)
    {
        _logger.debug("PasteEvent::process() top", Trail.VARIABLES);
        // perform the full insert/replace on the output string value
        markedOutput.insert(event.start, event.text);
        setMarkedOutput(markedOutput);
        setVariables((List<Variable>) args[0]);
        setVariableOffsets((Vector<Integer>) args[1]);
        setInsertedVariable((Variable) args[2]);

        // copy the inserted variables to the clipboard when the edit menu asks for it
        if (EditMenuListener.copyInsertedVariablesToClipboard())
        {
            copyInsertedVariablesToClipboard(); // copies inserted variables to clipboard
            EditMenuListener.setCopyInsertedVariablesToClipboard(false); // reset boolean
        }
        _logger.debug("markedOutput after paste=[" + markedOutput + "]", Trail.VARIABLES);

        // Process all offsets for string inserted
        processOffsetsOnPaste(event.start, event.text);

        _logger.debug("PasteEvent::process() bottom", Trail.VARIABLES);
    }
}
