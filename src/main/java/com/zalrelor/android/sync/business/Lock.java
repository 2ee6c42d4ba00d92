/*
 * Blocks a calling thread per source name until another thread releases that name, and separately
 * keeps a one-shot message per source URI. lock parks on a fresh monitor stored under the name;
 * unlock or releaseAll removes it and wakes the waiter.
 */
package com.zalrelor.android.sync.business;

import com.zalrelor.android.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Lock {

    /***
     * 保存同步message
     */
    private static Map<String, String> lockMessage = new HashMap<String,String>();

    private static final String TAG = "Lock";
    
    private static Map<String, Object> lockOwner = new ConcurrentHashMap<String, Object>();
    
    public static void lock(String source) {
        // A second lock on a name already held returns at once without blocking.
        if (lockOwner.containsKey(source)) {
            Log.error(TAG, "has locked owner: " + source);
        } else {
            Object looper = new Object();
            synchronized (looper) {
                // The entry is stored while the monitor is held, so unlock cannot notify before
                // wait has released it.
                lockOwner.put(source, looper);
                try {
                    looper.wait();
                } catch (InterruptedException e) {
                    Log.error(TAG, "sync lock InterruptedException ", e);
                }
            }
        }
    }
    
    public static void unlock(String source) {
        Object looper = lockOwner.remove(source);
        if (looper != null) {
            synchronized (looper) {
                looper.notify();
            }
        } else {
            Log.error(TAG, " owner not locked " + source);
        }
    }
    
    public static void put(String sourceUri,String message){
        lockMessage.put(sourceUri, message);
    }
    
    public static String get(String sourceUri){
        // Removes on read, so each message is returned once; a later get yields null.
        return lockMessage.remove(sourceUri);
    }

    public static void releaseAll() {
        // iterate over a copy, unlock() removes entries from lockOwner
        Iterator<String> iterator = new ArrayList<String>(lockOwner.keySet()).iterator();
        if (iterator != null) {
            while (iterator.hasNext()) {
                unlock(iterator.next());
            }
        }
        lockOwner.clear();
    }
}
