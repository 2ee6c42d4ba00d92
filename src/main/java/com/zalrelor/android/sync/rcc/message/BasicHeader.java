/*
 * Base for request headers that holds version, operation type and protocol code from construction;
 * it leaves Header's setters and toString to subclasses, which render the <Head> XML fragment.
 */
package com.zalrelor.android.sync.rcc.message;

public abstract class BasicHeader implements Header{
    
    private final String mVersion;
    private final String mType;
    private String mProtocolCode;
    
    public BasicHeader(String version, String type,String protocolCode) {
        mVersion = version;
        mType = type;
        mProtocolCode = protocolCode;
    }
    
    public String getProtocolVersion() {
        return mVersion;
    }
    
    public String getOperationType() {
        return mType;
    }
    
    public String getProtocolCode() {
        return mProtocolCode;
    }
    
    public abstract String toString();
}
