/*
 * Serves as both ends of the RSInvoker binder interface. On the calling side, invoke and the
 * snapshot and count getters forward to the invoker that RSConnMgr supplies, log a RemoteException
 * and return "" or null instead. On the serving side, version reports a fixed number and rsInvoke
 * runs the command on a new SyncDispacher by reflection. isSupportRS reports whether the manager
 * currently has an invoker.
 */
package com.zalrelor.android.client;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.zalrelor.android.client.aidl.RSInvoker;
import com.zalrelor.android.client.aidl.SyncDataNum;
import com.zalrelor.android.client.aidl.SyncSourceSnapshot;
import com.zalrelor.android.client.sync.RSConnMgr;
import com.zalrelor.android.common.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class SyncRemoteAgent extends RSInvoker.Stub {
    private static final int VERSION = 1;
    private static final String TAG = "SyncRemoteAgent";
    /**
     * Set once in the constructor and used by every forwarding call.
     */
    private RSConnMgr connMgr = null;

    public SyncRemoteAgent(Context context) {
        connMgr = new RSConnMgr(context);
    }

    public void initRemoteService(){
        // Forwarding only works once the manager holds an invoker, which isSupportRS checks.
        connMgr.init();
    }

    public boolean isSupportRS() {
        return connMgr.getRSInvoker() != null;
    }

    public String invoke(String command, Bundle params) {
        String result = "";
        try {
            // Only RemoteException is caught, so a missing invoker raises a NullPointerException
            // to the caller.
            result = connMgr.getRSInvoker().rsInvoke(command, params);
        } catch (RemoteException e) {
            Log.error("SyncRemoteAgent", "isSyncing RemoteException: ", e);
        }
        // Stays "" when the remote call fails.
        return result;
    }

    @Override
    public List getSyncSourceSnapshots() {
        List result = null;
        try {
            result = connMgr.getRSInvoker().getSyncSourceSnapshots();
        } catch (RemoteException e) {
            Log.error("SyncRemoteAgent", "getSyncSourceSnapshots RemoteException: ", e);
        }
        // Null on failure, which a caller cannot tell apart from a null remote reply.
        return result;
    }

    @Override
    public SyncSourceSnapshot getSyncSourceSnapshot(String syncSource) {
        SyncSourceSnapshot result = null;
        try {
            result = connMgr.getRSInvoker().getSyncSourceSnapshot(syncSource);
        } catch (RemoteException e) {
            Log.error("SyncRemoteAgent", "getSyncSourceSnapshot RemoteException,SyncSource is: " + syncSource, e);
        }
        return result;
    }

    @Override
    public SyncDataNum getCloudContactSourceNum() {
        SyncDataNum result = null;
        try {
            result = connMgr.getRSInvoker().getCloudContactSourceNum();
        } catch (RemoteException e) {
            Log.error("SyncRemoteAgent", "getSyncSourceSnapshot RemoteException,SyncSource is: ", e);
        }
        return result;
    }

    @Override
    public int version() throws RemoteException {
        // Fixed at 1 and answered locally, with no call through the manager.
        return VERSION;
    }

    // Dispatches the named command to SyncDispacher by reflection.
    @Override
    public String rsInvoke(String command, Bundle params) throws RemoteException {
        try {
            Class srcClz = Class.forName("com.zalrelor.android.client.sync.SyncDispacher");
            Method method = srcClz.getMethod(command, Bundle.class);
            Object instance = srcClz.newInstance();
            // A command that returns something other than a String throws ClassCastException,
            // which the Exception branch catches, so the caller gets "".
            return (String)method.invoke(instance, params);
        } catch (NoSuchMethodException e) {
            Log.error(TAG, "invoke NoSuchMethodException: " + command, e);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "invoke IllegalAccessException: " + command, e);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "invoke IllegalArgumentException: " + command, e);
        } catch (InvocationTargetException e) {
            // The dispatcher's own exception is logged rather than the reflective wrapper.
            Log.error(TAG, "invoke InvocationTargetException: " + command, e.getTargetException());
        } catch (Exception e) {
            Log.error(TAG, "invoke Exception: " + command, e);
        } catch (Throwable t) {
            Log.error(TAG, "invoke Throwable: " + command, t);
        }
        // "" on every failure path, the same value invoke falls back to, so no error reaches the
        // remote caller.
        return "";
    }

}
