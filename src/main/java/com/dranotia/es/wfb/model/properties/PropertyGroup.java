package com.dranotia.es.wfb.model.properties;

/**
 * Interface describing a labelled group of properties.
 */
public interface PropertyGroup
{
    /**
     * @return If this group should start open or closed by default.
     */
    public boolean isOpenAtStart();

    /**
     * Get the text label describing this property group.
     * 
     * @return String descriptive label. 
     */
    public String getLabel();
}
