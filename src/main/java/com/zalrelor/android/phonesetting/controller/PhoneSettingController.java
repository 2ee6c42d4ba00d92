/*
 * Single-instance entry point for phone-setting file work: sending the directory broadcast,
 * download, upload and delete. Each asynchronous method queues a task on PhoneSettingThreadPool's
 * single worker. That task first calls shutDown to stop and drop the current FileOperation, then
 * creates a new one and uses it. mFileOperation is therefore shared between the worker and any
 * thread that calls shutDown. getRecoverDeviceListSync runs on the calling thread and marks which
 * returned entries belong to this device.
 */
package com.zalrelor.android.phonesetting.controller;

import android.content.Context;
import android.util.Log;

import com.zalrelor.android.phonesetting.bean.SetItem;
import com.zalrelor.android.phonesetting.model.BroadcastReceiverOperation;
import com.zalrelor.android.phonesetting.model.FileOperation;
import com.zalrelor.android.phonesetting.model.PhoneSettingServer;
import com.zalrelor.android.pil.DeviceInfo;
import com.zalrelor.android.pil.impl.DeviceInfoImpl;

import java.io.File;
import java.util.List;

public class PhoneSettingController {

    private static final String TAG = "PhoneSettingController";
    private static PhoneSettingController mInstance = null;
    private FileOperation mFileOperation;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized PhoneSettingController getInstance() {
        if (mInstance == null) {
            mInstance = new PhoneSettingController();
        }
        return mInstance;
    }

    private PhoneSettingController() {
    }

    /**
     * Clears the FileOperation reference and the instance; the next getInstance call builds a new
     * controller.
     */
    public void dispose() {
        mFileOperation = null;
        mInstance = null;
    }

    /**
     * @param context
     *            registerBroadcast local broadcast
     */
    public void registerBroadcast(Context context, PhoneSettingCallback psc) {
        BroadcastReceiverOperation.getInstance(context)
                .registerBroadcast(psc);
    }

    /**
     * @param context
     *            unregisterBroadcast local broadcast
     */
    public void unRegisterBroadcast(Context context) {
        BroadcastReceiverOperation.getInstance(context).unRegisterBroadcast();
    }

    /**
     * @param context
     *            ,operType. send local broadcast with the phone setting directory
     */
    public void sendBroadcastAboutPhoneSetting(final Context context,
            final int operType) {
        // Tasks on the pool's single worker run one at a time, in the order they were submitted.
        PhoneSettingThreadPool.execute(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // After shutDown the field is null, so the check below always builds a fresh
                // FileOperation for this task.
                shutDown();
                if (mFileOperation == null) {
                    mFileOperation = new FileOperation();
                }
                String path = mFileOperation.getPhoneSettingDirctory(context);
                BroadcastReceiverOperation.getInstance(context)
                        .sendBroadcastAboutPhoneSetting(path, operType);
            }
        });
    }

    /**
     * download file
     * 
     * @param context
     * @param operResult
     * @param fileUrl
     */
    public void downloadFile(final Context context,
            final PhoneSettingCallback operResult, final String fileUrl) {
        PhoneSettingThreadPool.execute(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                shutDown();
                if (mFileOperation == null) {
                    mFileOperation = new FileOperation();
                }
                try {
                    mFileOperation.downloadFile(context, operResult, fileUrl);
                } catch (Exception e) {
                    Log.e("PhoneSettingController", "downloadFile error", e);
                    if (operResult != null) {
                        operResult.onResult(3, 0);
                    }
                }
            }
        });
    }

    /**
     * upload file to server
     * 
     * @param context
     * @param operResult
     */
    public void uploadFile(final Context context,
            final PhoneSettingCallback operResult) {
        PhoneSettingThreadPool.execute(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                shutDown();
                if (mFileOperation == null) {
                    mFileOperation = new FileOperation();
                }
                // Exceptions from uploadFile are not caught here; they end this task on the
                // worker.
                mFileOperation.uploadFile(context, operResult);
            }
        });
    }

    /**
     * delete the phone setting directory
     * 
     * @param isSync
     *            , context
     */
    public void deleteFile(final Context context, boolean isSync) {
        // When isSync is true, deletion runs on the caller's thread with a local FileOperation and
        // leaves mFileOperation untouched. When false, deletion is queued and first stops the
        // current operation.
        if (isSync) {
            FileOperation fileOperation = new FileOperation();
            File file = new File(fileOperation.getPhoneSettingDirctory(context));
            fileOperation.deleteFile(file);
        } else {
            PhoneSettingThreadPool.execute(new Runnable() {
                public void run() {
                    android.os.Process
                            .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    shutDown();
                    if (mFileOperation == null) {
                        mFileOperation = new FileOperation();
                    }
                    File file = new File(mFileOperation
                            .getPhoneSettingDirctory(context));
                    mFileOperation.deleteFile(file);
                }
            });
        }
    }

    /**
     * shut down the current file operation
     */
    public void shutDown() {
        // Does nothing when no operation is held. Otherwise it stops the operation and nulls the
        // field, so later tasks start with a new one.
        if (mFileOperation != null) {
            mFileOperation.shutdown();
            mFileOperation = null;
        }
    }

    /**
     * @param context
     *            for getting all device that can recover file
     */
    public List<SetItem> getRecoverDeviceListSync(Context context) {
        // Runs on the caller's thread, not on the pool.
        PhoneSettingServer pss = new PhoneSettingServer();
        List<SetItem> retList = pss.getRecoverDeviceList(context);
        DeviceInfo deviceInfo = new DeviceInfoImpl(context);
        String myDeviceId = deviceInfo.getDeviceId();
        // Example: if the current device id is A, entries with deviceID A get true, and entries
        // with another or null id get false. A null list is returned as null.
        if (retList != null) {
        	for (SetItem si : retList) {
                if (si.getDeviceID() != null && si.getDeviceID().equals(myDeviceId)) {
                	si.setIsThisPhone(true);
                } else {
                	si.setIsThisPhone(false);
                }
            }
        	return retList;
        }
        return retList;
    }

    /**
     * shut down the thread pool
     */
    public void clearThreadPool() {
        // Shuts down the pool shared by every controller task; later execute calls create a new
        // executor once the shutdown thread clears it.
        PhoneSettingThreadPool.shutdown();
    }
}
