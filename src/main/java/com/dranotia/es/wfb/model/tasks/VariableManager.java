/*
 * Indexes workflow variables three ways as they are added: by id in insertion order, by intent in
 * a multimap, and in a list of branchable variables. Each getter returns a read-only view over
 * these collections.
 */
package com.dranotia.es.wfb.model.tasks;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dranotia.es.wfb.model.VariableIntent;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of all variables defined in a particular workflow.
 */
public class VariableManager {

    /**
     * A second variable with an existing id replaces the first in the id map, but the first stays
     * in the intent multimap and the branchable list.
     */
    public void addVariable(Variable variable) {
        _idToVariableMap.put(variable.getId(), variable);
        _intentToVariableMap.put(variable.getVariableIntent(), variable);

        if(variable.isBranchable()) {
            _branchableVariables.add(variable);
        }
    }

    public Variable getVariableById(String id) {
        return _idToVariableMap.get(id);
    }

    /**
     * Returns an iterable over only variables of the requested variable intent.
     */
    public Collection<Variable> getAllVariablesOfType(VariableIntent intent) {
        // For an intent with no variables, the multimap returns an empty collection rather than
        // null.
        return Collections.unmodifiableCollection(_intentToVariableMap.get(intent));

    }

    public Collection<Variable> getAllBranchableVariables() {
        return Collections.unmodifiableCollection(_branchableVariables);
    }

    public Collection<Variable> getAllVariables() {
        return Collections.unmodifiableCollection(_idToVariableMap.values());

    }

    /**
     * These fields are declared after the methods but are initialized when the object is
     * constructed, before any method can run.
     */
    private final Map<String, Variable> _idToVariableMap = Maps.newLinkedHashMap();
    private final ListMultimap<VariableIntent, Variable> _intentToVariableMap = LinkedListMultimap.create();
    private final List<Variable> _branchableVariables = Lists.newLinkedList();

}
