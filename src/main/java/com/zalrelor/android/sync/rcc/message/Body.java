/*
 * Contract for request bodies: a readable and writable command id and status.
 */
package com.zalrelor.android.sync.rcc.message;

public interface Body {

    public abstract void setCommandId(String commandId);
    public abstract String getCommandId();
    public abstract void setStatus(String status);
    public abstract String getStatus();
}
