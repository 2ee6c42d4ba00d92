/*
 * Process-wide singleton, created on first getInstance call, that stores one Context and a
 * camera-running flag for other code to read.
 */
package com.zalrelor.android.sync.rcc.method;

import android.content.Context;

public class ContextManager {
    private static ContextManager mInstance = null;

    private Context mContext;

    private boolean mCameraRunning;
    
    private ContextManager() {
        mContext = null;
        mCameraRunning = false;
    }

    /**
     * Synchronized so concurrent first calls share one instance; the setters and getters are not
     * synchronized.
     */
    public static synchronized ContextManager getInstance() {
        if (mInstance == null) {
            mInstance = new ContextManager();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext == null ? null : mContext;
    }

    public boolean getCameraRunning() {
        return mCameraRunning;
    }

    public void setCameraRunning(boolean running) {
        mCameraRunning = running;
    }
}
