/*
 * Describes a prerequisite whose source, as reported by getSourceType, is a task, a property or a
 * property value. It exposes its id, its message, help and category ids, and an attribute test.
 */
package com.dranotia.es.wfb.model;

import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

public interface Prerequisite {
    public enum Attrs { DO_NOT_EXPORT }

    public enum SourceObjectType {
        SOURCE_IS_TASK,
        SOURCE_IS_PROPERTY,
        SOURCE_IS_VALUE
    }

    public SourceObjectType getSourceType();
    public Task getSourceTask();
    public PropertyValue getSourcePropertyValue();
    public Property getSourceProperty();
    public void setProperty( Property property );

    public String getId( );
    public String getMsgId( );
    public String getHelpMsgId( );
    public String getCategoryId( );
    public boolean hasAttribute( Attrs a );

}
