package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.model.variables.Variable;

/*
 * Base class used to process the insert and paste listener events 
 */
public abstract class InsertBase extends EventBase
{
    /*
     * Process the offset where a paste event occurs.
     * 
     * @param startingOffset the offset where the paste begins
     * 
     * @param varText the pasted text
     */
    protected void processOffsetsOnPaste(int startingOffset, String varText)
    {
        _logger.debug("InsertBase::processOffsetsOnPaste top", Trail.VARIABLES);
        int iTemp = startingOffset;
        boolean isPaste = true;

        // process each offset for the text being inserted to the
        // output during the paste event
        for (int iter = 0; iter < (varText.length()); iter++)
        {
            // Process the offset
            processOffsetOnInsert(iTemp++, String.valueOf(varText.charAt(iter)), varText.length(), isPaste);
        }
        _logger.debug("InsertBase::processOffsetsOnPaste bottom", Trail.VARIABLES);
    }

    /*
     * Process the offset where an insert event occurs.
     * 
     * @param iTemp the offset
     * 
     * @param newCharCount the number of new chars inserted
     */
    protected void processOffsetOnInsert(int iTemp, String varText, int newCharCount, boolean isPaste)
    {
        _logger.debug("InsertBase::processOffsetOnInsert( String, int ) top", Trail.VARIABLES);
        _logger.debug("processing offset: " + iTemp, Trail.VARIABLES);
        int insertIndex = 0;
        boolean isInsertIndexSet = false;

        for (int iIndx = 0; iIndx < getVariableOffsets().size(); iIndx++)
        {
            // Get the offset at the current index
            int iOffset = getVariableOffsets().elementAt(iIndx);

            // insertIndex becomes the first variable at or after the insert point, which keeps the
            // offset list sorted when a new one goes in.
            if ((iTemp <= iOffset) && (!isInsertIndexSet))
            {
                insertIndex = iIndx;
                isInsertIndexSet = true;
            }

            // Increase the value of all offsets after the offset
            // where the insert take place (note that the offset
            // is summed with the whole length of string that was
            // inserted not the offset of the string in the index).
            if (isInsertIndexSet)
            {
                // A typed insert shifts every later offset once by the full text length; a paste
                // shifts them by 1 per character.
                if (!isPaste)
                {
                    iOffset += newCharCount;
                }
                else
                {
                    iOffset += 1;
                }
                // Store the new value
                getVariableOffsets().setElementAt(iOffset, iIndx);
            }
        }

        if (isVariableMarker(varText))
        {
            insertVariable(isInsertIndexSet, iTemp, insertIndex, isPaste);
        }

        _logger.debug("InsertBase::processOffsetOnInsert( String, int ) bottom", Trail.VARIABLES);
    }

    /*
     * Maintain the local list of variables and their corresponding offsets
     * 
     * @param isInsertIndexSet true if the insert index (where to place the new variable in relation to
     * preceding offsets) has been set
     * 
     * @param iTemp the offset to insert
     * 
     * @param insertIndex the insert index
     */
    private void insertVariable(boolean isInsertIndexSet, int iTemp, int insertIndex, boolean isPaste)
    {
        _logger.debug("InsertBase::insertVariable top ", Trail.VARIABLES);
        Variable variable = getVariable(isPaste);

        if (variable != null)
        {
            if (isInsertIndexSet)
            {
                getVariableOffsets().insertElementAt(iTemp, insertIndex);
                getVariables().add(insertIndex, variable);
            }
            else
            {
                // No variable sits at or after the insert point, so the new one goes at the end.
                getVariableOffsets().add(iTemp);
                getVariables().add(variable);
            }

            _logger.debug("variable added: " + variable.getId(), Trail.VARIABLES);
        }

        printVariables(getVariables());
        _logger.debug(getVariableOffsets().toString(), Trail.VARIABLES);
        _logger.debug("InsertBase::insertVariable bottom ", Trail.VARIABLES);
    }

    /*
     * Returns the variable that is used for the current operation - normally it's one variable that's
     * embedded in the output string that will have its offset tracked.
     * 
     * @param isPaste true if the variable is taken from the clipboard
     * 
     * @return the variable
     */
    private Variable getVariable(boolean isPaste)
    {
        Variable var = getInsertedVariable();

        if (isPaste)
        {
            // Pasted markers take variables from the head of the clipboard and put them back at
            // the tail, so the clipboard rotates. A paste of n markers uses them in order and
            // leaves the clipboard in its original order once all are used.
            var = VariableTextClipboard.getClipboard().pop();
            VariableTextClipboard.getClipboard().addLast(var);
        }

        return var;
    }

    /*
     * Returns the inserted variable
     * 
     * @return the inserted variable
     */
    public Variable getInsertedVariable()
    {
        return _insertedVariable;
    }

    /*
     * Updates the inserted variable to the value of the given parameter
     * 
     * @param insertedVariable the value to set
     */
    public void setInsertedVariable(Variable insertedVariable)
    {
        _insertedVariable = insertedVariable;
    }

    // contains variable to track within this event
    private Variable _insertedVariable;
}
