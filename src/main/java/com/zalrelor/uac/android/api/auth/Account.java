/*
 * Holds a user's open id, account name and local avatar URL as plain mutable fields, and renders
 * whichever of them are set as a JSON object string in toString.
 */
package com.zalrelor.uac.android.api.auth;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户账户信息
 */
public class Account {

    private static final String TAG = "Account";
    private String openId = null;
    private String account = null;
    private String localAvatarUrl = null;

    public String getOpenId() {

        return openId;
    }

    public void setOpenId(String openId) {

        this.openId = openId;
    }

    public String getAccount() {

        return account;
    }

    public void setAccount(String account) {

        this.account = account;
    }

    public String getLocalAvatarUrl() {

        return localAvatarUrl;
    }

    public void setLocalAvatarUrl(String localAvatarUrl) {

        this.localAvatarUrl = localAvatarUrl;
    }

    /**
     * Each field is written only when non-empty, so an account with nothing set prints as {};
     * every put has its own try, so a JSONException on one key is logged and the remaining keys
     * are still tried.
     */
    public String toString() {

        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(openId)) json.put("openId", openId);
        } catch (JSONException e) {
            LOG.e(TAG, "put openId(" + openId + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(account)) json.put("account", account);
        } catch (JSONException e) {
            LOG.e(TAG, "put account(" + account + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(localAvatarUrl)) json.put("localAvatarUrl", localAvatarUrl);
        } catch (JSONException e) {
            LOG.e(TAG, "put localAvatarUrl(" + localAvatarUrl + ") failed(JSONException)", e);
        }
        return json.toString();
    }
}
