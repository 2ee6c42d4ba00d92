/*
 * Schedules sync, backup, recovery and recycle runs for named sync sources on an injected
 * ScheduledExecutorService, behind the SyncScheduler remote interface it extends. Each public
 * entry point funnels into schedule, which rejects unregistered sources. createFuture then builds
 * a SyncFutureImpl, records it in mTasks by source name, passes that map to the sync controller,
 * and schedules the future with a delay in seconds. Methods that read or change mTasks are
 * synchronized, and cancelAll uses the ScheduledFuture kept on each future. Listener calls go
 * straight to the controller and return false or null when it is missing.
 */
package com.zalrelor.android.sync.biz;

import android.content.Context;
import android.os.RemoteException;

import com.zalrelor.android.sync.casi.SyncFuture;
import com.zalrelor.android.sync.casi.SyncListener;
import com.zalrelor.android.sync.casi.SyncScheduler;
import com.gallavio.android.App;
import com.gallavio.android.AppInitializer;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SyncSchedulerImpl extends SyncScheduler.Stub {
    private static final String TAG = "SyncSchedulerImpl";
    private ScheduledExecutorService mSyncExecutor;
    private Context mContext;
    private AppInitializer mInitializer;
    private CCSynchronizationController mCCSynchronizationController;
    /**
     * Holds the latest future per source name; nothing here removes a single entry, and cancelAll
     * clears them all.
     */
    private Map<String, SyncFuture> mTasks;
    
    /**
     * One Token shared by every future this scheduler creates; createFuture marks the source on it
     * before each build.
     */
    private Token mToken;
    /**
     * Trigger types handed to setTriggerType; every entry point except synchronize(String, long,
     * int) passes MANUAL.
     */
    public static final int MANUAL = 1;
    public static final int PUSH = 2;
    public static final int DATA_CHANGE = 3;
    public static final int SCHEDULE_TIMER = 4;
    
    public SyncSchedulerImpl(Token token, Context context, ScheduledExecutorService executor) {
        mContext = context;
        mSyncExecutor = executor;
        mTasks = new HashMap<String, SyncFuture>();
        init(token);
    }

    /**
     * Runs the initializer only once per scheduler, but re-reads the controller and replaces the
     * token on every call, so a later init(token) changes the token only for futures created
     * afterwards.
     */
    public synchronized void init(Token token) {
        if (mInitializer == null) {
            mInitializer = App.getInstance().getAppInitializer(mContext);
            mInitializer.init(); 
        }
        mCCSynchronizationController = mInitializer.getController().getCcSynchronizationController();
        this.mToken = token;
    }
    
    /**
     * Task types passed on by these entry points are 0 for synchronize, 1 for backup, 2 for
     * recovery and 3 for recycle; only recycle supplies a condition, its fields string.
     */
    public SyncFuture synchronize(String source, long delaySeconds, boolean isChooserFromUserConfig) throws RemoteException {
        return schedule(source, delaySeconds, MANUAL, 0, "", isChooserFromUserConfig);
    }
    
    public SyncFuture synchronize(String source, long delaySeconds, int triggerType) throws RemoteException {
        return schedule(source, delaySeconds, triggerType, 0, "", false);
    }
    
    public SyncFuture backup(String source, long delaySeconds) throws RemoteException {
        return schedule(source, delaySeconds, MANUAL, 1, "", false);
    }

    public SyncFuture recovery(String source, long delaySeconds) throws RemoteException {
        return schedule(source, delaySeconds, MANUAL, 2, "", false);
    }
    
    public SyncFuture recycle(String source, long delaySeconds, String fields) throws RemoteException {
        return schedule(source, delaySeconds, MANUAL, 3, fields, false);
    }
    
    
    /**
     * A rejected source gets a future with status 160 that is neither stored in mTasks nor
     * scheduled, so callers learn of the rejection only through its status.
     */
    public synchronized SyncFuture schedule(String source, long delaySeconds, int triggerType, int taskType, String condition, boolean isChooserFromUserConfig) throws RemoteException {
        if (Log.isLoggable(3)) Log.debug(TAG, "schedule" + " source: " + source + " delayMillis: " + delaySeconds);
        boolean ret = checkSource(source);
 
        if (!ret) {
        	SyncFutureImpl syncTask = new SyncFutureImpl(mToken);
            syncTask.setStatus(160);
            return syncTask;
        }
        
        SyncFutureImpl syncTask;
        // Contacts and cgroup are scheduled together. For "contacts", the cgroup future is made
        // here, and since the source is not "cgroup", the else branch then makes and returns the
        // contacts future. For "cgroup", the cgroup future is returned and a contacts future is
        // made as well.
        if ("contacts".equals(source)) {
            syncTask = createFuture("cgroup", delaySeconds, triggerType, taskType, condition, isChooserFromUserConfig);
        }
        if ("cgroup".equals(source)) {
            syncTask = createFuture(source, delaySeconds, triggerType, taskType, condition, isChooserFromUserConfig);
            createFuture("contacts", delaySeconds, triggerType, taskType, condition, isChooserFromUserConfig);
        } else {
            syncTask = createFuture(source, delaySeconds, triggerType, taskType, condition, isChooserFromUserConfig);
        }
        return syncTask;
    }
    
    private SyncFutureImpl createFuture(String source, long delaySeconds, int triggerType, int taskType, String condition, boolean isChooserFromUserConfig) {
    	
    	mToken.setToken(source, true);
    	SyncFutureImpl syncTask = new SyncFutureImpl(mToken);
        syncTask.setSourceName(source);
        syncTask.setChooserFromUserConfig(isChooserFromUserConfig);
        syncTask.setcCSynchronizationController(mCCSynchronizationController);
        
        syncTask.setTriggerType(triggerType);
        
        syncTask.setTaskType(taskType);
        syncTask.setCondition(condition);
        
        // Replaces any earlier future for the same source in the map; status 157 marks it as
        // queued, which cancelAll treats as not yet started.
        mTasks.put(source, syncTask);
        syncTask.setStatus(157);
        mCCSynchronizationController.setTasks(mTasks);
        // delaySeconds is applied in seconds, and the returned ScheduledFuture is kept on the task
        // so cancelAll can withdraw it before it starts.
        ScheduledFuture<?> scheduledFuture = mSyncExecutor.schedule(syncTask, delaySeconds, TimeUnit.SECONDS);
        syncTask.setscheduledFuture(scheduledFuture);
        return syncTask;
    }
   
    /**
     * Returns true in every case, including when nothing is scheduled; futures in any status other
     * than 157 or 158 are only dropped from the map.
     */
    public synchronized boolean cancelAll() {
        if (Log.isLoggable(3)) Log.debug(TAG, "cancelAll");
        if (mTasks == null || mTasks.isEmpty()) {
            return true;
        }
        Iterator<String> it = mTasks.keySet().iterator();
        while (it.hasNext()) {
            SyncFutureImpl sfi = (SyncFutureImpl) mTasks.get(it.next());
            // Running futures (158) are cancelled, and queued ones (157) lose their schedule, before
            // all entries are removed.
            if (sfi.status() == SyncViewConst.SYNC_RESULT_RUNNING) {
                sfi.cancel();
            } else if (sfi.status() == 157) {
                // Passing false lets a run that has just begun finish rather than being
                // interrupted.
                sfi.getScheduledFuture().cancel(false);
            }
        }
        mTasks.clear();
        
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.zalrelor.android.sync.casi.SyncScheduler#addSyncListener(java.lang.String, com.zalrelor.android.sync.casi.SyncListener)
     */
    public boolean addSyncListener(String source, SyncListener listener) {
        if (Log.isLoggable(3)) Log.debug(TAG, "addSyncListener" + " source: " + source + " listener " + listener);
        if (mCCSynchronizationController != null) {
            return mCCSynchronizationController.addSyncListener(source, listener);
        }
        Log.error(TAG, "addSyncListener mCCSynchronizationController == null");
        return false;
    }

    
    public boolean removeSyncListener(SyncListener listener) {
        if (Log.isLoggable(3)) Log.debug(TAG, "removeSyncListener" + " listener: " + listener);
        if (mCCSynchronizationController != null) {
            return mCCSynchronizationController.removeSyncListener(listener);
        }
        Log.error(TAG, "addSyncListener mCCSynchronizationController == null");
        return false;
    }
    
    public boolean removeAllSyncListeners() {
        if (mCCSynchronizationController != null) {
            mCCSynchronizationController.removeAllSyncLIsteners();
            return true;
        }  
        Log.error(TAG, "addSyncListener mCCSynchronizationController == null");
        return false;  
    }
    
    /**
     * Returns a copy, so callers can iterate it while other calls change mTasks.
     */
    public synchronized List<SyncFuture> getAllSyncFutures() {
        return new ArrayList<SyncFuture>(mTasks.values());
    }
    
    public synchronized SyncFuture getSyncFuture(String source) {
        return mTasks.get(source);
    }
    
    public List<SyncListener> getAllSyncListeners() {
        if (mCCSynchronizationController != null) {
            return mCCSynchronizationController.getAllSyncListeners();
        }
        Log.error(TAG, "getAllSyncListeners mCCSynchronizationController == null");
        return null;
    }
    
    private boolean checkSource(String source) {
        if (Log.isLoggable(3)) Log.debug(TAG, "checkSource source: " + source);
        // A null source or a missing controller counts as unregistered; otherwise the registered
        // sources are scanned until one whose sync source name exactly equals source is found.
        if (mCCSynchronizationController == null || source == null) {
            return false;
        }
        boolean ret = false;
        Enumeration enu = mCCSynchronizationController.getController().getAppSyncSourceManager().getRegisteredSources();
        if (enu != null) {
            while (enu.hasMoreElements()) {
                AppSyncSource ass = (AppSyncSource) enu.nextElement();
                if (source.equals(ass.getSyncSource().getName())) {
                    ret = true;
                    break;
                }
          }
       }
       return ret;
    }
}
