/*
 * Computes how much contact sync data exists on the device and on the sync server, and reports the
 * counts through a ProxySyncScreenCallback. Each public entry point checks the AppSyncSource and
 * creates a SyncDataNum with both results at -1. It then hands that object to localDataNumBuilder,
 * which reads device counts plus server counts cached in preferences, and/or to
 * serverDataNumBuilder, which posts to the server and lets parseSyncData read and possibly store
 * the fresh counts. The "userconfig" preferences object is created lazily and shared across calls,
 * and every building method synchronizes on this builder instance. When CDataDefine.getAuthType()
 * returns 1, the work waits for the proxy's onAllowSync and runs on the app's scheduled thread
 * pool, so the returned SyncDataNum is filled in later.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;
import android.text.TextUtils;

import com.zalrelor.android.pil.NetworkInfo;
import com.zalrelor.android.pil.impl.NetworkInfoImpl;
import com.zalrelor.android.sync.bean.Header;
import com.zalrelor.android.network.http.HttpTransport;
import com.zalrelor.android.sync.protocal.SlowSyncFormatter;
import com.zalrelor.android.sync.provider.preferences.UserConfigurePreferences;
import com.zalrelor.android.sync.provider.preferences.UserInfoPreferences;
import com.zalrelor.android.common.utils.CDataDefine;
import com.zalrelor.android.sync.util.ConfigureUtil;
import com.zalrelor.android.sync.view.interfaces.SyncCallback;
import com.gallavio.android.App;
import com.gallavio.sync.source.pim.contact.ContactSyncSource;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class SyncDataNumBuilder {
    private static final String TAG = "SyncDataNumBuilder";
    
    /**
     * Preference key under which parseSyncData stores the server's "all" count and from which
     * localDataNumBuilder reads it back as serverDataNum.
     */
    public static final String KEY_SERVER_DATA_NUM = "serverDataNum";
    
    /**
     * Preference keys for the server's delete, update and add counts; they are written only when
     * the slow sync flag is set, and localDataNumBuilder reads them back under the same condition.
     */
    public static final String KEY_SERVER_DATA_NUM_DEL = "SyncServerDataNumDel";
    public static final String KEY_SERVER_DATA_NUM_UPD = "SyncServerDataNumUpd";
    public static final String KEY_SERVER_DATA_NUM_ADD = "SyncServerDataNumAdd";
    
    /**
     * Prefix put in front of log messages so the calling screen can be told apart.
     */
    private String mCaller;
    
    /**
     * Flag passed to the proxy's onLoadDataNum when asking the user's permission before counts are
     * loaded.
     */
    public static final String CONTACTS_SYNC_ALLOW_FLAG = "CONTACTS_SYNC_ALLOW_FLAG";
    
    /**
     * Cached server id; isLogin fills it from the "userinfo" preferences and keeps it once it is
     * non-empty.
     */
    private String mUserId;
    
    /**
     * Built from the context of the first valid source that needs it and reused by every later
     * call on this builder.
     */
    private UserConfigurePreferences ucp = null;
    
    public SyncDataNumBuilder(String caller) {
        mCaller = caller;
    }
    
    /**
     * Builds the local sync data counts.
     */
    public synchronized SyncDataNum initLocalSyncDataNum(final AppSyncSource appSource, final ProxySyncScreenCallback proxy) {
        final SyncDataNum sdn = new SyncDataNum();
        // Results start at -1 so that a callback fired before any counting, as on invalid input,
        // reports failure.
        sdn.clientResult = -1;
        sdn.serverResult = -1;
        // Every later step dereferences the source's config context, so a null anywhere in this
        // chain ends the call here with an unfilled result.
        if(appSource == null || appSource.getSyncSource() == null || appSource.getSyncSource().getConfig() == null || 
                appSource.getSyncSource().getConfig().getContext() == null) {
            if(proxy != null) {
                proxy.onSyncDataNumLocal(sdn);
            }
            Log.error(TAG, mCaller + "initLocalSyncDataNum error, param is invalide!");
            return sdn;
        }else {            
            // This flag decides whether localDataNumBuilder reports change counts or sets them to
            // zero.
            boolean slowSyncFlag = (appSource.getConfig().getSlowSyncStatus() == SyncViewConst.SYNC_RESULT_OK);
            sdn.isSlowSyncSuccess = slowSyncFlag;
            if(ucp == null)
                ucp = new UserConfigurePreferences(appSource.getSyncSource().getConfig().getContext(), "userconfig");
            // Reads only cached server counts; this path makes no network request.
            localDataNumBuilder(sdn, appSource, proxy, ucp);
            
            return sdn;
        }
    }
    /**
     * Builds the server sync data counts without storing them.
     */
    public synchronized SyncDataNum initCloudContactServerSyncDataNumEx(final AppSyncSource appSource, final ProxySyncScreenCallback proxy) {
        final SyncDataNum sdn = new SyncDataNum();
        sdn.clientResult = -1;
        sdn.serverResult = -1;
        if(appSource == null || appSource.getSyncSource() == null || appSource.getSyncSource().getConfig() == null || 
                appSource.getSyncSource().getConfig().getContext() == null) {
            if(proxy != null) {
                proxy.onSyncDataNumServer(sdn);
            }
            Log.error(TAG, mCaller + "initLocalSyncDataNum error, param is invalide!");
            return sdn;
        }else {            
            boolean slowSyncFlag = (appSource.getConfig().getSlowSyncStatus() == SyncViewConst.SYNC_RESULT_OK);
            // The cloudcontact source is treated as slow-synced, so its server delete, update and
            // add counts are always parsed.
            if(ConfigureUtil.getInstance().getSourceNameById(appSource.getId() + "").equals("cloudcontact")) {
                sdn.isSlowSyncSuccess = true;
            }else {
                sdn.isSlowSyncSuccess = slowSyncFlag;
            }
            // Null preferences make parseSyncData read the counts without persisting them, so the
            // cached values stay as they were.
            serverDataNumBuilder(sdn, appSource, proxy, null);
            
            return sdn;
        }
    }
    /**
     * Builds the server sync data counts; with auth type 1 this waits for the
     * user's permission and then runs on the thread pool.
     */
    public synchronized SyncDataNum initCloudContactServerSyncDataNum(final AppSyncSource appSource, final ProxySyncScreenCallback proxy) {
        final SyncDataNum sdn = new SyncDataNum();
        sdn.clientResult = -1;
        sdn.serverResult = -1;
        if(appSource == null || appSource.getSyncSource() == null || appSource.getSyncSource().getConfig() == null || 
                appSource.getSyncSource().getConfig().getContext() == null) {
            if(proxy != null) {
                proxy.onSyncDataNumServer(sdn);
            }
            Log.error(TAG, mCaller + "initLocalSyncDataNum error, param is invalide!");
            return sdn;
        }else {            
            boolean slowSyncFlag = (appSource.getConfig().getSlowSyncStatus() == SyncViewConst.SYNC_RESULT_OK);
            if(ConfigureUtil.getInstance().getSourceNameById(appSource.getId() + "").equals("cloudcontact")) {
                sdn.isSlowSyncSuccess = true;
            }else {
                sdn.isSlowSyncSuccess = slowSyncFlag;
            }
            
            // For any auth type other than 1, the query runs synchronously on the calling thread
            // while holding this builder's lock.
            if(CDataDefine.getAuthType() != 1) {
                serverDataNumBuilder(sdn, appSource, proxy, null);
            } else {
                // Without a proxy there is no way to ask permission, so no server query is made
                // and the returned object keeps its -1 results.
                if(proxy != null) {
                    SyncCallback cb = new SyncCallback() {
                        
                        @Override
                        public void onContinueSync(boolean isContinue) {
                            
                        }
                        
                        @Override
                        public void onAllowSync(boolean isAllowed) {
                            // A refusal does nothing: the proxy gets no server callback and the
                            // returned object stays at -1.
                            if(isAllowed) {
                                // The runnable fills the same sdn that has already been returned,
                                // so callers must wait for onSyncDataNumServer rather than read
                                // the returned object.
                                App.getInstance().getCCScheduledThreadPoolExecutor().execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        // The preferences may not exist yet on this path; unlike
                                        // the Ex variant, counts fetched here are persisted.
                                        if(ucp == null)
                                            ucp = new UserConfigurePreferences(appSource.getSyncSource().getConfig().getContext(), "userconfig");
                                        serverDataNumBuilder(sdn, appSource, proxy, ucp);                                        
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onAllowRecove(boolean isAllowed, int errorCode) {
                            
                        }
                        
                        @Override
                        public void onAllowGuard(boolean isAllowed) {
                            
                        }
                    };
                    proxy.onLoadDataNum(cb, CONTACTS_SYNC_ALLOW_FLAG);
                }else {
                    Log.info(TAG, "initServerSyncDataNum proxy is null");
                }
            }
            
            // On the permission path this returns before any count is filled.
            return sdn;
        }
    }
    
    /**
     * Convenience overload that always notifies the proxy of local counts.
     */
    public synchronized SyncDataNum create(final AppSyncSource appSource, final ProxySyncScreenCallback proxy) {
        return create(appSource, proxy, true);
    }
    
    /**
     * Builds the local and server sync data counts; with auth type 1 this waits
     * for the user's permission and then runs on the thread pool.
     */
    public synchronized SyncDataNum create(final AppSyncSource appSource, final ProxySyncScreenCallback proxy, final boolean notifyLocal) {
        final SyncDataNum sdn = new SyncDataNum();
        sdn.clientResult = -1;
        sdn.serverResult = -1;
        if(appSource == null || appSource.getSyncSource() == null || appSource.getSyncSource().getConfig() == null || 
                appSource.getSyncSource().getConfig().getContext() == null) {
            // Invalid input fires only the local callback, with both results at -1, and nothing is
            // logged.
            if(proxy != null) {
                proxy.onSyncDataNumLocal(sdn);
            }
        }else {            
            boolean slowSyncFlag = (appSource.getConfig().getSlowSyncStatus() == SyncViewConst.SYNC_RESULT_OK);
            sdn.isSlowSyncSuccess = slowSyncFlag;
            
            if(CDataDefine.getAuthType() != 1) {
                if(ucp == null)
                    ucp = new UserConfigurePreferences(appSource.getSyncSource().getConfig().getContext(), "userconfig");
                
                // With notifyLocal false, local counts are still computed into sdn, but
                // onSyncDataNumLocal is not called; the server callback still fires.
                if(notifyLocal) {
                    localDataNumBuilder(sdn, appSource, proxy, ucp);
                }else {
                    localDataNumBuilder(sdn, appSource, null, ucp);
                }
                
                // This runs after localDataNumBuilder has set both results to 0, so if the user is
                // not logged in or the network is down, the server callback reports results of 0
                // together with the cached server counts.
                serverDataNumBuilder(sdn, appSource, proxy, ucp);
            } else {
                if(proxy != null) {
                    SyncCallback cb = new SyncCallback() {
                        
                        @Override
                        public void onContinueSync(boolean isContinue) {
                            
                        }
                        
                        @Override
                        public void onAllowSync(boolean isAllowed) {
                            if(isAllowed) {
                                App.getInstance().getCCScheduledThreadPoolExecutor().execute(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if(ucp == null)
                                            ucp = new UserConfigurePreferences(appSource.getSyncSource().getConfig().getContext(), "userconfig");
                                        // Same order as the synchronous branch, local counts first
                                        // and then the server query, both on the pool thread.
                                        if(notifyLocal) {
                                            localDataNumBuilder(sdn, appSource, proxy, ucp);
                                        }else {
                                            localDataNumBuilder(sdn, appSource, null, ucp);
                                        }
                                        serverDataNumBuilder(sdn, appSource, proxy, ucp);
                                    }
                                });
                            }
                        }
                        
                        @Override
                        public void onAllowRecove(boolean isAllowed, int errorCode) {
                            
                        }
                        
                        
                        @Override
                        public void onAllowGuard(boolean isAllowed) {
                            
                        }
                    };
                    proxy.onLoadDataNum(cb, CONTACTS_SYNC_ALLOW_FLAG);
                }else {
                    Log.info(TAG, "create proxy is null");
                }
            }
        }
        
        return sdn;
    }
    
    private synchronized void localDataNumBuilder(final SyncDataNum sdn, final AppSyncSource appSource, final ProxySyncScreenCallback proxy, final UserConfigurePreferences ucp) {
        // Comes from the value last stored by parseSyncData, and defaults to 0 before any stored
        // server query.
        sdn.serverDataNum = ucp.getInt(KEY_SERVER_DATA_NUM, 0);
        //get client count
        if(appSource.getSyncSource() instanceof ContactSyncSource) {
            sdn.clientDataNum = ((ContactSyncSource)appSource.getSyncSource()).getAllItemsCount();
        }else {
            sdn.clientDataNum = 0;
        }
        //get client change count
        if(sdn.isSlowSyncSuccess) {
            // After a successful slow sync, the server change counts are also taken from the
            // cache.
            sdn.serverDelNum = ucp.getInt(KEY_SERVER_DATA_NUM_DEL, 0);
            sdn.serverUpdateNum = ucp.getInt(KEY_SERVER_DATA_NUM_UPD, 0);
            sdn.serverAddNum = ucp.getInt(KEY_SERVER_DATA_NUM_ADD, 0);
            
            DataChangeWraper dcw = new DataChangeWraper();
            // Client change counts are set only when DataChangeWraper reports a change; otherwise
            // they keep whatever the SyncDataNum already held.
            if(dcw.isChanged(appSource, true)) {
                sdn.clientDelNum = dcw.getDelCount(appSource);
                sdn.clientUpdateNum = dcw.getUpdatedCount(appSource);
                sdn.clientAddNum = dcw.getNewCount(appSource);
            }
        }else {
            sdn.serverDelNum = 0;
            sdn.serverUpdateNum = 0;
            sdn.serverAddNum = 0;
            
            sdn.clientDelNum = 0;
            sdn.clientUpdateNum = 0;
            sdn.clientAddNum = 0;
        }
        // Both results become 0 even though no server was contacted, which marks the figures as
        // usable.
        sdn.serverResult = 0;
        sdn.clientResult = 0;
        if(proxy != null) {
            proxy.onSyncDataNumLocal(sdn);
        }
        Log.info(TAG, mCaller + " clientDataNum: " + sdn.clientDataNum + " clientDelNum: " + sdn.clientDelNum + 
                " clientUpdateNum: " + sdn.clientUpdateNum + " clientAddNum: " + sdn.clientAddNum + " isSlowSyncSuccess: " + sdn.isSlowSyncSuccess);
    }
    /**
     * create server sync data num obj
     */
    private synchronized void serverDataNumBuilder(final SyncDataNum sdn, final AppSyncSource appSource, final ProxySyncScreenCallback proxy, final UserConfigurePreferences ucp) {
        HttpTransport htp = new HttpTransport(appSource.getSyncSource().getConfig().getContext(), SyncDataNumBuilder.class);
        
        SlowSyncFormatter format = new SlowSyncFormatter();
        
        Header header = format.formatHeader(appSource.getSyncSource());
        // Fixed scene value sent with every count request.
        header.scene = "100001";
        
        String name = appSource.getSyncSource().getName();
        // A source named "cgroup" is queried under the "contacts" path.
        if(name.equals("cgroup")) {
            name = "contacts";
        }
        
        // Builds the request URL from the configured sync-count address for this context, the
        // source name and the header.
        String url = format.formatUrl("http://" 
                + CDataDefine.getInstance().getSyncDataNumAdress(appSource.getSyncSource().getConfig().getContext())
                + "/" + name, header);
        String ret = "";
        // Every branch, the catch included, ends by calling onSyncDataNumServer, so the screen
        // hears back even on failure.
        try{
            //check login
            if(!isLogin(appSource.getSyncSource().getConfig().getContext())) {
                Log.error(TAG, mCaller + "not login, serverDataNumBuilder return!");
                if(proxy != null) {
                    proxy.onSyncDataNumServer(sdn);
                }            
            }else {
                NetworkInfo net = new NetworkInfoImpl(appSource.getSyncSource().getConfig().getContext());
                if(net.isAvalible()) {
                    ret = htp.post("serverSyncDataNum", url, CDataDefine.getInstance().getHostValueFromKey("sync", CDataDefine.getInstance().
                        getSynchostTypeIndex(), "server.example"), "sync");
                    // parseSyncData throws on a non-200 status or malformed JSON, which skips the
                    // result reset below and moves control to the catch.
                    parseSyncData(ret, sdn, ucp);
                    sdn.serverResult = 0;
                    sdn.clientResult = 0;
                    if(proxy != null) {
                        proxy.onSyncDataNumServer(sdn);
                    }
                }else {
                    Log.error(TAG, mCaller + " network is not avalible");
                    if(proxy != null) {
                        proxy.onSyncDataNumServer(sdn);
                    }
                }
            }
        }catch(Exception e){
            // Only serverResult is marked failed; clientResult keeps 0 if localDataNumBuilder ran
            // first, or -1 otherwise.
            sdn.serverResult = -1;
            if(proxy != null) {
                proxy.onSyncDataNumServer(sdn);
            }
            Log.error(TAG, mCaller + " url is : " + url + " post ret " + ret + " message: " + e.getMessage());
        }
        
    }
    
    private synchronized void parseSyncData(String info, SyncDataNum sdn, UserConfigurePreferences ucp) throws Exception {
        Log.info(TAG, mCaller + " parseSyncData server return info is : " + info + " isSlowSyncSuccess: " + sdn.isSlowSyncSuccess);
        // The JSONObject constructor throws on non-JSON text, and the getInt calls below throw
        // when a key is missing; both propagate to the caller's catch.
        JSONObject jo = new JSONObject(info);
        
        if(jo.getInt("status") == 200) {
            // Example: {"status":200,"all":120,"del":2,"upd":5,"add":3} with the slow sync flag
            // set gives serverDataNum 120 and change counts 2, 5 and 3, and all four are stored
            // when ucp is non-null.
            sdn.serverDataNum = jo.getInt("all");
            
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            if(ucp != null) {               
                map.put(KEY_SERVER_DATA_NUM, sdn.serverDataNum);
            }
            
            // Without the slow sync flag the change fields are left untouched here, so they keep
            // earlier values such as the zeros set by localDataNumBuilder.
            if(sdn.isSlowSyncSuccess) {
                sdn.serverDelNum = jo.getInt("del");
                sdn.serverUpdateNum = jo.getInt("upd");
                sdn.serverAddNum = jo.getInt("add");
                
                if(ucp != null) {
                    map.put(KEY_SERVER_DATA_NUM_DEL, sdn.serverDelNum);
                    map.put(KEY_SERVER_DATA_NUM_UPD, sdn.serverUpdateNum);
                    map.put(KEY_SERVER_DATA_NUM_ADD, sdn.serverAddNum);
                }
            }
            
            // Entries are added only when ucp is non-null, so a non-empty map guarantees ucp is
            // usable here, and the null preferences from the Ex variant write nothing.
            if(map.size() > 0) {               
                ucp.putBatch(map);
            }
        }else {
            Log.error(TAG, mCaller + " parseSyncData info is : " + info + " status is : " + jo.getInt("status"));
            // Thrown so that serverDataNumBuilder's catch marks serverResult as -1 and notifies
            // the proxy.
            throw new Exception("parseSyncData info is : " + info + " status is : " + jo.getInt("status"));
        }
    }
    
    public boolean isLogin(Context context) {
        // The preferences are read again on each call until an id is found; after that the cached
        // id is used and later changes to the stored value are not re-read.
        if(TextUtils.isEmpty(mUserId)) {
            UserInfoPreferences uip = new UserInfoPreferences(context, "userinfo");
            mUserId = uip.getString("serverId", "");
        }
        // True only when a non-empty server id is cached.
        return ((mUserId != null) && !mUserId.equals(""));
    }
}
