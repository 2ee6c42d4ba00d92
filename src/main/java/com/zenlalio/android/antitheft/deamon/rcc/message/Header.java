package com.zenlalio.android.antitheft.deamon.rcc.message;

/**
 * Protocol version, operation type and code written into each request header.
 */
public interface Header {
    /**
     * @return Protocol Version
     */
    public String getProtocolVersion();

    public void setProtocolVersion(String version);

    public String getOperationType();

    public void setOperationType(String type);

    public String getProtocolCode();

    public void setProtocolCode(String protocolCode);
}
