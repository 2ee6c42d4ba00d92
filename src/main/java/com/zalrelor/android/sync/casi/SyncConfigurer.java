package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalrelor.android.client.aidl.SyncSourceSnapshot;

import java.util.List;

/**
 * Binder configurer of the sync service: sync type, auto sync, silence and the per-source snapshots.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface SyncConfigurer extends IInterface {
    public boolean setSyncType(String syncSource, int syncType) throws RemoteException;

    public int getSyncType(String syncSource) throws RemoteException;

    public boolean setTimerInterval(long timer) throws RemoteException;

    public boolean enableAutoSync(String syncSource, boolean enable) throws RemoteException;

    public SyncSourceDescriptor getSyncSourceDescriptor(String syncSource) throws RemoteException;

    public boolean setSyncSourceDescriptor(String syncSource, SyncSourceDescriptor descriptor) throws RemoteException;

    public boolean silent(String syncSource, boolean silent) throws RemoteException;

    public boolean setSilentInterval(String syncSource, long begin, long duration) throws RemoteException;

    public boolean setLogLevel(int logLevel) throws RemoteException;

    public List<SyncSourceSnapshot> getSyncSourceSnapshots() throws RemoteException;

    public SyncSourceSnapshot getSyncSourceSnapshot(String syncSource) throws RemoteException;

    public static abstract class Stub extends Binder implements SyncConfigurer {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.SyncConfigurer";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SyncConfigurer asInterface(IBinder obj) {
            return obj == null ? null : (SyncConfigurer) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
