/*
 * Wraps one java.net.Socket. The constructor connects it, either directly or through a proxy that
 * ProxyFactory builds from the config. Callers then obtain its streams, tune options with
 * setSocketOption and finish with close. The same timeout bounds both the connect and each later
 * blocking read. The socket field is the shared state; close drops it, and after that
 * setSocketOption refuses with an IOException.
 */
package com.gallavio.syncml.spds.net;

import com.zalrelor.android.common.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

public class SocketAdapter {

    private static final String TAG_LOG = "SocketAdapter";
    
    // Socket options
    public static final byte DELAY     = 0x00;
    public static final byte KEEPALIVE = 0x01;
    public static final byte LINGER    = 0x02;
    public static final byte RCVBUF    = 0x03;
    public static final byte SNDBUF    = 0x04;
    
    public static final int READ_WRITE = 0;
    
    /**
     * Set once in the constructor and cleared by close; null means closed.
     */
    private Socket socket = null;

    /**
     * Public constructor.
     * @param host
     * @param port
     * @param timeout
     * @param delay
     * @throws IOException
     */
    public SocketAdapter(String host, int port, int timeout, boolean delay) throws IOException {
        // Delegates with a null proxy config, which ProxyFactory turns into a direct connection.
        this(host, port, timeout, delay, null);
    }
    
    public SocketAdapter(String host, int port, int timeout, boolean delay, ProxyConfig proxyConfig) throws IOException {
        Proxy proxy = ProxyFactory.createProxyInstance(proxyConfig);
        
        if (proxy == null) {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
        } else {
            socket = new Socket(proxy);
            socket.connect(new InetSocketAddress(host, port), timeout);
        }
        // Read timeout in milliseconds: a blocking read that waits longer than this throws
        // SocketTimeoutException, and 0 means wait forever.
        socket.setSoTimeout(timeout);
    }
    
    public InputStream openInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    /**
     * Closes the socket
     * Close must be called on the output stream first.
     * @throws IOException
     */
    public void close() throws IOException {
        socket.close();
        socket = null;
    }
    
    /**
     * Supports options: DELAY, KEEPALIVE, LINGER, RCVBUF, SNDBUF
     * Other options are logged and skipped.
     * @param option
     * @param value
     * @throws IOException
     */
    public void setSocketOption(byte option, int value) throws IOException {

        if (socket == null) {
            throw new IOException("Socket not available");
        }
        
        if (option == DELAY) {
            // Value 0 turns TCP_NODELAY on, so small writes are sent at once; any other value
            // leaves Nagle batching on.
            socket.setTcpNoDelay(value == 0);
        } else if (option == KEEPALIVE) {
            socket.setKeepAlive(value != 0);
        } else if (option == LINGER) {
            // Linger is always enabled here, with value used as the linger time in seconds.
            socket.setSoLinger(true, value);
        } else if (option == RCVBUF) {
            socket.setReceiveBufferSize(value);
        } else if (option == SNDBUF) {
            socket.setSendBufferSize(value);
        } else {
            Log.error(TAG_LOG, "Unsupported socket option " + option);
        }
    }    
}
