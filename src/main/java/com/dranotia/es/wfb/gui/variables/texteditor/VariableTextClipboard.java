/*
 * A static holder for the variables last copied along with text. copyToClipboard replaces the
 * cached list and logs each variable id, and getClipboard returns the cached list. The cache
 * starts as an empty list, and the private constructor throws, so no instance can be made.
 */
package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.Trail;
import com.dranotia.es.wfb.WBLogger;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.LinkedList;

import org.eclipse.core.runtime.AssertionFailedException;

public class VariableTextClipboard
{
    private VariableTextClipboard()
    {
        throw new AssertionFailedException("This class should not be instantiated.");
    }

    public static void copyToClipboard(LinkedList<Variable> variables)
    {
        // The caller's list is kept by reference, not copied, so later changes the caller makes
        // show through getClipboard. A null argument makes print throw NullPointerException.
        _clipboardCache = variables;
        print();
    }

    public static LinkedList<Variable> getClipboard()
    {
        return _clipboardCache;
    }

    private static void print()
    {
    	_logger.debug("VariableTextClipboard::print() top", Trail.VARIABLES);
        // This logs one debug line per variable id, between the top and bottom markers.
        for (Variable variable : getClipboard())
        {
        	_logger.debug(variable.getId(), Trail.VARIABLES);
        }
        _logger.debug("VariableTextClipboard::print() bottom", Trail.VARIABLES);
    }

    private static LinkedList<Variable> _clipboardCache = new LinkedList<Variable>();

    private static WBLogger _logger = WBLogger.getInstance(VariableTextClipboard.class);
}
