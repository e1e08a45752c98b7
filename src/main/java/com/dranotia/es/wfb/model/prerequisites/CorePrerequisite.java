package com.dranotia.es.wfb.model.prerequisites;

import com.dranotia.es.wfb.model.AttributeSet;
import com.dranotia.es.wfb.model.Prerequisite;
import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.properties.Property;
import com.dranotia.es.wfb.model.properties.PropertyValue;

/**
 * Encapsulates a set of config information for a wizard prerequisite.
 */
public class CorePrerequisite implements Prerequisite {
  /**
   * Convenience constructor for prerequisites with a value as a target.
   * 
   * @param base
   * @param sourceProperty
   * @param sourceValue
   */
  public CorePrerequisite(PrerequisiteBuilder base, Property sourceProperty, PropertyValue sourceValue) {
    // The source value is fixed for the object's lifetime, but the source property can be replaced
    // later through setProperty.
    _id = base.id;
    _categoryId = base.categoryId;
    _helpMsgId = base.helpMsgId;
    _msgId = base.msgId;
    // A value prerequisite has no task, so getSourceTask returns null.
    _task = null;
    _property = sourceProperty;
    _propertyValue = sourceValue;
    _type = SourceObjectType.SOURCE_IS_VALUE;
    // Cloned so later changes to the builder's attributes do not reach this prerequisite.
    _attributes = base.attributes.clone();
  }

  /**
   * Convenience constructor for prerequisites with a task as a target.
   * 
   * @param base
   * @param sourceTask
   */
  public CorePrerequisite(PrerequisiteBuilder base, Task sourceTask) {
    // A task prerequisite has neither source property nor value until setProperty is called.
    _id = base.id;
    _categoryId = base.categoryId;
    _helpMsgId = base.helpMsgId;
    _msgId = base.msgId;
    _task = sourceTask;
    _property = null;
    _propertyValue = null;
    _type = SourceObjectType.SOURCE_IS_TASK;
    _attributes = base.attributes.clone();
  }

  @Override
  public String getCategoryId() {
    return _categoryId;
  }

  @Override
  public String getHelpMsgId() {
    return _helpMsgId;
  }

  @Override
  public String getId() {
    return _id;
  }

  @Override
  public String getMsgId() {
    return _msgId;
  }

  @Override
  public Property getSourceProperty() {
    return _property;
  }

  @Override
  public PropertyValue getSourcePropertyValue() {
    return _propertyValue;
  }

  @Override
  public Task getSourceTask() {
    return _task;
  }

  @Override
  public SourceObjectType getSourceType() {
    return _type;
  }

  /**
   * Replaces the source property for both kinds of prerequisite; the source type stays unchanged.
   */
  @Override
  public void setProperty(Property owner) {
    _property = owner;
  }

  /**
   * Returns the state of the specified boolean attribute.
   * 
   * @param attribute
   *          An attribute of the prerequisite.
   * @return The current state of the specified attribute on this prerequisite.
   */
  @Override
  public boolean hasAttribute(Attrs attribute) {
    return _attributes.getAttribute(attribute);
  }

  // For dump info
  @Override
  public String toString() {

    // Throws NullPointerException if a task prerequisite was built with a null task.
    if (_type == SourceObjectType.SOURCE_IS_TASK) {
      return "Task Prerequisite id: " + _id + " sourceTask: " + _task.getTaskId() + " exports? "
          + (!hasAttribute(Attrs.DO_NOT_EXPORT));
    } else {
      String propId = "n/a";
      if (null != _property) {
        propId = _property.getId();
      }
      return "Value Prerequisite id: " + _id + " source property: " + propId + " msgId: " + _msgId + " exports? "
          + (!hasAttribute(Attrs.DO_NOT_EXPORT));
    }
  }

  private final String _categoryId;
  private final String _helpMsgId;
  private final String _msgId;
  private final String _id;
  private final Task _task;
  private Property _property;
  private final PropertyValue _propertyValue;
  private final SourceObjectType _type;
  private AttributeSet<Attrs> _attributes;

}
