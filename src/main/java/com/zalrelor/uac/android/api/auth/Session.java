/*
 * Holds the user id and session id returned by login, and renders them as a JSON object string in
 * toString.
 */
package com.zalrelor.uac.android.api.auth;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回的会话信息
 */
public class Session {

    private static final String TAG = "Session";
    private String uid = null;

    private String sid = null;

    /**
     * 获取用户id
     */
    public String getUid() {

        return uid;
    }

    public void setUid(String uid) {

        this.uid = uid;
    }

    /**
     * 获取sessionid
     */
    public String getSid() {

        return sid;
    }

    public void setSid(String sid) {

        this.sid = sid;
    }

    /**
     * A null or empty uid or sid is left out, so a blank session prints as {}; separate try blocks
     * keep one failing key from dropping the other.
     */
    public String toString() {

        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uid)) json.put("uid", uid);
        } catch (JSONException e) {
            LOG.e(TAG, "put uid(" + uid + ") failed(JSONException)", e);
        }
        try {
            if (!TextUtils.isEmpty(sid)) json.put("sid", sid);
        } catch (JSONException e) {
            LOG.e(TAG, "put sid(" + sid + ") failed(JSONException)", e);
        }
        return json.toString();
    }
}
