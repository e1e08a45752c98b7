/*
 * Keeps tasks in memory keyed by task id, so each id maps to at most one task.
 */
package com.dranotia.es.wfb.model;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The repository implementation for tasks.
 */
public class TaskRegistry {

    private final Map<String, Task> _taskIdToTaskMap = Maps.newHashMap();
    private final Map<String, Integer> _taskTypeToCountMap = Maps.newHashMap();

    public void addTask(final Task theTask) {
        // Adding a task whose id is already present replaces the earlier task.
        _taskIdToTaskMap.put(theTask.getTaskId(), theTask);
    }

    public void removeTask(final Task theTask) {
        _taskIdToTaskMap.remove(theTask.getTaskId());
    }

    public Task getTaskById(final String theTaskId) {
        // Returns null when no task has this id.
        return _taskIdToTaskMap.get(theTaskId);
    }

    public Collection<Task> getAllTasks() {
        // Read-only view of the map's values that reflects later adds and removes.
        return Collections.unmodifiableCollection(_taskIdToTaskMap.values());
    }

}
