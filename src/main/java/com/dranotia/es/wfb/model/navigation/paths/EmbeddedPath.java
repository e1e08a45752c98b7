package com.dranotia.es.wfb.model.navigation.paths;

import com.dranotia.es.wfb.model.navigation.TaskNode;

/**
 * A default path whose next node is wrapped by the parent node of this path.
 */
public class EmbeddedPath extends DefaultPath
{
    public EmbeddedPath(String userLabel, String id)
    {
        super(userLabel, id);
    }

    /**
     * The parent node itself becomes the wrapper, replacing the parent's wrapper set by the
     * superclass.
     */
    @Override
    public void setNextNode(TaskNode nextNode)
    {
        super.setNextNode(nextNode);

        if ((nextNode != null) && (getParentNode() != null))
        {
            nextNode.setWrapperTaskNode(getParentNode());
        }
    }
}
