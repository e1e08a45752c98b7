/*
 * Carries a required event Type and the source object, and exposes the source as a Task only when
 * it is one; an optional DetailType can be set after construction.
 */
package com.dranotia.es.wfb.gui.events;

import com.dranotia.es.wfb.gui.GuiConstants;
import com.dranotia.es.wfb.model.Task;

import java.util.EventObject;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class ControlEvent
extends EventObject
{

  public enum Type {
    BRANCH_CREATED,
    BRANCH_DELETED,
    BRANCH_NAME_CHANGED,
    BRANCH_SOURCE_TASK_CONDITIONALS_REFRESHED,
    CLOSE_TASK_EDITOR,
    OPEN_TASK_EDITOR,
    TASK_SELECTED,
    VALIDATION_COMPLETED,
    WORKFLOW_CREATED,
  }
  
  public enum DetailType {
    NEW_WORKFLOW,
    SAVED_WORKFLOW,
  }  

  private DetailType _detail;
  private Type _type;
  private Task _task;
  
  /**
   * A null type throws NullPointerException here; a null source is already rejected by the
   * EventObject constructor with IllegalArgumentException.
   */
  public ControlEvent(Type type, Object source) {
    super(source);
    if( null == type ) {
      throw new NullPointerException("Argument \"type\" cannot be null");
    }
    _type = type;
    // For a Path source, as in BranchEvent, _task stays null, so getTask returns null.
    if( source instanceof Task ) {
      _task = (Task)source;
    }
  }
  
  public DetailType getDetail() {
    return _detail;
  }

  public Task getTask() {
    return _task;
  }

  public Type getType() {
    return _type;
  }
  
  public void setDetail(DetailType detail) {
    _detail = detail;
  }
  
  @Override
  public String toString() {
    return ReflectionToStringBuilder.reflectionToString(this, GuiConstants.TO_STRING_STYLE);
  }
}
