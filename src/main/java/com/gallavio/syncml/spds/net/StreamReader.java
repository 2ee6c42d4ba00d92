package com.gallavio.syncml.spds.net;

import java.io.IOException;
import java.io.InputStream;

/** Reads a whole response body, decoding its content encoding. */
public interface StreamReader {

    byte[] readStream(InputStream in, int contentLength) throws IOException;
}
