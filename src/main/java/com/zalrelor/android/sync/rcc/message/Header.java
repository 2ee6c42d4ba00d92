/*
 * Contract for request headers: protocol version, operation type and protocol code, each with a
 * getter and a setter.
 */
package com.zalrelor.android.sync.rcc.message;

public interface Header {
    
    public String getProtocolVersion();
    public void setProtocolVersion(String ver);
    
    public String getOperationType();
    public void setOperationType(String type);

    public String getProtocolCode();
    public void setProtocolCode(String protocolCode);
    
}
