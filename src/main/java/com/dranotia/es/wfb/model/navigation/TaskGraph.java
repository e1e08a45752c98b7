package com.dranotia.es.wfb.model.navigation;

import com.google.common.collect.Iterables;

import java.util.Observable;
import java.util.Observer;

/**
 * Holds the entry point/root of an application graph and notifies its own observers
 * whenever an object it observes is updated.
 */
public class TaskGraph extends Observable implements Observer
{
	public void setRoot (TaskNode rootNode)
	{
		_rootNode = rootNode;
	}
	
	private TaskNode _rootNode;
	
	public TaskNode getRoot()
	{
		return _rootNode;
	}
	
	public TaskFlow getRootTaskFlow()
	{
		// Returns null when the root has no flows, and throws if it has more than one.
		return Iterables.getOnlyElement(getRoot().getTaskFlows(), null);
	}
	
	private void signalUpdated()
	{
		setChanged();
		notifyObservers();
	}

	@Override
	public void update(Observable o, Object arg)
	{
		signalUpdated();
	}
}
