/*
 * Shared base for request bodies: stores the command id and status that Body exposes, and forces
 * each subclass to supply toString, which produces the <Body> XML fragment sent to the server.
 */
package com.zalrelor.android.sync.rcc.message;

public abstract class BasicBody implements Body{
    
    private String mCommandId;
    private String mStatus;
    
    public BasicBody() {
    
    }
    
    public BasicBody(String commandId, String status) {
        mCommandId = commandId;
        mStatus = status;
    }
    
    public String getCommandId() {
        return mCommandId;
    }

    public void setCommandId(String commandId) {
        mCommandId = commandId;
    }
    
    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }
    
    public abstract String toString();
    
}
