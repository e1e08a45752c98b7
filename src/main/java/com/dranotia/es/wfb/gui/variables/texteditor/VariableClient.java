package com.dranotia.es.wfb.gui.variables.texteditor;

import com.dranotia.es.wfb.gui.variables.VariableContainer;
import com.dranotia.es.wfb.model.variables.Variable;

import org.eclipse.swt.widgets.Control;

/**
 * A container that can receive a chosen variable and exposes the control it edits.
 */
public interface VariableClient extends VariableContainer
{
    /**
     * Calling this method should result in the insertion of variable into the client.
     * @param variable
     */
    public void insertVariable(Variable variable);

    /**
     * All clients must answer a non-<code>null</code> Control implementation.
     * @return
     */
    public Control getControl();
}
