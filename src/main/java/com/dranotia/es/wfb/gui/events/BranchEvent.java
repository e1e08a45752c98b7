/*
 * Control event for branch changes; its source is either the affected branch path or a task.
 */
package com.dranotia.es.wfb.gui.events;

import com.dranotia.es.wfb.model.Task;
import com.dranotia.es.wfb.model.navigation.paths.Path;

public class BranchEvent extends ControlEvent
{
  public BranchEvent(Type type, Path branch) {
    super(type, branch);
  }

  public BranchEvent(Type type, Task sourceTask) {
    super(type, sourceTask);
  }
}
