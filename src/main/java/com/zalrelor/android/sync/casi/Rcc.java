package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Find-phone remote control sub-service: location, requests to the other device, unread marks and traces.
 * The service runs in the app's own process, so asInterface hands back the local object.
 */
public interface Rcc extends IInterface {
    public void setRccListener(RccListener listener) throws RemoteException;

    public void clean() throws RemoteException;

    public boolean isLocationEnabled() throws RemoteException;

    public void getSelfLocation(LocationListener listener) throws RemoteException;

    public void enableLocation(boolean enable, RccListener listener) throws RemoteException;

    public void sendFindPhoneReq(int messageType, Map data, RccListener listener) throws RemoteException;

    public boolean isHaveUnRead(String device) throws RemoteException;

    public boolean isHaveUnread(String device, int resultType) throws RemoteException;

    public void setUnreadStatus(String device, int unreadType, boolean unreadTypeStatus) throws RemoteException;

    public boolean isDeviceTraceEnable(String device) throws RemoteException;

    public void enableLocationTrace(String deviceId, boolean enable, RccListener listener) throws RemoteException;

    public void setTraceFrequence(String deviceId, int frequence) throws RemoteException;

    public int getTraceFrequence(String deviceId) throws RemoteException;

    public List getTraceLocations(String deviceId) throws RemoteException;

    public void setCurrentOperateDevice(String deviceId) throws RemoteException;

    public String getCurrentOperateDevice() throws RemoteException;

    public static abstract class Stub extends Binder implements Rcc {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.Rcc";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static Rcc asInterface(IBinder obj) {
            return obj == null ? null : (Rcc) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
