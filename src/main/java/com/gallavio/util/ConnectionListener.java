package com.gallavio.util;

/** Told by the transport about the state of the connection to the server. */
public interface ConnectionListener {

    boolean isConnectionConfigurationAllowed(String connectionName);

    void connectionOpened();

    void requestWritten();

    void responseReceived();

    void connectionClosed();

    void connectionConfigurationChanged();
}
