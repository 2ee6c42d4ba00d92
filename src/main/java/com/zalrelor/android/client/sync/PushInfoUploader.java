package com.zalrelor.android.client.sync;

import android.content.Context;

import com.android.account.user.storage.UserInfoStorage;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.network.http.HttpTransport;

/** Tells the sync server the push client id of the logged-in user, so it can push sync commands. */
public class PushInfoUploader {

    /** The result of an upload: 0 stored, -1 failed. */
    public interface ClientIdUploadInterface {
        void onUpload(int code);
    }

    private static PushInfoUploader instance;
    private final Context context;

    private PushInfoUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushInfoUploader getInstance(Context context) {
        if (instance == null) {
            instance = new PushInfoUploader(context);
        }
        return instance;
    }

    public void uploadAsync(final ClientIdUploadInterface callback, final String clientId) {
        SyncExecutorManager.getInstance().getSyncExecutor("bizs").execute(new Runnable() {
            public void run() {
                int code = -1;
                try {
                    String uid = UserInfoStorage.getInstance().getString(context, "serverId", "");
                    String body = "uid=" + uid + "\nclientId=" + clientId + "\n";
                    String url = "http://" + CDataDefine.getInstance().getSyncAddress(context) + "/pushinfo";
                    String resp = new HttpTransport(context, PushInfoUploader.class).postLocal(body, url);
                    code = resp != null && resp.contains("status=200") ? 0 : -1;
                } catch (Exception e) {
                    Log.error("PushInfoUploader", "upload client id failed", e);
                }
                if (callback != null) {
                    callback.onUpload(code);
                }
            }
        });
    }
}
