package com.gallavio.syncml.spds.net;

/** The proxy the transport goes through: its type (1 direct), address and port. */
public class ProxyConfig {

    private int type = 1;
    private String address;
    private int port;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
}
