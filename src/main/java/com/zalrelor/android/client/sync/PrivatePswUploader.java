package com.zalrelor.android.client.sync;

import android.content.Context;
import android.provider.Settings;

import com.android.account.user.storage.UserInfoStorage;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.network.http.HttpTransport;

/**
 * Keeps the server's copy of the phone's private-space password digest (the ROM keeps it in the
 * secure setting "private_password"), so that private items can be restored on another phone.
 * It is sent only when it changed since the last upload.
 */
public class PrivatePswUploader {

    private static final String TAG = "PrivatePswUploader";
    private static final String KEY_UPLOADED = "private_psw_uploaded";

    private static PrivatePswUploader instance;
    private final Context context;

    private PrivatePswUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PrivatePswUploader getInstance(Context context) {
        if (instance == null) {
            instance = new PrivatePswUploader(context);
        }
        return instance;
    }

    public void uploadPrivatePsw() {
        uploadPrivatePsw(UserInfoStorage.getInstance().getString(context, "serverId", ""));
    }

    public synchronized void uploadPrivatePsw(String serverId) {
        String psw = Settings.Secure.getString(context.getContentResolver(), "private_password");
        UserConfigurePreferences prefs = new UserConfigurePreferences(context, "userconfig");
        if (psw == null || serverId == null || serverId.length() == 0
                || psw.equals(prefs.getString(KEY_UPLOADED, null))) {
            return;
        }
        try {
            String url = "http://" + CDataDefine.getInstance().getSyncAddress(context) + "/privatepsw";
            String resp = new HttpTransport(context, PrivatePswUploader.class).postLocal("uid=" + serverId + "\npsw=" + psw + "\n", url);
            if (resp != null && resp.contains("status=200")) {
                prefs.putString(KEY_UPLOADED, psw);
            }
        } catch (Exception e) {
            Log.error(TAG, "upload private password failed", e);
        }
    }

    /** Forgets what was uploaded (on logout), so the next account gets it anew. */
    public synchronized void resetData() {
        new UserConfigurePreferences(context, "userconfig").remove(KEY_UPLOADED);
    }
}
