// Stand-in for the phone system's (ROM) account store: the logged-in account's key/value data, kept in the app's "userinfo" store so the app reads what the account side writes.
package com.android.account.user.storage;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.dao.UserInfoPreferences;

import java.util.HashMap;
import java.util.Map;

public class UserInfoStorage {

    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_SESSION_ID = "sessionId";

    private static final UserInfoStorage INSTANCE = new UserInfoStorage();

    protected UserInfoStorage() {
    }

    public static UserInfoStorage getInstance() {
        return INSTANCE;
    }

    private static UserInfoPreferences store(Context context) {
        return new UserInfoPreferences(context, "userinfo");
    }

    public String getString(Context context, String key, String defValue) {
        return store(context).getString(key, defValue);
    }

    public void putString(Context context, String key, String value) {
        store(context).putString(key, value);
    }

    public String getUserInfo(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    /** Every stored account value. */
    public Map<String, String> getUserInfo(Context context) {
        return new HashMap<String, String>(store(context).getAll());
    }

    /** Adds the values to the stored ones. */
    @SuppressWarnings("rawtypes")
    public void putUserInfo(Context context, Map values) {
        for (Object o : values.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            putString(context, String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
    }

    /** Replaces the stored account with these values (a new login). */
    @SuppressWarnings("rawtypes")
    public void saveUserInfo(Context context, Map values) {
        clearUserInfo(context);
        putUserInfo(context, values);
    }

    public void clearUserInfo(Context context) {
        store(context).clear();
    }

    /** Logged in when the account has a server id and a session id. */
    public boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getString(context, KEY_SERVER_ID, ""))
                && !TextUtils.isEmpty(getString(context, KEY_SESSION_ID, ""));
    }

    public boolean isLoggedIn(Context context) {
        return isLogin(context);
    }
}
