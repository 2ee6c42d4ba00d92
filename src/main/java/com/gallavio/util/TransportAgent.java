package com.gallavio.util;

import com.zalrelor.android.pil.impl.NetworkInfoImpl;

import java.util.Hashtable;

/** 
 *  Generic TrasportAgent interface for Gallavio Java clients
 *  implementation.
 */
public interface TransportAgent {

    /**
     * Send the given byte array and return the response
     */
    public byte[] sendMessage(byte[] msg) throws CodedException;

    /**
     *  Send the given String message and return the response
     */
    public String sendMessage(String msg) throws CodedException;
    
    /**
    *  Send the given String message and return the response
    */
    public String sendMessage(String msg, String url) throws CodedException;
    
    /**
     * Use the provided network information for submissions
     * @param networkInfo the NetworkInfo implementation set
     */
    public void setNetworkInfo(NetworkInfoImpl networkInfo);

    /**
     * Set the new request URL
     *
     * @param requestURL the request url
     */
    public void setRequestURL(String requestURL);

    /**
     * Sets the content type
     * @param type the content type
     */
    public void setRequestContentType(String type);

    /**
     * Sets the custom headers
     * @param headers the Hashtable of headers to be added
     */
    public void setCustomHeaders(Hashtable headers);

    /**
     * Returns the current date as returned by the server
     * May be null if unable to get it
     */
    public String getResponseDate()  ;

    /**
     * Set how many times it should retry if a write problem occurs.
     */
    public void setRetryOnWrite(int times);
    
    /**
     * Cancel the ongoing sync
     */
    public void cancel();
    
    /**
     * Restore the interrupted sync
     */
    public void restore();
}
