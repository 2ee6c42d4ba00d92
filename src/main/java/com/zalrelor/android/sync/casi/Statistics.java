package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Usage statistics sub-service of Analytic.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface Statistics extends IInterface {
    public void enable(boolean isOpen) throws RemoteException;

    public void statistics(DotInfoBean sib) throws RemoteException;

    public void uploadStatisticsFiles() throws RemoteException;

    public static abstract class Stub extends Binder implements Statistics {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.Statistics";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static Statistics asInterface(IBinder obj) {
            return obj == null ? null : (Statistics) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
