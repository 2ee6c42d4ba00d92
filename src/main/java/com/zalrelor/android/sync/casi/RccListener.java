package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Results of find-phone requests.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface RccListener extends IInterface {
    public void onResult(int result) throws RemoteException;

    public void onSendReqResult(String result, int reqType) throws RemoteException;

    public void onPhotoListResult(List bitmapInfo) throws RemoteException;

    public void onOperationResult(List operationRecords) throws RemoteException;

    public void onNewResultMsgChanged(String deviceId, int msgType) throws RemoteException;

    public void onTraceEnableResult(String deviceId, int errorCode) throws RemoteException;

    public void onTraceLocationResult(List traceLocationInfos) throws RemoteException;

    public static abstract class Stub extends Binder implements RccListener {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.RccListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RccListener asInterface(IBinder obj) {
            return obj == null ? null : (RccListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
