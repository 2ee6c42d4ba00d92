package com.zenlalio.android.antitheft.deamon.util;

import android.content.Context;

public class ContextManager {
    private static ContextManager mInstance = null;
    private Context mContext = null;
    private boolean mCameraRunning = false;

    private ContextManager() {

    }

    public static synchronized ContextManager getInstance() {
        if (mInstance == null) {
            mInstance = new ContextManager();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        if (mContext == null) {
            return null;
        }
        return mContext;
    }

    public boolean getCameraRunning() {
        return mCameraRunning;
    }

    public void setCameraRunning(boolean cameraFlag) {
        mCameraRunning = cameraFlag;
    }
}
