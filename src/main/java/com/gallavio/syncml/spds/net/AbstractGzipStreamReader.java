package com.gallavio.syncml.spds.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements the general implementation of a reader that reads
 * gzip encoded streams.
 * The subclasses must implements the method to create their corresponding
 * GZIPInputStream depending on the method they use to create it.
 */
public abstract class AbstractGzipStreamReader implements StreamReader {

    public AbstractGzipStreamReader() {
    }
    
    public byte[] readStream(InputStream in, int contentLength) throws IOException {
        
        // Fall back to a default initial size when no length is given
        int length = contentLength > 0 ? contentLength : 512;
        
        // Wrap the socket stream into a GZIP stream
        InputStream src = createGZIPInputStream(in);
        
        ByteArrayOutputStream output = new ByteArrayOutputStream(length);

        byte[] buffer = new byte[512];
        int count;
        while ((count = src.read(buffer)) >= 0) {
            output.write(buffer, 0, count);
            
        }

        return output.toByteArray();
    }
    
    /**
     * Provides a new instance of a GZIPInputStream encapsulating a lower level 
     * InputStream class.
     */
    abstract protected InputStream createGZIPInputStream(InputStream lower) throws IOException;

}
