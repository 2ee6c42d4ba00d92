package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder scheduler of the sync service: queues sync, backup, recovery and recycle tasks per source.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface SyncScheduler extends IInterface {
    public SyncFuture synchronize(String source, long delaySeconds, boolean isChooserFromUserConfig) throws RemoteException;

    public SyncFuture synchronize(String source, long delaySeconds, int triggerType) throws RemoteException;

    public SyncFuture backup(String source, long delaySeconds) throws RemoteException;

    public SyncFuture recovery(String source, long delaySeconds) throws RemoteException;

    public SyncFuture recycle(String source, long delaySeconds, String fields) throws RemoteException;

    public SyncFuture schedule(String source, long delaySeconds, int triggerType, int taskType, String condition, boolean isChooserFromUserConfig) throws RemoteException;

    public boolean cancelAll() throws RemoteException;

    public boolean addSyncListener(String source, SyncListener listener) throws RemoteException;

    public boolean removeSyncListener(SyncListener listener) throws RemoteException;

    public boolean removeAllSyncListeners() throws RemoteException;

    public List<SyncFuture> getAllSyncFutures() throws RemoteException;

    public SyncFuture getSyncFuture(String source) throws RemoteException;

    public List<SyncListener> getAllSyncListeners() throws RemoteException;

    public static abstract class Stub extends Binder implements SyncScheduler {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.SyncScheduler";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SyncScheduler asInterface(IBinder obj) {
            return obj == null ? null : (SyncScheduler) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
