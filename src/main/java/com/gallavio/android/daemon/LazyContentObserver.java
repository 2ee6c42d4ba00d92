/*
 * Debounces content change notifications for one sync source. onChange, called by the resolver or
 * by checkChanges, sets notified under the object lock and schedules one NotifyChangesTask after
 * the delay; further changes are dropped until that task clears notified. The task calls
 * hasChanges, which polls the source's ChangeTracker until its total stops rising, and then
 * sendNotify posts msgWhat with the source name to the handler. While setSilent is true, all of
 * this is blocked.
 */
package com.gallavio.android.daemon;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gallavio.sync.ChangeTracker;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 延时通知的ContentObserver
 * 
 * 工作模式：
 * 去掉短期内的反复变化通知.<br>
 * 采取的对策是：延时检查<br>
 * 检查工作分几个步骤<br>
 * 1.发现变化后，延后触发 2.判断是否有确实的变化产生
 * 3.合并变化通知，去掉不必要的反复变化通知
 * 
 * 
 */
public class LazyContentObserver extends ContentObserver {
    private static final String TAG = "LazyContentObserver";
    private Context context = null;
    private ScheduledExecutorService executor = null;

    private String source = null;
    private Uri uri = null;
    private Handler handler = null;
    private int msgWhat = 0;
    /**
     * Delay before the scheduled NotifyChangesTask runs, in seconds, since it is passed with
     * TimeUnit.SECONDS.
     */
    private long delays = 0;
    
    /** 首先进行状态量的设计：去掉重复的或者不必要的通知 */
    volatile boolean notified = false;
    /**
     * Read by onChange and NotifyChangesTask; while it is true, changes are dropped and notified
     * is cleared.
     */
    boolean silenced = false;
    
    private LazyChangesTracker tracker = null;

    public LazyContentObserver(Context context, ScheduledExecutorService executor, Handler handler, 
            String source, Uri uri, int msgWhat, long delays) {
        super(handler);
        this.context = context;
        this.executor = executor;
        this.source = source;
        this.uri = uri;
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.delays = delays;
        
        // TrackerFactory returns null for an unknown source, and LazyChangesTracker then throws
        // NullPointerException, so the constructor fails for such sources.
        this.tracker = new LazyChangesTracker(source, TrackerFactory.createTracker(context, source));
        
        DaemonLog.info(
                TAG, 
                "[context:"+context.hashCode()+"]"+"[executor:"+executor.hashCode()+"]"+"[handler:"+handler.hashCode()+"]"+
                "[source:" + source + "]" +
                "[uri:" + uri + "]" +
                "[msgWhat:" + msgWhat + "]" +
                "[delays:" + delays + "]" +
                "[observer:" + hashCode() + "]" +
                "[tracker:"+tracker.hashCode()+"] initialized");
    }
    
    public boolean startObserving() throws Exception {
        DaemonLog.debug(TAG, "[source:" + source + "][observer:" + hashCode() + "] observer startup");
        if (uri != null) {
            // notifyForDescendants is true, so changes under child URIs of uri also reach
            // onChange. A null uri registers nothing, but the method still returns true.
            context.getContentResolver().registerContentObserver(uri, true, this);
        }
        return true;
    }
    
    public void stopObserving() throws Exception {
        DaemonLog.debug(TAG, "[source:" + source + "][observer:" + hashCode() + "] observer destroy");
        context.getContentResolver().unregisterContentObserver(this);
    }
    
    public boolean checkChanges() {
        DaemonLog.debug(TAG, "[source:" + source + "][observer:" + hashCode() + "] check changes");
        // Takes the same path as a real change notification, so a manual check is also debounced
        // and is skipped while silenced or while a task is already pending.
        onChange(false);
        return true;
    }

    public void setSilent(boolean silent){
        DaemonLog.debug(TAG, "[source:" + source + "][observer:" + hashCode() + "][silent:"+silent+"] set slient");
        this.silenced = silent;
        if(this.silenced){
            // Clearing notified lets the first change after unsilencing schedule a new task; a
            // task already scheduled checks silenced again when it runs.
            this.notified = false;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        String prefix = "[source:" + source + "][observer:" + hashCode() + "][selfChange:" + selfChange + "]";
        if (this.silenced) {
            DaemonLog.debug(TAG, prefix+"[1] notification silenced");
            this.notified = false;
            return;
        }

        // Unlocked fast path for the common case where a task is already pending. The check is
        // repeated inside the lock so that two threads cannot both schedule.
        if(this.notified){
            DaemonLog.debug(TAG, prefix+"[notified:ture][1] notification happened");
            return;
        }
        
        synchronized (this) {
            if(this.notified){
                DaemonLog.debug(TAG, prefix+"[notified:ture][2] notification happened");
                return;
            }
            
            this.notified = true;
            
            DaemonLog.info(TAG, prefix+" [notified:false] >> [notified:true][delays:"+this.delays+"] schedule notify changes");
            
            // From here until NotifyChangesTask resets notified, any further changes are absorbed
            // into this one notification.
            this.schedule(new NotifyChangesTask(this, prefix), this.delays, TimeUnit.SECONDS);
        }
        
    }

    private ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        // Returns null without scheduling once the executor is shut down or terminated; the caller
        // ignores the returned future.
        if (!this.executor.isShutdown() && !this.executor.isTerminated()) {
            return this.executor.schedule(task, delay, unit);
        }else{
            ScheduledFuture<?> future = null;
            DaemonLog.error(TAG,  "[executor:"+this.executor.hashCode()+"]"+" executor is shutdown");
            return future;
        }
    }

    final void sendNotify() {
        Bundle data = new Bundle();
        data.putString("source", source);

        Message msg = new Message();
        msg.what = msgWhat;
        msg.setData(data);
        
        // The handler receives what=msgWhat and a Bundle that holds the source name under the key
        // source.
        this.handler.sendMessage(msg);
    }
    
    protected boolean hasChanges(){
        // May block the calling thread in steps of 5 seconds for as long as changes keep arriving.
        return tracker.waitUntilQuiet();
    }
    
    /**
     * Wraps a source's ChangeTracker and decides whether changes exist and whether they have
     * stopped growing.
     */
    private static class LazyChangesTracker{
        
        private static final String TAG = "LazyChangesTracker";
        
        private ChangeTracker tracker = null;
        private String source = null;
        
        public LazyChangesTracker(String source,ChangeTracker tracker){
            this.tracker = tracker;
            this.source = source;
            if(null==this.tracker){
                throw new NullPointerException("[source:" + source + "] tracker can't be null");
            }
        }
        
        /**
         * Returns false only when the first count shows no changes. Otherwise it polls every 5
         * seconds until the total stops rising, and then returns true. Example: totals of 3, then
         * 7, then 7 give one unsettled poll and then a settled one, after about 10 seconds. The
         * method is synchronized, so concurrent callers on the same tracker wait their turn.
         */
        public synchronized boolean waitUntilQuiet(){
            
            /** 抓到当前的状态：主要是check变化数量 */
            ChangeTracker.ChangeCount preChanges = this.tracker.getChangeCount();
            
            if(!preChanges.hasChanges()){
                DaemonLog.debug(TAG,"[source:" + this.source + "] has no changes");
                return false;
            }
            
            boolean gotChanges = true;
            while(true){
                
                try {
                    Thread.sleep(1000*5);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps polling.
                    DaemonLog.errorWithCause(TAG, "track sleep exception(InterruptedException)",e);
                }
                // 等待：判断当准结束
                ChangeTracker.ChangeCount changes = this.tracker.getChangeCount();
                if(isSettled(preChanges,changes)){
                    gotChanges = true;
                    DaemonLog.info(TAG, "[source:" + this.source + "][changes:"+changes.getAddedCount()+","+            
                    			changes.getUpdatedCount()+","+changes.getDeletedCount()+"] has changes");
                    break;
                }
                preChanges = changes;
                
            }
            
            return gotChanges;
            
        }
        
        /**
         * Settled means the total did not grow; a total that stays equal or falls also counts as
         * settled.
         */
        private boolean isSettled(ChangeTracker.ChangeCount preChanges,ChangeTracker.ChangeCount changes){
            boolean isSettled = true;
            int preChangesSum = preChanges.getTotalCount();
            int changesSum = changes.getTotalCount();
            
            if(changesSum>preChangesSum){
                isSettled = false;
            	DaemonLog.info(TAG, "[source:" + this.source + "][preChanges:"+preChanges.getAddedCount()+","+preChanges.getUpdatedCount()+","+preChanges.getDeletedCount()+"][changes:"+changes.getAddedCount()+","+            
            			changes.getUpdatedCount()+","+changes.getDeletedCount()+"] change maybe going on");
            }else{
                isSettled = true;
            	DaemonLog.debug(TAG, "[source:" + this.source + "][preChanges:"+preChanges.getAddedCount()+","+preChanges.getUpdatedCount()+","+preChanges.getDeletedCount()+"][changes:"+changes.getAddedCount()+","+            
            			changes.getUpdatedCount()+","+changes.getDeletedCount()+"] change is done");
            }
            
            return isSettled;
            
        }
        
    }

}
