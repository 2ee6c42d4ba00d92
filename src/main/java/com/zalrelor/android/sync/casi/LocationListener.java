package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Result of one self-location request; errorCode 1 carries the location map.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface LocationListener extends IInterface {
    public void onResult(int errorCode, Map map) throws RemoteException;

    public static abstract class Stub extends Binder implements LocationListener {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.LocationListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LocationListener asInterface(IBinder obj) {
            return obj == null ? null : (LocationListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
