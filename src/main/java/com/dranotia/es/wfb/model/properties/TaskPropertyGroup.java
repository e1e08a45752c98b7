package com.dranotia.es.wfb.model.properties;

/**
 * Class describing a labelled group of task properties.
 */
public class TaskPropertyGroup implements PropertyGroup
{
    /**
     * Both fields are final, so a group cannot change after construction.
     */
    private final boolean _openAtStart;

    private final String _label;

    public String getLabel()
    {
        return _label;
    }

    /**
     * @return boolean value If the group should initially be open.
     */
    public boolean isOpenAtStart()
    {
        return _openAtStart;
    }

    /**
     * Constructs a TaskPropertyGroup object.
     * 
     * @param openAtStart
     *            <code>true</code> for open at start, <code>false</code> for closed at start.
     * @param label
     *            Text description of the group.
     */
    public TaskPropertyGroup(boolean openAtStart, String label)
    {
        _openAtStart = openAtStart;
        _label = label;
    }
}
