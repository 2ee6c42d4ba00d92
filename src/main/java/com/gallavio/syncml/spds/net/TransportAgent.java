package com.gallavio.syncml.spds.net;

import android.content.Context;

import com.gallavio.sync.SyncException;

import java.util.Hashtable;

public interface TransportAgent {
    
    /**
     * Set the context, normally the context won't need
     * to be used by this class
     *
     * @param context
     */
    void setContext(Context context);

    /**
     * Sends a SyncML message to the server using its URL.
     *
     * @param msg the message to be sent
     * @return the server reply
     */
    String sendMessage(String msg) throws SyncException;

    /**
     * Sends a SyncML message to the server using its URL.
     *
     * @param url the server URL
     * @param msg the message to be sent
     * @return the server reply
     */
    String sendMessage(String url, String msg) throws SyncException;

    /**
     * Sends binary data to the server using its URL.
     *
     * @param data the data to be sent
     * @return the server reply
     */
    byte[] sendMessage(byte[] data) throws SyncException;

    /**
     * It sets the http request URL.
     *
     * @param requestUrl the http request URL to be set
     */
    void setRequestURL(String requestUrl);

    /**
     * Set additional custom HTTP headers. The hash table name contains the name
     * of the header Field. The value in the hashtable corrisponds to the filed
     * value to add.
     *
     * @param headers A table containing the headers in the form (name-string,
     * value-string)
     */
    void setCustomHeaders(Hashtable headers);

    /**
     * Set the Content-Type for the HTTP request
     *
     * @param contentType the Content-Type to be set
     */
    void setRequestContentType(String contentType);

    /**
     * Return to the restore state.
     */
    void restore();

    /**
     * It parses the Date header returned by the server's HTTP response. A null
     * is returned if the date is not set or not valid.
     *
     * @return the server date
     */
    String getResponseDate();

    /**
     * Cancels the current operation.
     */
    void cancel();

    /**
     * Set the number of retry on error during a HTTP write operation.
     *
     * @param nw the retry count during a write operation
     *
     */
    void setRetryOnWrite(int nw);
}
