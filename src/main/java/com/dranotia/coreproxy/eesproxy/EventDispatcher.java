package com.dranotia.coreproxy.eesproxy;

import com.dranotia.core.Element;
import com.dranotia.coreproxy.CoreObserver;

import java.util.Vector;

/** Dispatches events in the order in which they were received. */
public class EventDispatcher implements Runnable
{
    /** The queue of events waiting to be dispatched. */
    private Vector _dispatchQueue;
    /** Use for synchronizing events as they come in. */
    private Object _eventAvailableMutex;
    /** Determines when to stop dispatching events. */
    private volatile boolean _isRunning = false;
    
    /**
     * Constructor.
     */
    public EventDispatcher()
    {
        _dispatchQueue = new Vector();
        _eventAvailableMutex = new Object();
    }
    
    /** Loops until shut down, reading events and dispatching them in a closure. */
    public void run()
    {
        _isRunning = true;
        while(_isRunning)
        {
            synchronized (_eventAvailableMutex)
            {
                // Checking the running flag here lets shutdown wake the thread even when the queue
                // is empty.
                while (_dispatchQueue.isEmpty() && _isRunning)
                {
                    try
                    {
                        _eventAvailableMutex.wait();
                    }
                    catch(InterruptedException ignore){}
                }
            }
            // The queue is read outside the mutex; the size check guards against waking for
            // shutdown with nothing queued.
            if (_dispatchQueue.size() > 0)
            {
                EventClosure closure = (EventClosure)_dispatchQueue.remove(0);
                // Observers are called on this thread one at a time, so a slow observer delays
                // every later event.
                try
                {
                    closure.invoke();
                }
                catch(RuntimeException ignore)
                {
                    // An observer failure must not stop delivery of later events.
                }
            }
        }
        // Nulling the mutex means dispatchEvent or shutdown called after the loop ends throws a
        // NullPointerException.
        _dispatchQueue = null;
        _eventAvailableMutex = null;
    }
    
    /**
     * Adds an event to the dispatch queue.
     *
     * @param observer The observer to call with the event data.
     * @param objectName The name of the object from which the event originated.
     * @param eventName The name of the event.
     * @param data The data belonging to the event.
     */
    public void dispatchEvent(CoreObserver observer,
        String objectName, String eventName, Element data)
    {
        // The event is queued before notifying, so the woken dispatcher always finds it.
        _dispatchQueue.add(new EventClosure(observer, objectName, eventName, data));
        synchronized(_eventAvailableMutex)
        {
            _eventAvailableMutex.notifyAll();
        }
    }
    
    /** Stops the run loop. */
    public void shutdown()
    {
        _isRunning = false;
        synchronized(_eventAvailableMutex)
        {
            _eventAvailableMutex.notifyAll();
        }
    }
    
    /** Closure use for dispatching events. */
    private static class EventClosure
    {
        /** The observer to call with the event data. */
        private CoreObserver _observer;
        /** The name of the object from which the event originated. */
        private String _objectName;
        /** The name of the event. */
        private String _eventName;
        /** The data belonging to the event. */
        private Element _data;
        
        /**
         * Constructor.
         *
         * @param observer The observer to call with the event data.
         * @param objectName The name of the object from which the event originated.
         * @param eventName The name of the event.
         * @param data The data belonging to the event.
         */
        public EventClosure(CoreObserver observer,
            String objectName, String eventName, Element data)
        {
            _observer = observer;
            _objectName = objectName;
            _eventName = eventName;
            _data = data;
        }
        
        /** Makes the call to the event observer. */
        public void invoke()
        {
            _observer.event(_objectName, _eventName, _data);
        }
    }
}
