package com.dranotia.coreproxy.eesproxy;

import com.dranotia.core.EESParser;
import com.dranotia.core.EESVisitor;
import com.dranotia.core.Element;
import com.dranotia.core.ObjectStoreException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Manages a connection to the EES server. */
public final class EESServerConnection 
{
    /** The default connection timeout in ms. */
    private static final int DEFAULT_TIMEOUT = 2000;
    /** The socket connection. */
    private Socket _socket;
    /** The EESReader instance used to read data from the socket. */
    private EESReader _reader;
    /** The next requestId available for use. */
    private int _nextRequestId;
    /** Map of completed responses with key:value of requestId:Element. */
    private Map _responses;
    /** Lock used to synchronize the wait for a response. */
    private Object _responseMutex;
    /** The EESSessionProxy that uses this EESServerConnection. */
    private EESSessionProxy _session;
    /** Set once the reader thread has ended, so waiters stop waiting for responses. */
    private volatile boolean _closed;
    /** The message header size following the length field (protocol id + version + encoding type + request id + doc type). */
    private static final int MESSAGE_HEADER_LENGTH = 
    2 + 1 + 1 + 4 + 1;
    /** The size of the chunks in which a message body is read. */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Constructor.
     *
     * @param hostname The hostname of the EES server.
     * @param port The port on which the EES server is listening.
     * @param session The session that uses this connection.
     * @throws IOException If EES server connection can't be established.
     */
    public EESServerConnection(String hostname, int port, EESSessionProxy session)
    throws IOException
    {
        this(hostname, port, DEFAULT_TIMEOUT, session);
    }

    /**
     * Constructor.
     *
     * @param hostname The hostname of the EES server.
     * @param port The port on which the EES server is listening.
     * @param connectTimeout The initial connection timeout, in ms.
     * @param session The session that uses this connection.
     * @throws IOException If EES server connection can't be established.
     */
    public EESServerConnection(String hostname, int port, int connectTimeout, EESSessionProxy session)
    throws IOException
    {
        // The session is stored before the reader thread starts, because that thread dispatches
        // events to it as soon as any arrive.
        _session = session;
        InetAddress addr = InetAddress.getByName(hostname);
        _socket = new Socket();
        
        SocketAddress sAddr = new InetSocketAddress(addr, port);
        _socket.connect(sAddr, connectTimeout);
        
        _nextRequestId = 0;
        _responses = Collections.synchronizedMap(new HashMap());
        _responseMutex = new Object();
        _reader = new EESReader();
        (new Thread(_reader)).start();
    }

    /** Shuts down the connection. */
    void shutdown()
    {
        try
        {						 			
            _socket.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends a request to the EES server.
     *
     * @param docType The document type of the request.
     * @param body The Element to send to the server.
     * @return An Element sent from the server that is the reply.
     * @throws IOException If an I/O error occurs while writing to/reading from the server.
     */
    public Element send(byte docType, Element body)
    throws IOException 
    {
        EESVisitor visitor = new EESVisitor();
        body.accept(visitor);
        byte[] dataToSend = visitor.getResult();
        // The length field counts the 9 header bytes plus the body but not its own 4 bytes; a
        // 100-byte body is sent as length 109.
        int buffSize = dataToSend.length + MESSAGE_HEADER_LENGTH;
        // Get the outputstream of the socket.
        OutputStream output = _socket.getOutputStream();
        int messageRequestId;
        synchronized (_socket)
        {
            // Write the data size to the outputstream.
            output.write((byte) ((buffSize & 0xFF000000) >> 24));
            output.write((byte) ((buffSize & 0x00FF0000) >> 16));
            output.write((byte) ((buffSize & 0x0000FF00) >> 8));
            output.write((byte) (buffSize & 0x000000FF));
            
            // Write the protocol id.
            output.write((byte) '#');
            output.write((byte) '$');

            // Write the EES version.
            output.write(1);

            // Write the encoding type.
            output.write(1);

            // Write the internal request number.
            messageRequestId = getRequestId();
            output.write((byte) ((messageRequestId & 0xFF000000) >> 24));
            output.write((byte) ((messageRequestId & 0x00FF0000) >> 16));
            output.write((byte) ((messageRequestId & 0x0000FF00) >> 8));
            output.write((byte) (messageRequestId & 0x000000FF));

            // Write the document type.
            output.write(docType);

            // Write the data previously retrieved from the visitor.
            output.write(dataToSend);
        }

        // Wait for a response with the requestId.
        Element response = null;
        // The loop repeats because waitOnResponse can return once the id is present, yet remove
        // may find it gone if another caller took it first.
        Integer waitId = new Integer(messageRequestId);
        while (response == null)
        {
            waitOnResponse(waitId);
            // Removing the response keeps the map from growing with every completed request.
            response = (Element) _responses.remove(waitId);
            if (response == null && _closed)
            {
                throw new IOException("Connection to the EES server was closed");
            }
        }
        
        // Check if the message contains an exception message and
        //  throw it if it does.
        checkForException(response);

        return response;
    } 

    /** Waits the current thread on correct response. */
    private void waitOnResponse(Integer requestId)
    {
        synchronized (_responseMutex)
        {
            // The key is checked under the mutex and the reader notifies under the same mutex, so
            // a response stored just before the wait begins is still seen.
            while (!_responses.containsKey(requestId) && !_closed) 
            {
                try
                {
                    // Interrupts are swallowed, so a caller waits here until its response arrives
                    // or the connection closes, however long that takes.
                    _responseMutex.wait();
                }
                catch (InterruptedException ignore) {}
            }
        }
    }

    /** If the message contains an exception message, it will be thrown. */
    private void checkForException(Element message)
    {
        // Every response must carry a messageType child; an exception reply is turned into an
        // unchecked ObjectStoreException thrown on the caller's thread.
        if (message.getChild("messageType").stringValue().equals("exception"))
        {
            System.out.println(message.print("message"));
            throw new ObjectStoreException(message.getChild("message").stringValue());
        }
    }

    /** Returns the next requestId available, and increments the requestId counter. */
    private synchronized int getRequestId()
    {
        return _nextRequestId++;
    }

    /** Thread that continually reads from the socket. */
    private class EESReader implements Runnable
    {
        /** Boolean determining when the thread should stop running. */
        private volatile boolean m_keepRunning = true;

        /** Reads messages from the socket until stopped or an error occurs. */
        public void run()
        {
            try
            {
                InputStream input = _socket.getInputStream();
                while (m_keepRunning)
                {
                    // Read the incomming message size from the socket.
                    byte[] buffer = new byte[4];
                    readAll(input, buffer, buffer.length);
                    // The four bytes are masked before shifting so sign extension of negative
                    // bytes does not corrupt the length.
                    int dataSize = (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF);
                    // A message shorter than the header has no body and is skipped after its
                    // length field is read.
                    if (dataSize >= MESSAGE_HEADER_LENGTH)
                    {
                        // Read the message header.
                        buffer = new byte[MESSAGE_HEADER_LENGTH];
                        readAll(input, buffer, buffer.length);
                        // Byte 3 of the header is the encoding type, which selects the parser
                        // below.
                        int encodingVersion = buffer[3];
                        int requestId = (buffer[4] & 0xFF) << 24 | (buffer[5] & 0xFF) << 16 | (buffer[6] & 0xFF) << 8 | (buffer[7] & 0xFF);
                        byte docType = buffer[8];

                        // Read the remaining message.
                        buffer = readMessage(input, dataSize - MESSAGE_HEADER_LENGTH);

                        Element receivedElement =  EESParser.newParser(encodingVersion).parse(buffer);
                        
                        // Document type 3 marks an event, which goes to the session and is never
                        // stored as a response.
                        if (docType == 3)
                        {
                            // event
                            _session.dispatchEvent(receivedElement);
                        }
                        else
                        {
                            // method return or exception
                            _responses.put(new Integer(requestId), receivedElement);
                            // The response is put in the map before notifyAll, so woken waiters
                            // find their key present.
                            synchronized (_responseMutex)
                            {
                                _responseMutex.notifyAll();
                            }
                        }
                    }
                }
            }
            catch(RuntimeException re)
            {
                // Any failure ends the reader and closes the socket; callers still waiting for a
                // response are woken below.
                re.printStackTrace();
                shutdown();
            }
            catch(Exception e)
            {
                // Shut down the EESServerConnection.
                shutdown();
            }
            finally
            {
                synchronized (_responseMutex)
                {
                    _closed = true;
                    _responseMutex.notifyAll();
                }
            }
        }

        /**
         * Reads all of a length of bytes.
         *
         * @param buffer The buffer to fill with bytes.
         * @param length The length of the buffer.
         * @throw IOException If an I/O Error occurs.
         */
        private void readAll(InputStream input, byte[] buffer, int length)
        throws IOException
        {
            int bytesRead = 0;
            // The length argument is ignored; the whole buffer is always filled.
            int bytesToRead = buffer.length;
            int offset = 0;
            while (bytesToRead > 0)
            {
                bytesRead = input.read(buffer, offset, bytesToRead);
                // End of stream before the buffer is full is treated as an I/O error, since a
                // partial header cannot be parsed.
                if (bytesRead == -1) throw new IOException("Error reading from input");
                offset += bytesRead;
                bytesToRead -= bytesRead;
            }
        }

        /**
         * Reads a message body of the given length, growing the result only
         * as bytes actually arrive.
         *
         * @param input The stream to read from.
         * @param length The number of bytes to read.
         * @return The bytes read.
         * @throw IOException If an I/O Error occurs.
         */
        private byte[] readMessage(InputStream input, int length)
        throws IOException
        {
            // Capping the chunk at 8192 bytes keeps a large declared length from allocating its
            // full size before any data arrives.
            int chunkSize = Math.min(length, READ_CHUNK_SIZE);
            ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
            byte[] chunk = new byte[chunkSize];
            int remaining = length;
            while (remaining > 0)
            {
                // Never reads past the remaining count, so the next message's bytes stay in the
                // stream.
                int bytesRead = input.read(chunk, 0, Math.min(chunk.length, remaining));
                if (bytesRead == -1) throw new IOException("Error reading from input");
                data.write(chunk, 0, bytesRead);
                remaining -= bytesRead;
            }
            return data.toByteArray();
        }
        
        /** Stops the reader thread. */
        public void stop()
        {
            m_keepRunning = false;
        }

    } 
}
