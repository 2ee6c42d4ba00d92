package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Progress callbacks of one source; business 0 is sync, 1 backup, 2 and 3 recycle.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface SyncListener extends IInterface {
    public void onBeginSync(int business, String source) throws RemoteException;

    public void onEndSync(int business, String source, int result, long endTimeMillis) throws RemoteException;

    public void onProgress(int business, String source, String process, long progress, long total) throws RemoteException;

    public void onSyncAttachment(int business, String source, int result, long progress) throws RemoteException;

    public void onClientDataChanged(int business, String source, String changeType, int number) throws RemoteException;

    public void onServerDataChanged(int business, String source, String changeType, int number) throws RemoteException;

    public static abstract class Stub extends Binder implements SyncListener {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.SyncListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SyncListener asInterface(IBinder obj) {
            return obj == null ? null : (SyncListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
