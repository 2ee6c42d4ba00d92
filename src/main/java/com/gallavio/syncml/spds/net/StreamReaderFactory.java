package com.gallavio.syncml.spds.net;

import com.zalrelor.android.common.utils.StringUtil;

/**
 * Factory class for creating the corresponding instances of a StreamReader.
 * Depending on the "Content-Encoding" the StreamReader has to be used, a
 * different instance will be needed to read the stream.
 *
 */
public class StreamReaderFactory {

    private static GzipStreamReader gzipStreamReader = null;
    private static SimpleStreamReader simpleStreamReader = null;

    private StreamReaderFactory() {
    }

    public static StreamReader getStreamReader(String contentEncoding) {
        StreamReader reader = null;
        if (contentEncoding != null) {
            if (StringUtil.equalsIgnoreCase(contentEncoding, "gzip")) {
                if (gzipStreamReader == null) {
                    gzipStreamReader = new GzipStreamReader();
                }
                reader = gzipStreamReader;
            } else if (StringUtil.equalsIgnoreCase(contentEncoding, "deflate")) {
                // deflate is not supported, no reader is returned
            }
        } else {
            // In this case read it from the stream as it.
            if (simpleStreamReader == null) {
                simpleStreamReader = new SimpleStreamReader();
            }
            reader = simpleStreamReader;
        }

        return reader;
    }

}
