package com.dranotia.es.wfb.gui.events;

import com.dranotia.es.wfb.model.Task;

/**
 * Task selection event; the first-selection flag stays false until the sender sets it.
 */
public class TaskSelectEvent extends ControlEvent
{
  private boolean _firstSelection = false;

  /* constructor */
  public TaskSelectEvent(Type eventType,Task eventTask)
  {
    super(eventType,eventTask);
  }

  /* set the first selection flag */
  public void setFirstSelection( boolean firstSelect )
   {  _firstSelection = firstSelect; }

  /* return the first selection flag */
  public boolean isFirstSelection( ) { return _firstSelection; }
}
