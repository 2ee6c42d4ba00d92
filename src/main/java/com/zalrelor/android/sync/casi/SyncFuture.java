package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * One queued task of the scheduler.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface SyncFuture extends IInterface {
    public boolean cancel() throws RemoteException;

    public int status() throws RemoteException;

    public static abstract class Stub extends Binder implements SyncFuture {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.SyncFuture";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static SyncFuture asInterface(IBinder obj) {
            return obj == null ? null : (SyncFuture) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
