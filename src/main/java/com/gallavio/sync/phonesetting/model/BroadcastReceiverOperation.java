/*
 * Runs an ordered chain of per-application setting jobs by broadcasting one application's action
 * at a time and moving on when a progress broadcast reports that application has ended. The
 * constructor builds the ordered AppTag list and registerBroadcast installs the receiver for
 * progress replies. sendBroadcastAboutPhoneSetting dispatches the first tag, and each reply or
 * SendTimer callback calls sendBroadcastAboutPhoneSettingNext for the following tag. Progress and
 * results reach listeners as PhoneSettingEvent posts on the default EventBus. The receiver, the
 * timer callback and callers share mRunningAppTag, mResult, mPath and each tag's resultType, so
 * registerBroadcast should run before a chain starts or its replies go unseen.
 */
package com.gallavio.sync.phonesetting.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.ApkInfoUtil;
import com.gallavio.sync.phonesetting.bean.PhoneSettingEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * About PhoneSetting
 *
 */
public class BroadcastReceiverOperation {

    /**
     * Passed to SendTimer when it is first created; the same timer is restarted for each
     * dispatched application.
     */
    private static final int SEND_TIMER_OUT = 20000;

    private Context mContext;

    private BroadcastReceiver mPhoneSetingReceiver;

    /**
     * Reset to 0 when a chain starts or the receiver is registered, and set to 1 once any
     * application reports success, so a chain with one success and later failures still ends with
     * 1.
     */
    int mResult;

    /**
     * Last type given to sendBroadcastAboutPhoneSetting; while it is -1 the receiver ignores
     * success and failure replies and does not advance the chain.
     */
    int mType;

    /**
     * Folder path of the current chain, reused in every later application's broadcast.
     */
    String mPath;

    int mOperationType;

    SendTimer mSendTimer;

    /**
     * Name of the application currently dispatched; it keys the timer and tells the timer callback
     * which application to skip.
     */
    String mRunningAppTag;

    /**
     * List order decides dispatch order, and a reply from the last entry produces the overall
     * result event.
     */
    List<AppTag> mAppTags;

    /**
     * mAppTags is always null at this point, so the list and its installed-package checks are made
     * once per instance, at construction.
     */
    public BroadcastReceiverOperation(Context context) {
        mContext = context;
        if (null == mAppTags) {
            mAppTags = createAppTag();
        }
    }

    /**
     * resultType starts at 3, becomes 2 while the application is dispatched, then takes the result
     * it reported, such as 1, 0 or -1.
     */
    class AppTag {
        String action;

        String appTag;

        int resultType;
    }

    public void registerBroadcast() {
        mResult = 0;
        // A second call only resets mResult; the null check keeps a single receiver instance.
        if (null == mPhoneSetingReceiver) {
            mPhoneSetingReceiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (null == intent) {
                        return;
                    }
                    // The extras return, percent and application carry the result code, a
                    // percentage and the name matching an AppTag's appTag.
                    if (intent.getAction().equals("com.android.coolwind.action.BACKUPPROGRESS")) {
                        int result = intent.getIntExtra("return", 0);
                        int percent = intent.getIntExtra("percent", 0);
                        String dataType = intent.getStringExtra("application");
                        Log.info(this,
                                "result: 2: ongoing\uff0c1: success\uff0c0: failed ---> "
                                + result + " dataType ---> " + dataType
                                + " mOperationType " + mOperationType);
                        // Success: the running application's timer is stopped, mResult records the
                        // success, and the next application is dispatched before progress is
                        // posted.
                        if (result == 1 && mType != -1) {
                            if (null != mSendTimer) {
                                mSendTimer.stopTimer(mRunningAppTag);
                            }
                            mResult = 1;
                            changeAppTagResult(dataType, result);
                            sendBroadcastAboutPhoneSettingNext(mPath,
                                    mOperationType, dataType);
                            PhoneSettingEvent progressEvent = new PhoneSettingEvent();
                            progressEvent.dataType = dataType;
                            progressEvent.progress = percent;
                            progressEvent.result = result;
                            progressEvent.type = PhoneSettingEvent.ONPROGRESS;
                            progressEvent.operationType = mOperationType;
                            EventBus.getDefault().post(progressEvent);
                        } else if (result == 0 && mType != -1) {
                            if (null != mSendTimer) {
                                mSendTimer.stopTimer(mRunningAppTag);
                            }
                            changeAppTagResult(dataType, result);
                            sendBroadcastAboutPhoneSettingNext(mPath,
                                    mOperationType, dataType);
                            PhoneSettingEvent progressEvent = new PhoneSettingEvent();
                            progressEvent.dataType = dataType;
                            progressEvent.progress = percent;
                            progressEvent.result = result;
                            progressEvent.type = PhoneSettingEvent.ONPROGRESS;
                            progressEvent.operationType = mOperationType;
                            EventBus.getDefault().post(progressEvent);
                        } else if (result == -1) {
                            if (null != mSendTimer) {
                                mSendTimer.stopTimer(mRunningAppTag);
                            }
                            changeAppTagResult(dataType, result);
                        }
                        // the last application has finished: report the overall result
                        if (dataType != null && mAppTags != null
                                && mAppTags.size() - 1 >= 0
                                && dataType.equals(mAppTags.get(
                                        mAppTags.size() - 1).appTag)
                                && result != 2) {
                            // Example: with replies callsetting 1, systemsetting 0, quickdial 0
                            // and launch 0, the event posted on launch's reply carries result 1.
                            PhoneSettingEvent resultEvent = new PhoneSettingEvent();
                            resultEvent.result = mResult;
                            resultEvent.type = PhoneSettingEvent.ONRESULT;
                            resultEvent.operationType = mOperationType;
                            EventBus.getDefault().post(resultEvent);
                        }
                    }
                }
            };
            // If registration throws, the error is printed and mPhoneSetingReceiver stays set, so
            // a later registerBroadcast call does not try again.
            try {
                if (null != mContext) {
                    mContext.registerReceiver(mPhoneSetingReceiver,
                            new IntentFilter(
                                    "com.android.coolwind.action.BACKUPPROGRESS"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered; it is
     * printed, and the timer is still torn down afterwards.
     */
    public void unRegisterBroadcast() {
        try {
            if (null != mContext && null != mPhoneSetingReceiver) {
                mContext.unregisterReceiver(mPhoneSetingReceiver);
                mPhoneSetingReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Clearing the field makes the next sendBroadcastAboutPhoneSetting call build a new
        // SendTimer and callback.
        if (mSendTimer != null) {
            mSendTimer.uninitData();
            mSendTimer = null;
        }
    }

    /**
     * 
     * @param path
     * @param type  0 or 1 starts the chain of applications; -1 notifies the applications still running
     */
    public void sendBroadcastAboutPhoneSetting(final String path,
            final int type){
        // Each call resets the overall result; the timer and its callback are created once and
        // reused by later chains.
        mResult = 0;
        mType = type;
        if (null == mSendTimer) {
            mSendTimer = new SendTimer(
                    new SendTimer.TimerCallback() {
                        @Override
                        public void onTimerCallback(int what) {
                            // On what 0 the running application is given up on. If it is the last
                            // tag, progress 50 and then the overall result are posted using one
                            // event object. Otherwise progress 99 is posted, the tag's resultType
                            // is set to mResult and the next application is dispatched.
                            if (what == 0) {
                                if (mRunningAppTag != null
                                        && mAppTags != null
                                        && mAppTags.size() - 1 >= 0
                                        && mRunningAppTag.equals(mAppTags.get(
                                                mAppTags.size() - 1).appTag)) {
                                    PhoneSettingEvent progressEvent = new PhoneSettingEvent();
                                    progressEvent.dataType = mRunningAppTag;
                                    progressEvent.progress = 50;
                                    progressEvent.result = 0;
                                    progressEvent.type = PhoneSettingEvent.ONPROGRESS;
                                    progressEvent.operationType = mOperationType;
                                    EventBus.getDefault().post(progressEvent);
                                    progressEvent.result = mResult;
                                    progressEvent.type = PhoneSettingEvent.ONRESULT;
                                    progressEvent.operationType = mOperationType;
                                    EventBus.getDefault().post(progressEvent);
                                } else {
                                    PhoneSettingEvent progressEvent = new PhoneSettingEvent();
                                    progressEvent.dataType = mRunningAppTag;
                                    progressEvent.progress = 99;
                                    progressEvent.result = 0;
                                    progressEvent.type = PhoneSettingEvent.ONPROGRESS;
                                    progressEvent.operationType = mOperationType;
                                    EventBus.getDefault().post(progressEvent);
                                    changeAppTagResult(mRunningAppTag, mResult);
                                    sendBroadcastAboutPhoneSettingNext(mPath,
                                            mOperationType, mRunningAppTag);
                                }
                            }
                        }
                    }, SEND_TIMER_OUT);
        }
        // Only 0 and 1 change mOperationType; -1 and any other value keep the previous one, so a
        // -1 result event carries the type of the chain it stops.
        if (type == 0) {
            mOperationType = 0;
        } else if (type == 1) {
            mOperationType = 1;
        }
        if (type == -1) {
            if (null != mSendTimer) {
                mSendTimer.stopTimer(mRunningAppTag);
            }
            if (null == mAppTags) {
                return;
            }
            // Each tag still marked 2 gets its own action again with opr_type -1; a result of -1
            // is then posted at once without waiting for replies.
            for (AppTag tag : mAppTags) {
                if (tag.resultType == 2){
                    Intent intent = new Intent(tag.action);
                    intent.putExtra("application", tag.appTag);
                    intent.putExtra("opr_type", type);
                    intent.putExtra("folder_path", path);
                    intent.putExtra("notify_action",
                                    "com.android.coolwind.action.BACKUPPROGRESS");
                    intent.putExtra("identity", System.currentTimeMillis());
                    mContext.sendBroadcast(intent);
                }
            }
            PhoneSettingEvent resultEvent = new PhoneSettingEvent();
            resultEvent.result = -1;
            resultEvent.type = PhoneSettingEvent.ONRESULT;
            resultEvent.operationType = mOperationType;
            EventBus.getDefault().post(resultEvent);
            return;
        }
        if (mAppTags == null || mAppTags == null || mAppTags.size() <= 0) {
            return;
        }
        mPath = path;
        // The first tag is marked running and its timer is started after the broadcast, keyed by
        // the same name the receiver later uses to stop it.
        mRunningAppTag = mAppTags.get(0).appTag;
        mAppTags.get(0).resultType = 2;
        Intent intent = new Intent(mAppTags.get(0).action);
        intent.putExtra("application", mAppTags.get(0).appTag);
        intent.putExtra("opr_type", type);
        intent.putExtra("folder_path", path);
        intent.putExtra("notify_action",
                        "com.android.coolwind.action.BACKUPPROGRESS");
        // identity carries the current time in milliseconds.
        intent.putExtra("identity", System.currentTimeMillis());
        mContext.sendBroadcast(intent);
        if (null != mSendTimer) {
            mSendTimer.startTimer(mRunningAppTag);
        }
    }

    /**
     * Called with the name of the application that just ended. It dispatches the following tag
     * with the same path and opr_type, and does nothing when the name is empty or belongs to the
     * last tag.
     */
    final void sendBroadcastAboutPhoneSettingNext(final String path,
            final int type, final String nextAppTag) {
        if (type == 0) {
            mOperationType = 0;
        } else if (type == 1) {
            mOperationType = 1;
        }
        AppTag nextAppTags = getNextApplicationTag(nextAppTag);
        if (mAppTags == null || nextAppTags == null) {
            return;
        }
        // The sentinel means the chain is over; the overall result is posted by the receiver or
        // the timer callback, not here.
        if (nextAppTags.action.equals("final")) {
            return;
        }
        mRunningAppTag = nextAppTags.appTag;
        nextAppTags.resultType = 2;
        Intent intent = new Intent(nextAppTags.action);
        intent.putExtra("application", nextAppTags.appTag);
        intent.putExtra("opr_type", type);
        intent.putExtra("folder_path", path);
        intent.putExtra("notify_action",
                        "com.android.coolwind.action.BACKUPPROGRESS");
        intent.putExtra("identity", System.currentTimeMillis());
        mContext.sendBroadcast(intent);
        if (null != mSendTimer) {
            mSendTimer.startTimer(mRunningAppTag);
        }
    }

    /**
     * Sets resultType on every tag whose name matches, and an unknown name changes nothing; appTag
     * must not be null because equals is called on it.
     */
    final void changeAppTagResult(String appTag, int resultType) {
        if (null == mAppTags) {
            return;
        }
        for (AppTag tag : mAppTags) {
            if (appTag.equals(tag.appTag)) {
                tag.resultType = resultType;
            }
        }
    }

    /**
     * The order is fixed: callsetting first, then stock, ime, kavass and browser only when their
     * packages are installed, then systemsetting, quickdial and launch. The list therefore holds
     * at least four tags and always ends with launch.
     */
    private List<AppTag> createAppTag() {
        List<AppTag> appTags = new ArrayList<AppTag>();
        AppTag appTag = new AppTag();
        appTag.appTag = "callsetting";
        appTag.action = "com.zenlalio.android.backup.action.BACKUPCALLSETTING";
        appTag.resultType = 3;
        appTags.add(appTag);
        // The property defaults to -1 when unset, which counts as not stockOEM; only the value 2
        // excludes the stock tag.
        boolean stockOEM =  "2".equals(SystemProperties.get("persist.yulong.defaultmode", "-1"));
        if (ApkInfoUtil.isInstalledAppPackage(mContext,
                "com.zenlalio.android.appstock") && !stockOEM) {
            appTag = new AppTag();
            appTag.appTag = "stock";
            appTag.action = "com.zenlalio.android.backup.action.STOCK";
            appTag.resultType = 3;
            appTags.add(appTag);
        }
        if (ApkInfoUtil.isInstalledAppPackage(mContext,
                "com.zenlalio.android.coolpadime")) {
            appTag = new AppTag();
            appTag.appTag = "ime";
            appTag.action = "com.zenlalio.android.backup.action.BACKUPIME";
            appTag.resultType = 3;
            appTags.add(appTag);
        }
        if (ApkInfoUtil.isInstalledAppPackage(mContext,
                "com.zenlalio.android.blacklist")) {
            appTag = new AppTag();
            appTag.appTag = "kavass";
            appTag.action = "com.zenlalio.android.backup.action.BACKUPKAVASS";
            appTag.resultType = 3;
            appTags.add(appTag);
        }
        if (ApkInfoUtil.isInstalledAppPackage(mContext,
                "com.android.browser")) {
            appTag = new AppTag();
            appTag.appTag = "browser";
            appTag.action = "com.zenlalio.android.backup.action.BACKUPBROWSER";
            appTag.resultType = 3;
            appTags.add(appTag);
        }
        appTag = new AppTag();
        appTag.appTag = "systemsetting";
        appTag.action = "com.zenlalio.android.backup.action.BACKUPSETTINGS";
        appTag.resultType = 3;
        appTags.add(appTag);
        appTag = new AppTag();
        appTag.appTag = "quickdial";
        appTag.action = "com.zenlalio.android.backup.action.BACKUPQUICKDIAL";
        appTag.resultType = 3;
        appTags.add(appTag);
        appTag = new AppTag();
        appTag.appTag = "launch";
        appTag.action = "com.zenlalio.android.backup.action.BACKUPLAUNCH";
        appTag.resultType = 3;
        appTags.add(appTag);
        return appTags;
    }

    /**
     * Finds curParameter by linear search and returns the tag after it. For example, in
     * callsetting, systemsetting, quickdial, launch, the name quickdial at index 2 gives launch.
     * The name launch, or an unknown name that leaves the index at 4, makes the next index 4 or
     * more, and a new sentinel tag named final is returned.
     */
    private AppTag getNextApplicationTag(String curParameter){
        if(null == mAppTags || TextUtils.isEmpty(curParameter)){
            return null;
        }
        int curIndex = 0 ;
        for(AppTag tag : mAppTags){
            if(tag.appTag.equals(curParameter)){
                break;
            }
            curIndex++;
        }
        int nextIndex = curIndex +1;
        if(nextIndex<mAppTags.size()){
            return mAppTags.get(nextIndex);
        }else if(nextIndex>=mAppTags.size()){
            AppTag tag = new AppTag();
            tag.appTag = "final";
            tag.action = "final";
            tag.resultType = -1;
            return tag;
        }
        return null;
    }
}
