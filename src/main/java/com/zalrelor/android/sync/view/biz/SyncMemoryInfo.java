/*
 * Keeps one process-wide, in-memory flag through a lazily created singleton. Only getInstance is
 * synchronized. The flag starts false and is not saved, so it resets when the process restarts.
 */
package com.zalrelor.android.sync.view.biz;

public class SyncMemoryInfo {
    private static SyncMemoryInfo mInstance;
    
    private SyncMemoryInfo() {
    }

    public static synchronized SyncMemoryInfo getInstance() {
        if (mInstance == null) {
            mInstance = new SyncMemoryInfo();
        }
        return mInstance;
    }
    
    /** 
     * 是否需要显示密码输入框
     */
    private boolean isShowPassword = false;

    public boolean isShowPassword() {
        return isShowPassword;
    }

    public void setShowPassword(boolean isShowPassword) {
        this.isShowPassword = isShowPassword;
    }
    
}
