/*
 * Simulates a navigation branch that has no screen and only chooses the next task node.
 * getNextTaskNode reads the dynamic value of the node's source variable and checks the conditional
 * paths in collection order. Within a path, any one conditional that evaluates true selects that
 * path's next node; if nothing matches, the default child node is returned.
 */
package com.dranotia.es.wfb.gui.simulator.simulations;

import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;
import com.dranotia.es.wfb.model.navigation.paths.Path;
import com.dranotia.es.wfb.model.variables.Variable;

import java.util.Collection;

import org.eclipse.compare.Splitter;
import org.eclipse.swt.SWT;

public class BranchSimulation extends AbstractSimulation {

    private static final String SIMULATION_ID = "Branch Simulation";

    public BranchSimulation(TaskNode taskNode, Splitter splitter) {
        
        super(taskNode, splitter, SWT.NONE, SIMULATION_ID);
    }

    /**
     * Builds nothing, consistent with hasUI returning false.
     */
    public void createControls() {
    }

    public String getSimulationId() {
        return SIMULATION_ID;
    }

    public TaskNode getNextTaskNode() {
        TaskNode branchTaskNode = getTaskNode();
        Variable sourceVariable = branchTaskNode.getNavigatorSourceVariable();
        
        String sourceVariableValue = sourceVariable.getDynamicValue();

        Collection<Path> conditionalPaths = branchTaskNode.getConditionalPaths();
        
        // For example, with a source value "3" and paths P1 (conditional "equals 5") and P2
        // (conditionals "equals 1", "equals 3"), P1 fails and P2's second conditional matches, so
        // P2's next node is returned.
        for (Path conditionalPath : conditionalPaths) {
            
            for (Conditional conditional : conditionalPath.getConditionals()) {
                
                boolean isTrue = conditional.evaluate(sourceVariableValue);
                if (isTrue) {
                    return conditionalPath.getNextNode();
                }
            }
        }

        // Reached only when no conditional on any path evaluates true, including when there are no
        // conditional paths.
        TaskNode defaultTaskNode = branchTaskNode.getDefaultChildNode();
        
        return defaultTaskNode;
    }
    
    @Override
    public boolean hasUI() {
        return false;
    }

    public boolean isPromptSimulation() {
        return false;
    }

    public boolean isScanSimulation() {
        return false;
    }
}
