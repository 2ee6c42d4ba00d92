package com.zenlalio.android.antitheft.deamon.rcc.message;

/**
 * Shared command id and status for request bodies. Either may stay null; the no-arg constructor
 * leaves both null.
 */
public abstract class BasicBody implements Body {

    private String mCommandId;
    private String mStatus;

    public BasicBody() {
    }

    public BasicBody(String aCommandId, String status) {
        mCommandId = aCommandId;
        mStatus = status;
    }

    /**
     * @return commandId
     */
    public String getCommandId() {
        return mCommandId;
    }

    public void setCommandId(String aCommandId) {
        mCommandId = aCommandId;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public abstract String toString();
}
