package com.gallavio.syncml.spds.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * This class uses the java.util.zip implementation of GZIPInputStream and
 * creates an instance of it to read the content.
 */
public class GzipStreamReader extends AbstractGzipStreamReader {

    
    public GzipStreamReader() {
    }

    @Override
    protected InputStream createGZIPInputStream(InputStream lower) throws IOException {
        return new GZIPInputStream(lower);
    }
}
