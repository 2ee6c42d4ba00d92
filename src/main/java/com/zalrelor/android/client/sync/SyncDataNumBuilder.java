/*
 * Builds a SyncDataNum that holds local and server item counts for one sync source. Each public
 * entry point first sets both result codes to -1. If the source, its config or its Android context
 * is missing, it calls the callback and returns early. Otherwise it reads the slow-sync status,
 * which decides whether the per-operation del/upd/add counts are filled. Local counts come from
 * cached preferences and DataChangeWraper. Server counts come from an HTTP post whose JSON reply
 * is parsed and, when a preferences store is passed, cached under the KEY_ constants for the next
 * local read. Every method synchronizes on the builder, which also lazily holds the shared
 * preferences instance.
 */
package com.zalrelor.android.client.sync;

import com.android.account.login.storage.UserInfoStorage;
import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.common.log.Log;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.common.utils.NetworkInfoUtil;
import com.zalrelor.android.dao.UserConfigurePreferences;
import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.bean.SyncParams;
import com.zalrelor.android.sync.protocol.MessageBuilder;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.sync.TrackableSyncSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One builder serves one caller, and mCaller is prefixed to every log line the builder writes.
 */
public class SyncDataNumBuilder {

    private static final String TAG = "SyncDataNumBuilder";

    /**
     * Created from the source's context under the "userconfig" name the first time a local pass
     * needs it, then reused by later calls on the same builder.
     */
    private UserConfigurePreferences ucp = null;
    
    private String mCaller = null;
    
    /**
     * Keys under which parseSyncData caches the server total and the del/upd/add counts;
     * localDataNumBuilder reads the same keys back with 0 as the default.
     */
    public static final String KEY_SERVER_DATA_NUM = "serverDataNum";

    public static final String KEY_SERVER_DATA_NUM_DEL = "SyncServerDataNumDel";

    public static final String KEY_SERVER_DATA_NUM_UPD = "SyncServerDataNumUpd";

    public static final String KEY_SERVER_DATA_NUM_ADD = "SyncServerDataNumAdd";

    public static final String CONTACTS_SYNC_ALLOW_FLAG = "CONTACTS_SYNC_ALLOW_FLAG";
    
    public SyncDataNumBuilder(String caller){
        this.mCaller = caller;
    }
    
    /**
     * Callbacks run on the calling thread while the builder's lock is held, and they receive the
     * same object the entry point then returns.
     */
    public interface SyncDataNumCallback{        
        void onSyncDataNumLocal(SyncDataNum num);
        
        void onSyncDataNumServer(SyncDataNum num);
    }
    
    /**
     * Fills only the local side and makes no network call. onSyncDataNumLocal fires both on
     * invalid input, where the codes stay -1, and after localDataNumBuilder, which sets them to 0.
     */
    public synchronized SyncDataNum initLocalSyncDataNum(AppSyncSource appSource, SyncDataNumCallback syncCB){
        final SyncDataNum num = new SyncDataNum();
        // -1 is what a caller sees when validation fails.
        num.clientResult = -1;
        num.serverResult = -1;
        if (appSource == null || appSource.getSyncSource() == null || appSource.getSyncSource().getConfig() == null 
                || appSource.getSyncSource().getConfig().getContext() == null) {
            if (syncCB != null) {
                syncCB.onSyncDataNumLocal(num);
            }
            Log.error(TAG, mCaller + "initLocalSyncDataNum error, param is invalide!");
            return num;
        }
        
        // 128 marks a completed slow sync
        num.isSlowSyncSuccess = appSource.getConfig().getSlowSyncStatus() == 128L;
        // Lazy creation happens only after validation, so a context is guaranteed to exist here.
        if (ucp == null) {
            ucp = new UserConfigurePreferences(appSource.getSyncSource().getConfig().getContext(), "userconfig");
        }

        localDataNumBuilder(num, appSource, syncCB, ucp);
        
        return num;
    }
    
    /**
     * Queries only the server and passes no preferences store, so parseSyncData caches nothing.
     * When the user is not logged in or the network is down, both codes stay -1 and
     * onSyncDataNumServer still fires.
     */
    public synchronized SyncDataNum initCloudContactServerSyncDataNum(AppSyncSource appSource, SyncDataNumCallback syncCB){
        final SyncDataNum num = new SyncDataNum();
        num.clientResult = -1;
        num.serverResult = -1;
        if (appSource == null || appSource.getSyncSource() == null || appSource.getSyncSource().getConfig() == null 
                || appSource.getSyncSource().getConfig().getContext() == null) {
            if (syncCB != null) {
                syncCB.onSyncDataNumServer(num);
            }
            Log.error(TAG, mCaller + "initCloudContactServerSyncDataNum error, param is invalide!");
            return num;
        }
        
        num.isSlowSyncSuccess = appSource.getConfig().getSlowSyncStatus() == 128L;
        // The numeric id becomes a string and is mapped to a source name. For "cloudcontact" the
        // slow-sync gate is forced open, so del/upd/add are read from the reply whatever the
        // stored status.
        String sourceName = ConfigureUtil.getInstance().getSourceNameById(appSource.getId() + "");
        if (sourceName.equals("cloudcontact")) {
            num.isSlowSyncSuccess = true;
        } 
        
        serverDataNumBuilder(num, appSource, syncCB ,null);
        
        return num;
    }
    
    /**
     * Delegates with serverNeedPost set to true.
     */
    public synchronized SyncDataNum create(AppSyncSource appSource, SyncDataNumCallback syncCB) {
        return create(appSource, syncCB, true);
        
    }
    
    /**
     * Runs the local pass without a callback and then the server pass. With valid input the caller
     * therefore hears only onSyncDataNumServer, carrying both local and server counts. Because the
     * local pass already set both codes to 0, a skipped server pass (not logged in or offline)
     * still reports 0, while a failed post sets serverResult to -1.
     */
    public synchronized SyncDataNum create(AppSyncSource appSource, SyncDataNumCallback syncCB, boolean serverNeedPost){
        final SyncDataNum num = new SyncDataNum();
        num.clientResult = -1;
        num.serverResult = -1;
        if (appSource == null || appSource.getSyncSource() == null || appSource.getSyncSource().getConfig() == null 
                || appSource.getSyncSource().getConfig().getContext() == null) {
            if (syncCB != null) {
                syncCB.onSyncDataNumLocal(num);
            }
            return num;
        }
        
        num.isSlowSyncSuccess = appSource.getConfig().getSlowSyncStatus() == 128L;
        if (ucp == null) {
            ucp = new UserConfigurePreferences(appSource.getSyncSource().getConfig().getContext(), "userconfig");
        }

        localDataNumBuilder(num, appSource, null, ucp);
        
        serverDataNumBuilder(num, appSource, syncCB ,ucp);
        
        return num;
    }
    
    private synchronized void localDataNumBuilder(
            SyncDataNum num,
            AppSyncSource appSource,
            SyncDataNumCallback syncCB,
            final UserConfigurePreferences ucp) {

        // The server total is the value cached by the last successful parse with a store, or 0 if
        // there is none.
        num.serverDataNum = ucp.getInt(KEY_SERVER_DATA_NUM, 0);

        // Only a source named "contacts" is counted, by casting it to TrackableSyncSource; every
        // other source reports 0 items.
        if ("contacts".equals(appSource.getSyncSource().getName())) {
            num.clientDataNum = ((TrackableSyncSource) appSource.getSyncSource()).getAllItemsCount();
        } else {
            num.clientDataNum = 0;
        }

        // Per-operation counts are used only after a completed slow sync; otherwise all six are
        // zeroed.
        if (num.isSlowSyncSuccess) {
            num.serverDelNum = ucp.getInt(KEY_SERVER_DATA_NUM_DEL, 0);
            num.serverUpdateNum = ucp.getInt(KEY_SERVER_DATA_NUM_UPD, 0);
            num.serverAddNum = ucp.getInt(KEY_SERVER_DATA_NUM_ADD, 0);
            
            DataChangeWraper dcw = new DataChangeWraper();
            // Client change counts are read only when DataChangeWraper reports a change; if not,
            // the client del/upd/add fields keep the values the new SyncDataNum started with.
            if (dcw.isChanged(appSource, true)) {
                num.clientDelNum = dcw.getDelCount(appSource);
                num.clientUpdateNum = dcw.getUpdatedCount(appSource);
                num.clientAddNum = dcw.getNewCount(appSource);
            }
        } else {
            num.serverDelNum = 0;
            num.serverUpdateNum = 0;
            num.serverAddNum = 0;
            num.clientDelNum = 0;
            num.clientUpdateNum = 0;
            num.clientAddNum = 0;
        }

        // Both codes become 0 even when no per-operation counts were read.
        num.serverResult = 0;
        num.clientResult = 0;
        if (syncCB != null) {
            syncCB.onSyncDataNumLocal(num);
        }
        
        Log.info(TAG, mCaller + " clientDataNum: " + num.clientDataNum + " clientDelNum: " + num.clientDelNum + " clientUpdateNum: " 
                + num.clientUpdateNum + " clientAddNum: " + num.clientAddNum + " isSlowSyncSuccess: " + num.isSlowSyncSuccess);
    }
    
    private synchronized  void serverDataNumBuilder(
            SyncDataNum num,
            AppSyncSource appSource,
            SyncDataNumCallback syncCB,
            final UserConfigurePreferences ucp) {

        HttpTransport httpTransport = new HttpTransport(appSource.getSyncSource().getConfig().getContext(), SyncDataNumBuilder.class);
        MessageBuilder messageBuilder = new MessageBuilder();
        SyncParams param = messageBuilder.createParams(appSource.getSyncSource());

        // The fixed "100001" value is put into param.bizId before buildUrl, so it is part of the
        // params the URL is built from.
        String baseIMSI = "100001";
        param.bizId = baseIMSI;
        
        // the "cgroup" source is counted through the contacts endpoint
        String sourceName = appSource.getSyncSource().getName();
        String pathName = sourceName.equals("cgroup") ? "contacts" : sourceName;
        String server = "http://" + CDataDefine.getInstance().getSyncDataNumAdress(appSource.getSyncSource().getConfig().getContext()) 
                              + "/" + pathName;
        
        String buildurl = messageBuilder.buildUrl(server, param);

        String post = "";
        // Login and then network are checked before any post; either failure calls
        // onSyncDataNumServer with num unchanged and returns.
        try {
            if (!UserInfoStorage.getInstance().isLogin(appSource.getSyncSource().getConfig().getContext())) {
                Log.error(TAG, mCaller + "not login, serverDataNumBuilder return!");
                if (syncCB != null) {
                    syncCB.onSyncDataNumServer(num);
                }
                return;
            }
            
            if (!NetworkInfoUtil.isAvalible(appSource.getSyncSource().getConfig().getContext())) {
                Log.error(TAG, mCaller + " network is not avalible");
                if (syncCB != null) {
                    syncCB.onSyncDataNumServer(num);
                }
                return;
            }
            
             // The host value looked up in CDataDefine's "sync" table at the current sync host
             // index is passed to post together with the built URL.
             String coud_add = CDataDefine.getInstance().getHostValueFromKey(
                                        "sync", 
                                        CDataDefine.getInstance().getSynchostTypeIndex(), 
                                        "sync.service.example");
            
            post = httpTransport.post("serverSyncDataNum", 
                    buildurl,
                    coud_add,
                    "sync");
            
            // A non-200 status or a malformed reply throws here and lands in the catch, so the
            // codes below are set to 0 only after a successful parse.
            parseSyncData(post, num, ucp);
            
            num.serverResult = 0;
            num.clientResult = 0;
            if (syncCB != null) {
                syncCB.onSyncDataNumServer(num);
            }
        } catch (Exception e) {
            // Only serverResult is reset. clientResult keeps its value: 0 after create's local
            // pass, or -1 when called from initCloudContactServerSyncDataNum.
            num.serverResult = -1;
            if (syncCB != null) {
                syncCB.onSyncDataNumServer(num);
            }
            Log.error(TAG, mCaller + " url is : " + buildurl + " post ret " + post + " message: " + e.getMessage());
        }
    }
    
    /**
     * Expects a JSON object with integer "status" and "all", plus "del", "upd" and "add" after a
     * completed slow sync. A missing or non-integer key makes org.json's getInt throw, and the
     * exception propagates to serverDataNumBuilder.
     */
    private synchronized void parseSyncData( final String result, final SyncDataNum num,  final UserConfigurePreferences ucp) throws Exception {
        
        Log.info(TAG, mCaller + " parseSyncData server return info is : " + result + " isSlowSyncSuccess: " + num.isSlowSyncSuccess);
        
        JSONObject resultObject = new JSONObject(result);
        // For example, a reply whose status is 500 is logged and rethrown, leaving num's server
        // counts untouched.
        if (resultObject.getInt("status") != 200) {
            Log.error(TAG, mCaller + " parseSyncData info is : " + result + " status is : " + resultObject.getInt("status"));
            throw new Exception("parseSyncData info is : " + result + " status is : " + resultObject.getInt("status"));
        }
        
        num.serverDataNum = resultObject.getInt("all");
        Map keyAndValue = new HashMap();
        if (ucp != null) {
            keyAndValue.put(KEY_SERVER_DATA_NUM, num.serverDataNum);
        }
        if (num.isSlowSyncSuccess) {
            num.serverDelNum = resultObject.getInt("del");
            num.serverUpdateNum = resultObject.getInt("upd");
            num.serverAddNum = resultObject.getInt("add");
            if (ucp != null) {
                keyAndValue.put(KEY_SERVER_DATA_NUM_DEL, num.serverDelNum);
                keyAndValue.put(KEY_SERVER_DATA_NUM_UPD, num.serverUpdateNum);
                keyAndValue.put(KEY_SERVER_DATA_NUM_ADD, num.serverAddNum);
            }
        }
        // The map is empty exactly when ucp is null, so this check keeps a null store from being
        // used. For example, a reply with status 200 and all 5, received before a slow sync,
        // stores only the total 5.
        if (keyAndValue.size() > 0) {
            ucp.putAll(keyAndValue);
        }
    }
}
