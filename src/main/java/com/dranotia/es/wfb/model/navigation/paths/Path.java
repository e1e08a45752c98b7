package com.dranotia.es.wfb.model.navigation.paths;

import com.dranotia.es.wfb.model.license.Validatable;
import com.dranotia.es.wfb.model.navigation.NodeNavigator;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;

import java.util.Collection;

/**
 * A path through a navigation node.
 */
public interface Path extends Validatable
{
    /**
     * The id of this path - used for serialization within the workflow definition.
     */
    String getId();

    /**
     * Get the user label for this path.
     *
     * @return The user label of this path.
     */
    String getUserLabel();
    /**
     * Changes only the user-visible label; the id used for serialization is left as it is.
     */
    void setUserLabel( String label );

    /**
     * Get the conditionals of this path.
     *
     * @return The conditionals of this path.
     */
    Collection<Conditional> getConditionals();

    /**
     * Add a conditional to this path.
     *
     * @param conditional The conditional to add.
     */
    void addConditional(Conditional conditional);

    /**
     * Removes a conditional from this path.
     *
     * @param conditional The conditional to remove.
     */
    void removeConditional(Conditional conditional);

    /**
     * Remove all conditionals from this path.
     */
    void removeAllConditionals();

    /**
     * Indicate the navigator object to which this path belongs.
     *
     * @param navigator The navigator object to which this path belongs.
     */
    void setOwningNavigator(NodeNavigator navigator);

    /**
     * Get the parent node of this path.
     *
     * @return The parent node of this path.
     */
    TaskNode getParentNode();

    /**
     * Set the parent node of this path.
     *
     * @param parent The parent node of this path.
     */
    void setParentNode(TaskNode parent);

    /**
     * Get the next node of this path.
     *
     * @return The next node in this path.
     */
    TaskNode getNextNode();

    /**
     * Set the next node of this path.
     *
     * @param nextNode The next node of this path.
     */
    void setNextNode(TaskNode nextNode);
}
