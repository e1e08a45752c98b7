/*
 * Turns each operation into a MapElem request whose "messageType" is "method" and whose
 * "systemRule" names the operation, sends it through one EESServerConnection under an
 * operation-specific document-type byte, and reads "result" from the reply. The constructor opens
 * the connection, retrying on failure, and then starts an EventDispatcher thread. The connection's
 * reader thread calls dispatchEvent for incoming events. dispatchEvent finds observers that
 * addObserver stored in _observers and queues them on the dispatcher, so observer code runs off
 * the reader thread. releaseSession stops both threads and clears the fields.
 */
package com.dranotia.coreproxy.eesproxy;

import com.dranotia.core.Element;
import com.dranotia.core.ListElem;
import com.dranotia.core.MapElem;
import com.dranotia.core.ObjectStoreException;
import com.dranotia.core.StringElem;
import com.dranotia.coreproxy.CoreObserver;
import com.dranotia.coreproxy.CoreProxy;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** see CoreProxy for javadoc */
public final class EESSessionProxy implements CoreProxy
{
    /** EES port. */
    private static final int DEFAULT_PORT = 5000;
    /** EES connection timeout. */
    private static final int DEFAULT_CONNECT_TIMEOUT = 2000;
    /** EES connection retry limit. */
    private static final int DEFAULT_RETRIES = 2;
    /** The EESServerConnection this session uses. */
    private EESServerConnection _connection;
    /** Currently valid observers. */
    private Map _observers;
    /** Dispatches events in the order they were received. */
    private EventDispatcher _eventDispatcher;

    /** Constructor. */
    public EESSessionProxy(String hostname) 
    {    
        this(hostname, DEFAULT_PORT);
    }
    
    /** Constructor. */
    public EESSessionProxy(String hostname, int port) 
    {    
        this(hostname, port, DEFAULT_CONNECT_TIMEOUT, DEFAULT_RETRIES);
    }
    
    /** Constructor. */
    public EESSessionProxy(String hostname, int port, int timeout, int retries)
    {
        // Zero passes every check: a zero timeout reaches Socket.connect, where it means waiting
        // without limit, and zero retries means a single attempt.
        if (null == hostname)
        {
            throw new NullPointerException("Null hostname");
        }
        if (0 > port)
        {
            throw new IllegalArgumentException("Illegal port: " + port);
        }
        if (0 > timeout)
        {
            throw new IllegalArgumentException("Illegal timeout: " + timeout);
        }
        if (0 > retries)
        {
            throw new IllegalArgumentException("Illegal retries: " + retries);
        }
        
        // Gives retries + 1 attempts in all: with retries 2, the third failure raises trys to 3,
        // which exceeds 2 and throws.
        int trys = 0;
        while (_connection == null)
        {
            try
            {
                _connection = new EESServerConnection(hostname, port, timeout, this);
            }
            catch(IOException e)
            {
                trys++;
                System.out.println(
                    "EESServerConnection threw an exception..sleeping for 1 sec");
                // The sleep comes before the limit check, so even the final failed attempt waits a
                // second before the ObjectStoreException is thrown; an interrupt only cuts the
                // sleep short.
                try { Thread.sleep(1000); } catch(InterruptedException ie){}
                if (trys > retries)
                {
                    throw new ObjectStoreException("Connection Failure", e);
                }
            }
        }
        // Synchronized because addObserver and removeObserver run on caller threads while
        // dispatchEvent reads the map on the connection's reader thread.
        _observers = Collections.synchronizedMap(new HashMap());
        _eventDispatcher = new EventDispatcher();

        (new Thread(_eventDispatcher, "EESEventDispatcher")).start();
    }

    /** see CoreProxy for javadoc */
    public void releaseSession()
    {
        // Closing the socket ends the reader thread, which wakes any sender still waiting so it
        // gets an IOException. The dispatcher then leaves its loop, so queued events may go
        // undelivered.
        _connection.shutdown();
        _eventDispatcher.shutdown();
        // Later calls on this session dereference these nulls and throw NullPointerException.
        _connection = null;
        _eventDispatcher = null;
    }

    /** see CoreProxy for javadoc */
    public Element callRule(String ruleName, ListElem params)
    throws ObjectStoreException
    {
        MapElem sendData = new MapElem();
        sendData.addChild("messageType", new StringElem("method"));
        sendData.addChild("systemRule", new StringElem("callRule"));
        sendData.addChild("ruleName", new StringElem(ruleName));
        sendData.addChild("params", params);

        try
        {
            // An IOException from send, such as a closed connection, is printed and turned into
            // null. A server-reported exception instead arrives as an ObjectStoreException thrown
            // by send.
            return _connection.send((byte) 7, sendData).getChild("result");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** see CoreProxy for javadoc */
    public Element callMethod(String objName, String methodName, ListElem params)
    throws ObjectStoreException
    {
        MapElem sendData = new MapElem();
        sendData.addChild("messageType", new StringElem("method"));
        sendData.addChild("systemRule", new StringElem("callMethod"));
        sendData.addChild("objName", new StringElem(objName));
        sendData.addChild("method", new StringElem(methodName));
        sendData.addChild("params", params);

        try
        {
            // Same convention as callRule, with document type 4: null means the transport failed.
            return _connection.send((byte) 4, sendData).getChild("result");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** see CoreProxy for javadoc */
    public Element getAttribute(String objName, String attribName)
    throws ObjectStoreException
    {
        MapElem sendData = new MapElem();
        sendData.addChild("messageType", new StringElem("method"));
        sendData.addChild("systemRule", new StringElem("getAttribute"));
        sendData.addChild("objName", new StringElem(objName));
        sendData.addChild("attribName", new StringElem(attribName));

        try
        {
            // Document type 6; a transport failure again yields null rather than an exception.
            return _connection.send((byte) 6, sendData).getChild("result");
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /** see CoreProxy for javadoc */
    public void setAttribute(String objName, String attribName, Element value)
    throws ObjectStoreException
    {
        MapElem sendData = new MapElem();
        sendData.addChild("messageType", new StringElem("method"));
        sendData.addChild("systemRule", new StringElem("setAttribute"));
        sendData.addChild("objName", new StringElem(objName));
        sendData.addChild("attribName", new StringElem(attribName));
        sendData.addChild("value", value);

        try
        {
            // Unlike the getters, a transport failure here is wrapped in ObjectStoreException, and
            // the reply's content is not used.
            _connection.send((byte) 8, sendData);
        }
        catch(IOException e)
        {
            throw new ObjectStoreException("setAttribute failed", e);
        }
    }

    /** see CoreProxy for javadoc */
    public void addObserver(String objName, String event, CoreObserver observer)
    throws ObjectStoreException
    {
        // The server sees only this name, for example "Observer_42" for hashCode 42. It echoes the
        // name back in "observer", and dispatchEvent appends objName and event to rebuild the key
        // "Observer_42_door_open". Two observers with equal hashCodes on the same object and event
        // share one key, so the later one replaces the earlier.
        String observerName = "Observer_" + observer.hashCode();
        // The entry is stored before the request is sent, so an event that arrives just after the
        // server registers the observer already finds it.
        _observers.put(observerName + "_" + objName + "_" + event, observer);
        MapElem sendData = new MapElem();
        sendData.addChild("messageType", new StringElem("method"));
        sendData.addChild("systemRule", new StringElem("addObserver"));
        sendData.addChild("objName", new StringElem(objName));
        sendData.addChild("event", new StringElem(event));
        sendData.addChild("observer", new StringElem(observerName));

        try
        {
            _connection.send((byte) 9, sendData);
        }
        catch(IOException e)
        {
            throw new ObjectStoreException("addObserver failed", e);
        }
    }

    /** see CoreProxy for javadoc */
    public void removeObserver(String objName, String event, CoreObserver observer)
    throws ObjectStoreException
    {
        String observerName = "Observer_" + observer.hashCode();    
        // The local entry is removed first, so events the server still sends under this name are
        // ignored. A transport failure below is only printed.
        _observers.remove(observerName + "_" + objName + "_" + event);
        MapElem sendData = new MapElem();
        sendData.addChild("messageType", new StringElem("method"));
        sendData.addChild("systemRule", new StringElem("removeObserver"));
        sendData.addChild("objName", new StringElem(objName));
        sendData.addChild("event", new StringElem(event));
        sendData.addChild("observer", new StringElem(observerName));

        try
        {
            _connection.send((byte) 10, sendData);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /** see CoreProxy for javadoc */
    public void instantiate(String className, String objName, ListElem params)
    throws ObjectStoreException
    {
        MapElem sendData = new MapElem();
        sendData.addChild("messageType", new StringElem("method"));
        sendData.addChild("systemRule", new StringElem("instantiate"));
        sendData.addChild("className", new StringElem(className));
        sendData.addChild("objName", new StringElem(objName));
        sendData.addChild("params", params);

        try
        {
            // Document type 11; transport failures are wrapped like those of setAttribute.
            _connection.send((byte) 11, sendData);
        }
        catch(IOException e)
        {
            throw new ObjectStoreException("instantiate failed", e);
        }        
    }
    
    /** 
     * Dispatches an event using the instance of the observer registered
     * in the observer map.  If the observer is not in the map,
     * then the event is ignored.
     *
     * @param eventMessage The message containing event data.
     */
    void dispatchEvent(Element eventMessage)
    {
        // Runs on the connection's reader thread. The lookup key is built the same way addObserver
        // builds it, and unmatched events are dropped.
        String observerId = eventMessage.getChild("observer").stringValue();
        String objectName = eventMessage.getChild("objName").stringValue();
        String eventName = eventMessage.getChild("event").stringValue();
        Element data = eventMessage.getChild("data");
        CoreObserver observer = (CoreObserver)_observers.get(observerId + "_" + objectName + "_" + eventName);
        if (observer != null)
        {
            // Handing off to the dispatcher thread keeps the reader thread free. An observer that
            // called back into this session on the reader thread would wait forever for a reply
            // that only that thread can read.
            _eventDispatcher.dispatchEvent(observer, objectName, eventName, data);
        }
    }
    
}
