package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.gui.menu.EditMenuListener;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.VerifyEvent;

/*
 * The verifyEvent for a delete - process a delete (cut)
 */
public class DeleteEvent extends EventBase
{
    /**
     * Classifies each deleted character so variable markers, which own a tracked offset, are
     * handled apart from plain text.
     */
    private enum DataType
    {
        CHARACTER, NEWLINE, VARIABLE_MARKER
    };

    private static DeleteEvent _deleteEvent;

    /**
     * Lazily created shared instance; state set by one process call stays on it until the next
     * call replaces it.
     */
    public static DeleteEvent getInstance()
    {
        if (_deleteEvent == null)
        {
            _deleteEvent = new DeleteEvent();
        }

        return _deleteEvent;
    }

    /*
     * Directs processing of the cut event
     * 
     * @param event the verify event
     * 
     * @param markedOutput the current marked output
     * 
     * @param arguments the other arguments that need to be processed
     */
    public void process(VerifyEvent event, StringBuilder markedOutput, Object... arguments)
    {
        _logger.debug("DeleteEvent::process() top", Trail.VARIABLES);
        // Argument order is fixed: variables, their offsets, then the StyledText controls, all
        // three index-aligned with each other.
        setVariables((List<Variable>) arguments[0]);
        setVariableOffsets((Vector<Integer>) arguments[1]);
        setStyledTextControls( (Vector<StyledText>) arguments [2]);

        // store a version of the text being deleted
        String eventText = markedOutput.substring(event.start, event.end);
        List<DataType> dataTypeList = getDataTypes(eventText);

        // perform the full delete/replace on the output string value
        markedOutput.replace(event.start, event.end, event.text);
        setMarkedOutput(markedOutput);
        _logger.debug("markedOutput after delete=[" + markedOutput + "]", Trail.VARIABLES);

        List<Integer> selectedOffsets = getSelectedOffsets(event);
        boolean isCutEvent = isCutEvent(event);
        copyVariablesToClipboard(selectedOffsets, isCutEvent);
        // Clipboard copy runs first, while the offsets still point at the variables about to be
        // removed.
        processDeleteEvent(selectedOffsets, dataTypeList, isCutEvent);

        _logger.debug("DeleteEvent::process() bottom", Trail.VARIABLES);
    }

    /*
     * Process the offsets
     * @param selectedOffsets the array containing the offsets selected
     * @param dataTypeList miniArray containing data type for offset with matching index
     */
    private void processDeleteEvent(List<Integer> selectedOffsets, List<DataType> dataTypeList, boolean isCutEvent)
    {
        _logger.debug("DeleteEvent::processDeleteEvent() top ", Trail.VARIABLES);
        int iArr = 0;
        // Offsets are worked on a copy so the shifting below leaves the caller's list unchanged.
        Object[] tmpArr = selectedOffsets.toArray();

        for (iArr = 0; iArr < selectedOffsets.size(); iArr++)
        {
            // Process the offset
            processOffsetOnDelete((Integer) tmpArr[iArr], dataTypeList.get(iArr), isCutEvent);

            // Each processed deletion moves later text left by one, so the remaining offsets drop
            // by 1. Example: deleting 5..7 takes offset 5 three times.
            for (int b = iArr + 1; b < tmpArr.length; b++)
            {
                tmpArr[b] = (Integer) tmpArr[b] - 1; // Shift #s with new value
            }
        }

        _logger.debug("DeleteEvent::processDeleteEvent() bottom ", Trail.VARIABLES);
    }

    /*
     * Copy variables to clipboard
     */
    private void copyVariablesToClipboard(List<Integer> selectedOffsets, boolean isCutEvent)
    {
        _logger.debug("DeleteEvent::copyVariablesToClipboard() top ", Trail.VARIABLES);

        // if all the data is cut, set to previous content
        if (EditMenuListener.isSelectAll() && isCutEvent)
        {
            copyInsertedVariablesToClipboard();
        }
        else if (!EditMenuListener.isSelectAll() && (!VariableTextEditor.isDeleteKey()) && (!VariableTextEditor.isBackSpaceKey()))
        {
            copySelectedVariablesToClipboard(selectedOffsets);
        }

        _logger.debug("DeleteEvent::copyVariablesToClipboard() bottom ", Trail.VARIABLES);
    }

    /*
     * Returns the list of DataType objects that represent the contents of the given string
     * @param string the string from which to get the data types
     * @return the list of DataType objects
     */

    private ArrayList<DataType> getDataTypes(String string)
    {
        _logger.debug("DeleteEvent::getDataTypes() top", Trail.VARIABLES);
        ArrayList<DataType> dataTypes = new ArrayList<DataType>();

        char[] charList = string.toCharArray();
        for (int iter = 0; iter < string.length(); iter++)
        {
            // U+FFFC, the object replacement character, stands in the output text for an embedded
            // variable.
            if (String.valueOf(charList[iter]).equals("\ufffc"))
            {
                dataTypes.add(DataType.VARIABLE_MARKER);
            }
            else if (charList[iter] == '\r' || charList[iter] == '\n')
            {
                dataTypes.add(DataType.NEWLINE);
            }
            else
            {
                dataTypes.add(DataType.CHARACTER);
            }
        }

        _logger.debug("DeleteEvent::getDataTypes() bottom", Trail.VARIABLES);
        return dataTypes;
    }

    /*
     * Returns an array containing all the selected offsets
     * @param event the delete event
     * @return the array of offsets
     */
    private ArrayList<Integer> getSelectedOffsets(VerifyEvent event)
    {
        _logger.debug("DeleteEvent::getAllSelectedOffsets() top", Trail.VARIABLES);
        ArrayList<Integer> offsets = new ArrayList<Integer>();

        int offset = event.start;
        for (offset = event.start; offset < event.end; offset++)
        {
            offsets.add(offset);
        }

        _logger.debug("selected offsets:" + offsets, Trail.VARIABLES);
        _logger.debug("DeleteEvent::getAllSelectedOffsets() bottom", Trail.VARIABLES);
        return offsets;
    }

    /*
     * Copy the variables based on those offsets to the clipboard
     * @param selectedOffsets the list of offsets selected
     */
    private void copySelectedVariablesToClipboard(List<Integer> selectedOffsets)
    {
        _logger.debug("DeleteEvent::copySelectedVariablesToClipboard() top", Trail.VARIABLES);

        // convert list of offsets to variables
        LinkedList<Variable> variables = getVariablesFromSelectedOffsets(selectedOffsets);

        // put variables on clipboard
        VariableTextClipboard.copyToClipboard(variables);

        _logger.debug("DeleteEvent::copySelectedVariablesToClipboard() bottom", Trail.VARIABLES);
    }

    /*
     * Returns the list of variables that are based on the list of given selectedOffsets
     * 
     * @param selectedOffsets the list of offsets for which to get variables
     * 
     * @return the list of variables
     */
    private LinkedList<Variable> getVariablesFromSelectedOffsets(List<Integer> selectedOffsets)
    {
        _logger.debug("DeleteEvent::getVariablesFromSelectedOffsets top ", Trail.VARIABLES);
        LinkedList<Variable> variables = new LinkedList<Variable>();

        for (Integer offset : selectedOffsets)
        {
            // Offsets with no variable on them are skipped, so only markers inside the selection
            // reach the clipboard, in selection order.
            if (getVariableOffsets().contains(offset))
            {
                int indexOfVariable = getVariableOffsets().indexOf(offset);
                variables.addLast(getVariables().get(indexOfVariable));
            }
        }

        _logger.debug("DeleteEvent::getVariablesFromSelectedOffsets bottom ", Trail.VARIABLES);
        return variables;
    }

    /*
     * Processes the offset where a delete occurs.
     * 
     * @param offset the offset of the delete
     * 
     * @param dataType the character, newline or variable of the offset being deleted
     */
    private void processOffsetOnDelete(int offset, DataType dataType, boolean isCutEvent)
    {
        _logger.debug("DeleteEvent::processOffsetOnDelete top", Trail.VARIABLES);

        if (dataType.equals(DataType.VARIABLE_MARKER))
        {
            deleteVariableAtOffset(offset, isCutEvent);
        }

        if ((dataType == DataType.CHARACTER) || (dataType == DataType.NEWLINE))
        {
            deleteCharacterAtOffset(offset);
        }

        _logger.debug("DeleteEvent::processOffsetOnDelete bottom", Trail.VARIABLES);
    }

    /*
     * Deletes the variable at the given offset and adjusts the offsets of following variables
     * 
     * @param offset the offset of the deleted variable
     */
    private void deleteVariableAtOffset(int offset, boolean isCutEvent)
    {
        _logger.debug("DeleteEvent::deleteVariableAndAdjOffsets top. ", Trail.VARIABLES);

        // 1. find the index position of the offset
        int indexOfRmOffset = getVariableOffsets().indexOf(offset);

        _logger.debug("variableOffsets before delete:" + getVariableOffsets(), Trail.VARIABLES);
        _logger.debug("Variables before delete:", Trail.VARIABLES);
        printVariables(getVariables());
        _logger.debug("deleting variable and offset at index:" + indexOfRmOffset, Trail.VARIABLES);

        // An offset with no tracked variable gives index -1; then only the key flags below are
        // reset.
        if (indexOfRmOffset != -1)
        {
            // 2. Delete the styledtext at that index
            if (getStyledTextControls().elementAt(indexOfRmOffset) != null)
            {
            	// skip controls that have already been disposed
            	if (!getStyledTextControls().elementAt(indexOfRmOffset).isDisposed() )
            	{
            		getStyledTextControls().elementAt(indexOfRmOffset).dispose();
                    getStyledTextControls().remove(indexOfRmOffset);
                    
                    // 3. remove the variable at that index
                    getVariables().remove(indexOfRmOffset);
                    // 4. remove the variableOffset at that index
                    getVariableOffsets().remove(indexOfRmOffset);
                }
            }

            // if the variable to be deleted is not the last variable on the variableOffsets list
            // OR if the deletion was via a cut (highlight) then adjust the offset by decrementing
            // each offset by 1
            //
            // if deletion happened via the delete or backspace key then adjust the offset by decrementing
            // each offset by 1. there might not be a highlighted (sel val) for that case
            if ((VariableTextEditor.isDeleteKey() == true) || (VariableTextEditor.isBackSpaceKey() == true)
                    || ((isCutEvent == true) && (indexOfRmOffset - 1 != (getVariableOffsets().size() - 1))))
            {
                // 5. decrement each offset by one
                for (int iTemp = indexOfRmOffset; iTemp < getVariableOffsets().size(); iTemp++)
                {
                    int temp = getVariableOffsets().get(iTemp) - 1;
                    getVariableOffsets().setElementAt(temp, iTemp);
                }
            }
        }
        
        // Key flags hold for a single delete only and are cleared even when no variable was found.
        VariableTextEditor.setIsDeleteKey(false);
        VariableTextEditor.setIsBackSpaceKey(false);

        _logger.debug("VariableOffsets after delete:" + getVariableOffsets(), Trail.VARIABLES);
        _logger.debug("Variables after delete:", Trail.VARIABLES);
        printVariables(getVariables());
        _logger.debug("DeleteEvent::deleteVariableAndAdjOffsets bottom. ", Trail.VARIABLES);
    }

    /*
     * Deletes a character at the given offset and adjusts the offsets of following variables
     * 
     * @param offset the offset of the deleted character
     */
    private void deleteCharacterAtOffset(int offset)
    {
        _logger.debug("DeleteEvent::deleteCharacterAtOffset top. ", Trail.VARIABLES);

        // compare the deletedCharOffsetValue to those in the list of variableOffsetValue
        int iTemp = 0;
        // Only variables after the deleted character shift left; one exactly at the offset keeps
        // its position.
        for (int variableOffset : getVariableOffsets())
        {
            // if the deletedCharOffsetValue is < variableOffsetValue
            // subtract from the variableOffsetValue
            if (offset < variableOffset)
            {
                variableOffset = variableOffset - 1;
                getVariableOffsets().setElementAt( variableOffset, iTemp);
            }
            iTemp++;
        }

        _logger.debug("DeleteEvent::deleteCharacterAtOffset bottom. ", Trail.VARIABLES);
    }

    private boolean isCutEvent(VerifyEvent event)
    {
        // A non-empty range counts as a cut, so a one-character key delete also counts.
        return ((event.end - event.start) >= 1); // is cut in progress
    }
    
    public Vector<StyledText> getStyledTextControls()
	{
		return _styledTextControls;
	}

	public void setStyledTextControls(Vector<StyledText> styledTextControls)
	{
		_styledTextControls = styledTextControls;
	}
	
    // StyledText controls kept at the same indexes as the variables
    private Vector<StyledText> _styledTextControls = new Vector<StyledText>();   
}
