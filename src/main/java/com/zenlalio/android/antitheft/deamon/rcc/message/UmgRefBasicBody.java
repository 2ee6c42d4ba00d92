/*
 * Base for request bodies that store a user id and an app id. It stubs out Body's command id and
 * status and forces each subclass to supply its XML through toString.
 */
package com.zenlalio.android.antitheft.deamon.rcc.message;

public abstract class UmgRefBasicBody implements Body {

    private String mUserId;
    public String mAppId;

    public UmgRefBasicBody(String appId, String userId) {
        mAppId = appId;
        mUserId = userId;
    }

    /**
     * Returns null, and the setter below discards its argument.
     */
    @Override
    public String getCommandId() {
        return null;
    }

    @Override
    public void setCommandId(String s) {

    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public void setStatus(String s) {

    }

    public String getUserId() {
        return mUserId;
    }

    public String getAppId() {
        return mAppId;
    }

    public abstract String toString();
}
