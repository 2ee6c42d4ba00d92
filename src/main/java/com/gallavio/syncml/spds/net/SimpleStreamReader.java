package com.gallavio.syncml.spds.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple implementation of an InputStream reader.
 * This class reads the avalaible bytes from the input stream and returns all
 * of them in a byte array.
 *
 */
public class SimpleStreamReader implements StreamReader {

    public SimpleStreamReader() {
    }

    public byte[] readStream(InputStream in, int contentLength) throws IOException {

        // Fall back to a default initial size when no length is given
        int length = contentLength > 0 ? contentLength : 512;

        ByteArrayOutputStream output = new ByteArrayOutputStream(length);

        byte[] buffer = new byte[512];
        int count;
        while ((count = in.read(buffer)) >= 0) {
            output.write(buffer, 0, count);

        }

        return output.toByteArray();
    }

}
