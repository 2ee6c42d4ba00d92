/*
 * Declares callbacks through which an implementer receives data counts, sync, backup and recycle
 * progress and results, location results and find-phone replies as plain arguments.
 */
package com.zalrelor.android.sync.biz;

import android.graphics.Bitmap;

import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.sync.casi.TraceLocationInfoBeans;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;

import java.util.List;
import java.util.Map;

/**
 * Apart from getUiScreen, which returns a bare Object, every member is a void notification;
 * onLoadDataNum instead hands the implementer a SyncCallback to report through.
 */
public interface SyncScreenCallback {

    /** The screen object that receives the callbacks. */
    Object getUiScreen();
    
    void onSyncDataNumLocal(SyncDataNum syncDataNum);
    
    void onSyncDataNumServer(SyncDataNum syncDataNum);
    
    void onInitSingleSource(SyncSourceSnapshot syncSourceSnapshot);
    
    void onShowToast(Object obj);
    
    void onLoadDataNum(SyncCallback syncCallback, String uid);
    

    void onRefreshAutoSyncSwitch(String source, boolean isAutoSyncOn);
    
    void onMoreScreen();

    void onHomeSyncScreenFinish();
    
    void onBeginSync(String groupName);
    
    /**
     * The end callbacks for sync and backup carry an int status plus a long resultData, while
     * onEndRecycle carries only the status.
     */
    void onEndSync(String source, int status, long resultData);
    
    void onSyncProgress(String source, String syncStatus, long current, long total);
    
    void onBeginBackup(String groupName);
    
    void onBackupProgress(String source, String syncStatus, long current, long total);
    
    void onEndBackup(String source, int status, long resultData);
    
    void onLogout();
    
    void onRedDotHomeScreen(boolean recommended, boolean debind);
    
    void onAdvResult(Bitmap bitmap, String url);
    
    void onRccSwitchResult(int result);
    
    void onSyncAttachment(int business, String source, int result, long progress);

    /**
     * json is a raw Map, and the find-phone record and photo lists below hold raw Maps, so their
     * entries arrive untyped and the implementer must cast them.
     */
    void onLocationResult(int result, Map json);
    
    void onAlarm();

    void onBeginRecycle(String source);

    void onEndRecycle(String source, int status);

    void onEndCloudContact();
    
    /**
     * Client and server change notices share one signature: a business code, a source, a change
     * type string and a count.
     */
    void onClientDataChanged(int business, String source, String changeType, int number);
    
    void onServerDataChanged(int business, String source, String changeType, int number);
    
    void onFindPhoneReqResult(String sessionId, int result);
    
    void onFindPhoneNewResult(String sessionId, int result);
    
    void onFindPhoneOperationRecordResult(List<Map> record);
    
    void onFindPhoneReqShownedResult(String sessionId, int result);
    
    void onFindPhoneTraceLocationResult(List<TraceLocationInfoBeans> locationInfo);
    
    void onFindPhonePhotoHistoryResult(List<Map> photoHistory);
    
    void onFindPhoneTraceEnableResult(String sessionId, int result);
}
