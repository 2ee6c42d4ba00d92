package com.zalrelor.android.client.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote sync service's interface (the binder ZalrelorSyncService hands out): commands are a
 * name plus a Bundle; snapshots and counts come back as parcelables.
 */
public interface RSInvoker extends IInterface {

    String rsInvoke(String command, Bundle params) throws RemoteException;

    List getSyncSourceSnapshots() throws RemoteException;

    SyncSourceSnapshot getSyncSourceSnapshot(String syncSource) throws RemoteException;

    SyncDataNum getCloudContactSourceNum() throws RemoteException;

    int version() throws RemoteException;

    /** The service side: unmarshals calls and runs them on the implementation. */
    abstract class Stub extends Binder implements RSInvoker {

        private static final String DESCRIPTOR = "com.zalrelor.android.client.aidl.RSInvoker";
        static final int TRANSACTION_rsInvoke = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSyncSourceSnapshots = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getSyncSourceSnapshot = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCloudContactSourceNum = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_version = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RSInvoker asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RSInvoker) {
                return (RSInvoker) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_rsInvoke: {
                    data.enforceInterface(DESCRIPTOR);
                    String cmd = data.readString();
                    Bundle b = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    String r = rsInvoke(cmd, b);
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }
                case TRANSACTION_getSyncSourceSnapshots: {
                    data.enforceInterface(DESCRIPTOR);
                    List r = getSyncSourceSnapshots();
                    reply.writeNoException();
                    reply.writeList(r);
                    return true;
                }
                case TRANSACTION_getSyncSourceSnapshot: {
                    data.enforceInterface(DESCRIPTOR);
                    SyncSourceSnapshot r = getSyncSourceSnapshot(data.readString());
                    reply.writeNoException();
                    writeParcelable(reply, r);
                    return true;
                }
                case TRANSACTION_getCloudContactSourceNum: {
                    data.enforceInterface(DESCRIPTOR);
                    SyncDataNum r = getCloudContactSourceNum();
                    reply.writeNoException();
                    writeParcelable(reply, r);
                    return true;
                }
                case TRANSACTION_version: {
                    data.enforceInterface(DESCRIPTOR);
                    int r = version();
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static void writeParcelable(Parcel p, android.os.Parcelable v) {
            if (v == null) {
                p.writeInt(0);
            } else {
                p.writeInt(1);
                v.writeToParcel(p, 0);
            }
        }

        /** The client side: marshals calls to the remote binder. */
        private static class Proxy implements RSInvoker {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public String rsInvoke(String command, Bundle params) throws RemoteException {
                Parcel data = start();
                data.writeString(command);
                if (params == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    params.writeToParcel(data, 0);
                }
                Parcel reply = call(TRANSACTION_rsInvoke, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            public List getSyncSourceSnapshots() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSyncSourceSnapshots, start());
                try {
                    List r = new ArrayList();
                    reply.readList(r, SyncSourceSnapshot.class.getClassLoader());
                    return r;
                } finally {
                    reply.recycle();
                }
            }

            public SyncSourceSnapshot getSyncSourceSnapshot(String syncSource) throws RemoteException {
                Parcel data = start();
                data.writeString(syncSource);
                Parcel reply = call(TRANSACTION_getSyncSourceSnapshot, data);
                try {
                    return reply.readInt() != 0 ? SyncSourceSnapshot.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            public SyncDataNum getCloudContactSourceNum() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCloudContactSourceNum, start());
                try {
                    return reply.readInt() != 0 ? SyncDataNum.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            public int version() throws RemoteException {
                Parcel reply = call(TRANSACTION_version, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
