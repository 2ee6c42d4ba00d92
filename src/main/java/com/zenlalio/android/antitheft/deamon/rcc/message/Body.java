package com.zenlalio.android.antitheft.deamon.rcc.message;

/**
 * Command id and status carried by every request body; either may be null.
 */
public interface Body {

    /**
     * @return Command ID
     */
    public String getCommandId();

    public void setCommandId(String commandId);

    public void setStatus(String status);

    public String getStatus();
}
