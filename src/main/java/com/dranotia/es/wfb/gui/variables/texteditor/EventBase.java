package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.graphics.Point;

/*
 * Base class used to process listener events
 */
public abstract class EventBase implements EventInterface
{
    /**
     * @param varText the text to check
     * @return true if the given text contains the object replacement Unicode char
     */
    protected boolean isVariableMarker(String varText)
    {
        // True if the text holds a marker anywhere, not only when it is exactly one marker
        // character.
        return varText.contains("\ufffc");
    }

    /*
     * prints the variables in the given list to the log
     * 
     * @param variables the list of variables to print
     */
    protected void printVariables(List<Variable> variables)
    {
        _logger.debug("variables list:", Trail.VARIABLES);
        for (Variable variable : variables)
        {
            _logger.debug(variable.getId(), Trail.VARIABLES);
        }
    }

    /*
     * copies all the inserted variables to the clipboard
     */
    protected void copyInsertedVariablesToClipboard()
    {
        // Copies in list order, which is offset order, so a later paste can take variables back
        // out in the same order.
        _logger.debug("EventBase::copyInsertedVariablesToClipboard() top", Trail.VARIABLES);
        LinkedList<Variable> variables = new LinkedList<Variable>();

        for (Variable variable : getVariables())
        {
            variables.addLast(variable);
        }

        VariableTextClipboard.copyToClipboard(variables);

        _logger.debug("EventBase::copyInsertedVariablesToClipboard() bottom", Trail.VARIABLES);
    }

    /*
     * Returns a list of all the offsets found in the given range
     * @param range the offset range 
     * @return the list of offsets
     */
    protected List<Integer> getOffsetsAtLocation(Point range)
    {
        List<Integer> offsets = new ArrayList<Integer>();

        // Half-open range from x up to, but not including, y; empty when y <= x.
        for (int i = range.x; i < range.y; i++)
        {
            offsets.add(Integer.valueOf(i));
        }

        return offsets;
    }

    /*
     * Returns the instance of the variable offsets
     * 
     * @return variable offsets
     */
    public Vector<Integer> getVariableOffsets()
    {
        // The live list is returned, so callers edit the shared offsets in place.
        return _variableOffsets;
    }

    /*
     * Updates the list containing offsets of variables
     * 
     * @param variableOffsets the list containing offsets of variables
     */
    public void setVariableOffsets(Vector<Integer> variableOffsets)
    {
        _variableOffsets = variableOffsets;
    }

    /*
     * Returns the list containing the variables in the output
     * 
     * @return the list containing the variables in the output
     */
    public List<Variable> getVariables()
    {
        return _variables;
    }

    /*
     * Updates the list containing variables
     * 
     * @param variables the list containing variables
     */
    public void setVariables(List<Variable> variables)
    {
        _variables = variables;
    }

    /*
     * Returns the marked output
     * 
     * @return the marked output
     */
    public StringBuilder getMarkedOutput()
    {
        return _markedOutput;
    }

    /*
     * Updates the marked output to the value of the given parameter
     * 
     * @param markedOutput the marked output
     */
    public void setMarkedOutput(StringBuilder markedOutput)
    {
        _markedOutput = markedOutput;
    }

    // Logger for this class.
    protected WBLogger _logger = WBLogger.getInstance(EventBase.class);

    // instance of the marked output
    private StringBuilder _markedOutput;

    // contains list of offsets of variables
    private Vector<Integer> _variableOffsets = new Vector<Integer>();

    // list containing variables
    private List<Variable> _variables = new Vector<Variable>();
}
