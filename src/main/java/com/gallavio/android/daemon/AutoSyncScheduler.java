/*
 * Keeps automatic sync running for each enabled source by holding one content observer or one
 * timer per source name. When the executor runs this object, rundo reads the enabled source names
 * with their last sync start times and registers an observer for each. Observers and timers are
 * stored in two maps keyed by source name, and each map is locked on itself. Both receive the
 * shared handler, executor and msgWhat, so every trigger arrives as a handler message. Other tasks
 * add, silence or remove entries afterwards, and destroy stops and cancels everything.
 */
package com.gallavio.android.daemon;

import android.content.Context;
import android.os.Handler;

import com.zalrelor.android.dao.configration.ConfigureUtil;
import com.gallavio.sync.source.app.AndroidAppSyncSourceManager;
import com.gallavio.sync.source.app.AppSyncSource;
import com.gallavio.syncml.spds.SyncStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AutoSyncScheduler extends RunNoThrowable{
    private static final String TAG = "AutoSyncScheduler";

    private Context context = null;
    private Handler handler = null;
    private int msgWhat = 0;
    private ScheduledExecutorService executor = null;

    /**
     * At most one observer per source name; every read and write here locks on this map.
     */
    private Map<String, LazyContentObserver> observers = new HashMap<String, LazyContentObserver>();
    /**
     * Package-private so ScheduledSyncTimer can remove its own entry when it fires, which leaves
     * only pending timers here; guarded by locking on the map.
     */
    Map<String, AutoSyncTimer> timers = new HashMap<String, AutoSyncTimer>();

    /**
     * Constructor.
     * @param context
     * @param handler
     * @param msgWhat
     * @param executor
     */
    public AutoSyncScheduler(Context context, Handler handler, int msgWhat,
            ScheduledExecutorService executor) {
        // All four arguments must be non-null, because the log line below calls hashCode on each
        // of them.
        super();
        this.context = context;
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.executor = executor;

        DaemonLog.info(TAG, "[context:"+context.hashCode()+"]" +
                "[handler:"+handler.hashCode()+"]" +
                "[msgWhat:"+msgWhat+"]" +
                "[executor:"+executor.hashCode()+"]" +
                "[scheduler:"+this.hashCode()+"] initialized");
    }


    /**
     * Schedules this scheduler to run after the given delay in seconds.
     * @param delays
     * @return
     * @throws Exception
     */
    public boolean start(long delays) throws Exception{
        DaemonLog.info(TAG, "[scheduler:"+this.hashCode()+"][delays:"+delays+"]"
                + " scheduler startup");

        // The result of schedule is ignored, so this returns true even when the executor is shut
        // down and nothing was queued.
        schedule(
                this,
                delays,
                TimeUnit.SECONDS);

        return true;
    }

    public void destroy() throws Exception{
        DaemonLog.info(TAG, "[scheduler:"+this.hashCode()+"]"
                + " scheduler destroy");

        // Each stop or cancel has its own try, so one failure is logged and the loop goes on;
        // entries stay in both maps afterwards.
        synchronized (observers) {
            LoopGuard guard = new LoopGuard();

            Iterator<LazyContentObserver> iterator = observers.values().iterator();
            while (true == iterator.hasNext()) {
                // If the guard's increment throws, the exception leaves destroy and the remaining
                // items are not processed.
                guard.increment();
                LazyContentObserver observer = iterator.next();
                try {
                    observer.stopObserving();
                } catch (Exception e) {
                    DaemonLog.errorWithCause(TAG,
                            "[observer:"+observer.hashCode()+"]" +
                            " destroy exception", e);
                }
            }
        }

        synchronized (timers) {
            LoopGuard guard = new LoopGuard();

            Iterator<AutoSyncTimer> iterator = timers.values().iterator();
            while (true == iterator.hasNext()) {
                guard.increment();
                AutoSyncTimer timer = iterator.next();
                try {
                    timer.cancel();
                } catch (Exception e) {
                    DaemonLog.errorWithCause(TAG,
                            "[timer:"+timer+"]" +
                            " cancel exception", e);
                }
            }
        }
    }


    /**
     * Register a new content observer for a sync source.
     * @param sourceName
     * @param delays
     * @param checkNow
     * @return 
     * @throws Exception
     */
    public boolean registerObserver(String sourceName,long delays,boolean checkNow)
            throws Exception{
        // A duplicate name keeps the existing observer and its delay; the call still returns true,
        // as does the skipped-source case.
        String logPrefix = "[source:"+sourceName+"]" +
		                "[scheduler:"+this.hashCode()+"]" +
		                "[delays:"+delays+"]" +
		                "[checkNow:"+checkNow+"]";
        
		//Don't regist config/cardcontact sync!
	    if("config".equalsIgnoreCase(sourceName) || "cardcontact".equalsIgnoreCase(sourceName)) {
	    	return true;
	    }
        
        synchronized (observers) {
            if (true == observers.containsKey(sourceName)) {
                DaemonLog.info(TAG, logPrefix+" observer existed, won't register");

            } else {
                LazyContentObserver observer = new LazyContentObserver(
                        context,
                        executor,
                        handler,
                        sourceName,
                        TrackerFactory.getContentUri(context, sourceName),
                        msgWhat,
                        delays);

                // The observer is stored before startObserving, so an exception from starting
                // leaves it in the map and a later call will see it as existing.
                observers.put(sourceName, observer);

                observer.startObserving();

                // With checkNow set, changes made while nothing was observing are picked up at
                // once instead of waiting for the next content change.
                if (true == checkNow) {
                    observer.checkChanges();
                }

                DaemonLog.info(TAG, logPrefix+"]" +
                        "[observer:"+observer.hashCode()+"] observer registered");
            }
        }

        return true;
    }


    public boolean unregisterObserver(String sourceName) throws Exception{
        String logPrefix = "[source:"+sourceName+"]" +
                "[scheduler:"+this.hashCode()+"]";

        synchronized (observers) {
            if (false == observers.containsKey(sourceName)) {
                DaemonLog.info(TAG, logPrefix+" observer absent, don't unregister");

            } else {
                // The entry is removed before stopObserving, so even if stopping throws, the
                // source can be registered again.
                LazyContentObserver observer = observers.remove(sourceName);

                observer.stopObserving();

                DaemonLog.info(TAG, logPrefix+"]" +
                        "[observer:"+observer.hashCode()+"] observer unregistered");
            }
        }

        return true;
    }

    public boolean unregisterAllObservers() throws Exception{
    	
        String logPrefix = "[all source]" +
                "[scheduler:"+this.hashCode()+"]";

        // Walks every registered app source rather than the observers map, so sources with no
        // observer are still visited.
        Enumeration<AppSyncSource> appSourcesEnum = AndroidAppSyncSourceManager.getInstance(context).getRegisteredSources();

        // A null enumeration means there is nothing to disable, which counts as success.
        if(null==appSourcesEnum) {	return true;	}
        
        while (appSourcesEnum.hasMoreElements()) {
			AppSyncSource appSource = appSourcesEnum.nextElement();
			
			// Auto-sync is switched off in each source's config whether or not an observer exists
			// for it.
			appSource.getConfig().setAutoSyncEnabled(false);
			
			if (false == observers.containsKey(appSource.getSyncSource().getName())) {
                DaemonLog.info(TAG, " source:"+appSource.getSyncSource().getName() + " observer absent, don't unregister");

            } else {
            	synchronized (observers) {
                    LazyContentObserver observer = observers.remove(appSource.getSyncSource().getName());

                    observer.stopObserving();

                    DaemonLog.info(TAG, logPrefix+"]" +
                            "[observer:"+observer.hashCode()+"] observer unregistered" +
                            " source:"+appSource.getSyncSource().getName());
                }
			}
			
		}

        return true;
    }

    public void setObserverSilent(String sourceName, boolean silent) {
        String logPrefix = "[source:"+sourceName+"]" +
                "[silent:"+silent+"]" +
                "[scheduler:"+this.hashCode()+"]";

        synchronized (observers) {
            // Turning silence off for a source with no observer first tries to re-create it, but
            // only if the name is still in the enabled list. Re-entering the observers lock inside
            // registerObserver works because Java monitors are reentrant.
            if (false == observers.containsKey(sourceName) && false == silent) {
                // Register the observer again when it is absent and not silent.
                try {
                    ArrayList<String> enabledSyncSourceName = ConfigureUtil.getInstance().getEnableSyncSourceName(context);
                    if (null != enabledSyncSourceName) {
                        Iterator<String> iter = enabledSyncSourceName.iterator();                       
                        while(iter.hasNext()) {
                            if(sourceName.equals(iter.next())){
                            	registerObserver(sourceName,
                            			getObserverDelay(sourceName),
                                		true);  
                                break;
                            }                            
                        }                        
                    }
                } catch (Exception e) {
                    // A failed re-registration is logged, and the code then falls through to the
                    // absent case below.
                    DaemonLog.errorWithCause(TAG,
                            logPrefix+" registerRealtimeSync error:", e);
                }
            }

            // Checked again because the block above may just have added the observer.
            if (false == observers.containsKey(sourceName)) {
                DaemonLog.info(TAG, logPrefix+" observer absent, don't set silent");

            } else {
                LazyContentObserver observer = observers.get(sourceName);

                observer.setSilent(silent);

                DaemonLog.debug(TAG, logPrefix+"]" +
                        "[observer:"+observer.hashCode()+"] set silent");
            }
        }
    }

    public boolean registerTimer(String sourceName) throws Exception{
        // Every timer registered this way uses the fixed interval from getTimerInterval, 7200
        // seconds.
        return scheduleTimer(sourceName,
                getTimerInterval(sourceName));
    }

    public boolean scheduleTimer(String sourceName, long timerInterval)
            throws Exception{
        String logPrefix = "[source:"+sourceName+"]" +
                "[timerInterval:"+timerInterval+"[scheduler:"+this.hashCode()+"]";

        synchronized (timers) {
            // A pending timer for the same source is cancelled and replaced, so a source never has
            // two timers at once; cancel(false) lets a run already in progress finish.
            if (true == timers.containsKey(sourceName)) {
                AutoSyncTimer timer = timers.remove(sourceName);

                timer.cancel();

                DaemonLog.info(TAG, logPrefix+"" +
                        "[timer:"+timer+"] previous timer canceled");
            }

            AutoSyncTimer timer = new ScheduledSyncTimer(
                    this,
                    executor,
                    handler,
                    sourceName,
                    msgWhat,
                    timerInterval);

            // The timer is put in the map before it starts, so its onFired removal always finds
            // something to remove. If start returns false because the executor is shut down, the
            // entry stays.
            timers.put(sourceName, timer);

            timer.start();

            DaemonLog.info(TAG, logPrefix+"" +
                    "[timer:"+timer+"]" +
                    "[timerInterval:"+timerInterval+"] timer scheduled");
        }

        return true;
    }


    /**
     * Retrieve all sources that are in auto-sync mode and start the corresponding observers/timers.
     */
    @Override
    public void rundo() {
        long startTime = System.currentTimeMillis();

        // Descriptors from getSyncDescriptors keep the default realtime type, so each of them goes
        // to registerObserver with checkNow set.
        List<SyncDescriptor> syncDescriptorList = getSyncDescriptors();

        LoopGuard guard = new LoopGuard();

        String logPrefix = "[scheduler:"+this.hashCode()+"]" +
                "[soruces:"+syncDescriptorList.size()+"]";

        for (SyncDescriptor syncDescriptor : syncDescriptorList) {
            try {
                // If the guard throws, the remaining descriptors are skipped, but the finish time
                // is still logged.
                guard.increment();
            } catch (Exception g) {
                DaemonLog.errorWithCause(TAG, "loop exception", g);
                break;
            }

            try {
				if (SyncDescriptor.SYNC_TYPE_REALTIME == syncDescriptor.syncType) {

                    registerObserver(
                            syncDescriptor.sourceName,
                            getObserverDelay(syncDescriptor.sourceName),
                            true);

                } else if (SyncDescriptor.SYNC_TYPE_TIMER == syncDescriptor.syncType) {

                    long now = System.currentTimeMillis();

                    // Seconds since the last sync. For example, with lastSyncTime one hour ago,
                    // delay is 3600; with timerInterval 7200 the timer is scheduled for 7200-3600
                    // = 3600 seconds.
                    long delay = (now-syncDescriptor.lastSyncTime)/1000;

                    // Overdue sources, including one whose lastSyncTime is 0, get a zero-second
                    // timer and fire immediately.
                    if (delay > syncDescriptor.timerInterval) {
                        scheduleTimer(syncDescriptor.sourceName, 0);

                    } else if (delay > 0 && delay <= syncDescriptor.timerInterval) {
                        scheduleTimer(
                                syncDescriptor.sourceName,
                                syncDescriptor.timerInterval-delay);

                    } else {
                        // A delay of zero or less, meaning the last sync time is now or later,
                        // schedules nothing and is only logged.
                        DaemonLog.error(TAG, logPrefix+"" +
                                "[descriptor:"+syncDescriptor+"]" +
                                "[now:"+formatTime(now)+"] time unvalid");
                    }

                } else {
                    DaemonLog.info(TAG, logPrefix+"" +
                            "[descriptor:"+syncDescriptor+"]" +
                            " unsupported syncType, will ignore");
                }

            } catch (Exception e) {
                // Each descriptor has its own catch, so one source failing does not stop the
                // others from being scheduled.
                DaemonLog.errorWithCause(TAG, logPrefix+"" +
                        "[descriptor:"+syncDescriptor+"]" +
                        " start real-time or time sync exception", e);
            }
        }

        long interval = System.currentTimeMillis()-startTime;

        DaemonLog.info(TAG, logPrefix+" scheduler startup finish, time:"+interval+"MS");
    }



    private long getObserverDelay(String sourceName) {
        // The same 5 is returned for every source and is passed to the observer as its delay.
        return 5;
    }

    private long getTimerInterval(String sourceName) {
        // 60*60*2 = 7200, used in seconds by AutoSyncTimer.
        return 60*60*2;
    }

    private List<SyncDescriptor> getSyncDescriptors() {
        LoopGuard guard = new LoopGuard();

        List<SyncDescriptor> sources = new ArrayList<SyncDescriptor>();
        List<String> enabledSyncSourceName = ConfigureUtil.getInstance()
    			.getEnableSyncSourceName(context);
        // Names come straight from ConfigureUtil; a null list would throw here, because this loop
        // has no null check, unlike setObserverSilent.
        for (String sourceName : enabledSyncSourceName) {

            try {
                guard.increment();
            } catch (Exception g) {
                DaemonLog.errorWithCause(TAG, "loop exception", g);
                break;
            }

            // "".equals(null) is false, so a null name still reaches the null test without
            // throwing, and it is skipped along with the empty one.
            if("".equals(sourceName) || null == sourceName) {
                DaemonLog.error(TAG, "source is empty!");
            } else if("config".equalsIgnoreCase(sourceName) || "cardcontact".equalsIgnoreCase(sourceName)) {
                DaemonLog.error(TAG, "source is: "+sourceName);
            } else {
                SyncDescriptor syncDescriptor = new SyncDescriptor();
                
                SyncStatus syncStatus = new SyncStatus(context,sourceName);

                syncDescriptor.sourceName = sourceName;
                // rundo subtracts this from System.currentTimeMillis, so it is treated as
                // milliseconds.
                syncDescriptor.lastSyncTime = syncStatus.getLastSyncStartTime();

                sources.add(syncDescriptor);
            }
              
        }

        return sources;
    }

    /**
     * Returns null instead of throwing when the executor is shut down or terminated, and logs it.
     */
    private ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        ScheduledFuture<?> future = null;

        if (true == executor.isShutdown() || true == executor.isTerminated()) {
            DaemonLog.error(TAG, "[executor:"+executor.hashCode()+"]" +
                    " executor is shutdown");
        } else {
            future = executor.schedule(command, delay, unit);
        }

        return future;
    }


    private String formatTime(long time) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(time));
    }


    /**
     * Plain per-source record filled in by getSyncDescriptors and read by rundo to pick between an
     * observer and a timer.
     */
    private class SyncDescriptor {
        public static final int SYNC_TYPE_REALTIME = 0;
        public static final int SYNC_TYPE_TIMER = 1;

        public String sourceName = null;
        public int syncType = SyncDescriptor.SYNC_TYPE_REALTIME;
        public long lastSyncTime = 0;
        /**
         * In seconds, compared against the elapsed seconds in rundo.
         */
        public long timerInterval = 60*60*2;

        public String describe() {
            return "{source:"+sourceName+"]" +
                    "[syncType:"+syncType+"," +
                    "lastSyncTime:"+formatTime(lastSyncTime)+"," +
                    "timerInterval:"+timerInterval+"}";
        }
    }
}
