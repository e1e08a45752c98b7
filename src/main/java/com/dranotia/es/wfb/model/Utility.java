package com.dranotia.es.wfb.model;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers; there is no state.
 */
public class Utility {

    /**
     * Closes the stream, ignoring null and any failure, so it is safe to call from a finally
     * block and on a stream that is already closed.
     */
    public static void closeStream(InputStream in) {
        // An InputStream is a Closeable, so the shared null and failure handling applies.
        closeResources(in);
    }

    /**
     * Closes the resource, ignoring null and any failure.
     */
    public static void closeResources(Closeable resource) {
        if (resource == null) {
            return;
        }
        // Only IOException is caught here.
        try {
            resource.close();
        }
        catch (IOException e) {
            // Nothing can be done about a failed close here.
        }
    }

}
