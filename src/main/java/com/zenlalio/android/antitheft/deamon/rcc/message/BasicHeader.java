package com.zenlalio.android.antitheft.deamon.rcc.message;

/**
 * Version and type are final, and the protocol code is assigned only here, so what a header
 * identifies is fixed at construction.
 */
public abstract class BasicHeader implements Header {
    private final String mVersion;
    private final String mType;
    private String mProtocolCode;

    public BasicHeader(String aVersion, String aType, String aProtocolCode) {
        mVersion = aVersion;
        mType = aType;
        mProtocolCode = aProtocolCode;
    }

    /**
     * @return version
     */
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
