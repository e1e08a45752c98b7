package com.dranotia.es.wfb.model.navigation.paths;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dranotia.es.wfb.model.ValidationError;
import com.dranotia.es.wfb.model.navigation.NodeNavigator;
import com.dranotia.es.wfb.model.navigation.PathNavigationValidationError;
import com.dranotia.es.wfb.model.navigation.TaskNode;
import com.dranotia.es.wfb.model.navigation.conditionals.Conditional;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A conditional path chosen based on the value of some property in the workflow state.
 */
public class BranchPath implements Path
{
    /**
     * Construct a new BranchPath with the specified user label and id.  This path is not
     * associated to any navigator until {@link #setOwningNavigator(NodeNavigator)} is called.
     *
     * @param userLabel The user label of this path.
     * @param id        The id of this path.  This id is used for serialization within the workflow definition.
     */
    public BranchPath(String userLabel, String id)
    {
        // No conditionals and no owning node yet; validate reports PATH_UNREACHABLE until a
        // conditional is added.
        _userLabel = userLabel;
        _id = id;
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public String getUserLabel()
    {
        return _userLabel;
    }

    @Override
    public void setUserLabel( String userLabel )
    {
        _userLabel = userLabel;
    }
        
    /**
     * Read-only view backed by the live set, so later changes to the path show through it.
     */
    @Override
    public Collection<Conditional> getConditionals()
    {
        return Collections.unmodifiableCollection(_conditionals);
    }

    /**
     * Held in a HashSet, so adding an equal conditional a second time has no effect.
     */
    @Override
    public void addConditional(Conditional conditional)
    {
        _conditionals.add(conditional);
    }

    @Override
    public void removeConditional(Conditional conditional)
    {
        _conditionals.remove(conditional);
    }

    @Override
    public void removeAllConditionals()
    {
        _conditionals.clear();
    }

    /**
     * Only the navigator's owning node is kept; the navigator itself is not stored.
     */
    @Override
    public void setOwningNavigator(NodeNavigator navigator)
    {
        if (navigator == null)
        {
            _owningNode = null;
        }
        else
        {
            _owningNode = navigator.getOwningNode();
        }
    }

    @Override
    public TaskNode getParentNode()
    {
        return _owningNode;
    }

    @Override
    public void setParentNode(TaskNode parent)
    {
        _owningNode = parent;
    }

    @Override
    public TaskNode getNextNode()
    {
        return _nextNode;
    }

    /**
     * Set the parent node before the next node; otherwise the next node inherits no wrapper task
     * node.
     */
    @Override
    public void setNextNode(TaskNode nextNode)
    {
        if (nextNode != null)
        {
            // The next node is linked back to this path before the field changes; setting null
            // leaves the old next node's back-link as it was.
            nextNode.setIncomingPath(this);
            if (getParentNode() != null)
            {
                // The next node shares the parent's wrapper node so both sit in the same wrapper.
                nextNode.setWrapperTaskNode(getParentNode().getWrapperTaskNode());
            }
        }
        _nextNode = nextNode;
    }

    /**
     * Get the user-friendly name for this path.  Equivalent to {@code getUserLabel()}.
     *
     * @return The user label of this path.
     */
    @Override
    public String toString()
    {
        return getUserLabel();
    }

    /**
     * Errors from an earlier run are cleared first, so the result reflects only the current state.
     */
    @Override
    public Collection<ValidationError> validate()
    {
        _validationErrors.clear();

        if (getConditionals().isEmpty())
        {
            _validationErrors.add(new PathNavigationValidationError(_owningNode, this, PathNavigationValidationError.TYPE.PATH_UNREACHABLE));
        }

        if (getNextNode() == null)
        {
            _validationErrors.add(new PathNavigationValidationError(_owningNode, this, PathNavigationValidationError.TYPE.NO_TASKS));
        }
        return getValidationErrors();
    }

    /**
     * Reflects only the last call to validate, not the current state.
     */
    @Override
    public boolean hasValidationErrors() {
        return !_validationErrors.isEmpty();
    }

    @Override
    public Collection<ValidationError> getValidationErrors() {
        return Collections.unmodifiableCollection( _validationErrors );
    }

    /**
     * The id of this path - used for serialization within the workflow definition.
     */
    protected final String _id;

    protected String _userLabel;
    private Set<Conditional> _conditionals = Sets.newHashSet();
    private TaskNode _nextNode;
    private TaskNode _owningNode;
    private final List<ValidationError> _validationErrors = Lists.newArrayList();
}
