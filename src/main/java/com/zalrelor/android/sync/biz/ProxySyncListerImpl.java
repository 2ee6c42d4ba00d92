package com.zalrelor.android.sync.biz;

import android.os.IBinder;
import android.os.RemoteException;

import com.zalrelor.android.sync.casi.SyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each sync event on to every registered client SyncListener; a listener whose call fails is dropped. */
public class ProxySyncListerImpl implements SyncListener {

    private final List<SyncListener> listeners = new CopyOnWriteArrayList<SyncListener>();
    private final Map<SyncListener, String> packages = new ConcurrentHashMap<SyncListener, String>();

    public boolean addSyncListener(String packageName, SyncListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }
        packages.put(listener, packageName == null ? "" : packageName);
        return listeners.add(listener);
    }

    public boolean removeSyncListener(SyncListener listener) {
        packages.remove(listener);
        return listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
        packages.clear();
    }

    public List<SyncListener> getAllSyncListeners() {
        return new ArrayList<SyncListener>(listeners);
    }

    private interface Call {
        void on(SyncListener l) throws RemoteException;
    }

    private void each(Call call) {
        for (SyncListener l : listeners) {
            try {
                call.on(l);
            } catch (RemoteException e) {
                removeSyncListener(l);
            }
        }
    }

    public void onBeginSync(final int business, final String source) throws RemoteException {
        each(l -> l.onBeginSync(business, source));
    }

    public void onEndSync(final int business, final String source, final int result, final long endTimeMillis) throws RemoteException {
        each(l -> l.onEndSync(business, source, result, endTimeMillis));
    }

    public void onProgress(final int business, final String source, final String process, final long progress,
            final long total) throws RemoteException {
        each(l -> l.onProgress(business, source, process, progress, total));
    }

    public void onSyncAttachment(final int business, final String source, final int result, final long progress) throws RemoteException {
        each(l -> l.onSyncAttachment(business, source, result, progress));
    }

    public void onClientDataChanged(final int business, final String source, final String changeType,
            final int number) throws RemoteException {
        each(l -> l.onClientDataChanged(business, source, changeType, number));
    }

    public void onServerDataChanged(final int business, final String source, final String changeType,
            final int number) throws RemoteException {
        each(l -> l.onServerDataChanged(business, source, changeType, number));
    }

    public IBinder asBinder() {
        return null;
    }
}
