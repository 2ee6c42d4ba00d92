/*
 * Receives sync lifecycle callbacks and, only when the isDefault flag is set, logs each one and
 * uploads finished sync reports. The begin and end callbacks also stamp start and end times on the
 * matching AppSyncSource, whatever the flag. They look that source up through the application-wide
 * source manager. The flag starts false and changes only through setDefault. A listener that is
 * never switched on therefore records those times but logs and uploads nothing.
 */
package com.zalrelor.android.client.sync;

import com.zalrelor.android.client.SyncApplication;
import com.zalrelor.android.client.aidl.AbsSyncListener;
import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.common.log.Log;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.SyncReport;

public class DefaultSyncListener extends AbsSyncListener {
    
    private final String TAG = "DefaultSyncListener";
    
    /**
     * Defaults to false. Every callback checks it before logging, and onUploadSyncReport checks it
     * before uploading.
     */
    private boolean isDefault = false;
    
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public void onProgress(int business, String sourceName, String phase, long progress) {
        if (isDefault) {
            Log.info(TAG, "onProgress, business: " + business + " source: " + sourceName + " process: " + phase
                    + " progress: " + progress);
        }
    }
    
    @Override
    public void onBeginSync(int business, String sourceName) {
        if (isDefault) {
            Log.info(TAG, "onBeginSync, business: " + business + " source: " + sourceName);
        }
        // The start time is recorded even when isDefault is false, so timing is kept for every
        // listener instance.
        AndroidAppSyncSourceManager asm = AndroidAppSyncSourceManager.getInstance(SyncApplication.getContext());
        AppSyncSource ass = asm.getSource(sourceName);
        ass.setUserStartTime(System.currentTimeMillis());
    }

    @Override
    public void onEndSync(int business, String sourceName, int result, String msg, long endTimeMillis) {
        if (isDefault) {
            Log.info(TAG, "onEndSync, business: " + business + " source: " + sourceName + " result: " + result
                    + " message: " + msg + " endTimeMillis:" + endTimeMillis);
        }

        AndroidAppSyncSourceManager asm = AndroidAppSyncSourceManager.getInstance(SyncApplication.getContext());
        AppSyncSource ass = asm.getSource(sourceName);
        // Stamps the current clock, not the endTimeMillis argument, which only appears in the log
        // line.
        ass.setUserEndTime(System.currentTimeMillis());

    }

    @Override
    public void onError(int business, String sourceName, int resultCode, String resultMesg) {
        if (isDefault) {
            Log.info(TAG, "onError, business: " + business + " source: " + sourceName + " result: " + resultCode
                    + " message: " + resultMesg);
        }
    }
    
    
    @Override
    public void onInit(int resultCode, String resultMessage) {
        if (isDefault) {
            android.util.Log.i(TAG, "onInit, retCode: " + resultCode + " retMsg : " + resultMessage);
        }
    }
    
    @Override
    public void onUploadSyncReport(SyncReport report, String triggerType) {
        if (isDefault) {
            try {
                // The trigger type is written into the report before upload so the uploaded data
                // carries it.
                report.setTriggerType(triggerType);
                SyncReportUploader uploader = new SyncReportUploader(SyncApplication.getContext());
                uploader.upload(report);
            } catch (Exception e) {
                Log.error(TAG, "onUploadSyncReport Exception error", e);
            } finally {
                // Runs after success or failure alike, so each report handled while isDefault is
                // set gets logged once.
                Log.info(TAG, "onUploadSyncReport: " + report.toString());
            }
        }
    }
    
    /**
     * The remaining callbacks only log their own name when isDefault is set, and their arguments
     * are ignored.
     */
    @Override
    public void onSyncAttachment(int business, String name, int result, long timeMillis) {
        if (isDefault) {
            Log.info(TAG, "onSyncAttachment");
        }
    }

    @Override
    public void onGetReveryNum(int business, String name, int result, int num) {
        if (isDefault) {
            Log.info(TAG, "onGetReveryNum");
        }
    }
    
    @Override
    public void onAutoSyncSwitch(String name, boolean enable) {
        if (isDefault) {
            Log.info(TAG, "onAutoSyncSwitch");
        }
    }
    
    @Override
    public void onGetLocalSourceNum(SyncDataNum numLocal) {
        if (isDefault) {
            Log.info(TAG, "onGetLocalSourceNum");
        }
    }

    @Override
    public void onGetServerSourceNum(SyncDataNum numServer) {
        if (isDefault) {
            Log.info(TAG, "onGetServerSourceNum");
        }
    }

    @Override
    public void onInitCloudContact(int size) {
        if (isDefault) {
            Log.info(TAG, "onInitCloudContact");
        }
    }
}
