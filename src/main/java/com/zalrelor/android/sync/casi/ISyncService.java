/*
 * Defines the entry Binder interface that hands out four others: SyncScheduler, SyncConfigurer,
 * Analytic and Rcc. A client turns the service's IBinder into an ISyncService with
 * Stub.asInterface and then calls a getter. The Proxy transacts with a code from 1 to 4 and turns
 * the returned binder into the matching type with that type's own Stub.asInterface. On the service
 * side, onTransact sends each code to its getter and writes the result's binder, or null, into the
 * reply. No call takes arguments, so each request carries only the interface token.
 */
package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISyncService extends IInterface {
    public abstract SyncScheduler getSyncScheduler() throws RemoteException;

    public abstract SyncConfigurer getSyncConfigurer() throws RemoteException;

    public abstract Analytic getAnalytic() throws RemoteException;

    public abstract Rcc getRcc() throws RemoteException;


    public abstract static class Stub extends Binder implements ISyncService {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.ISyncService";
        /**
         * onTransact's case labels and each Proxy transact call repeat these numbers as literals,
         * so a change must be made in all three places.
         */
        static final int TRANSACTION_getSyncScheduler = 1;
        static final int TRANSACTION_getSyncConfigurer = 2;
        static final int TRANSACTION_getAnalytic = 3;
        static final int TRANSACTION_getRcc = 4;

        public Stub() {
            this.attachInterface(this, "com.zalrelor.android.sync.casi.ISyncService");
        }

        /**
         * Returns null for a null binder. A binder from this process gives back the Stub itself,
         * so calls then run directly with no parcels.
         */
        public static ISyncService asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                // The instanceof check keeps an unrelated IInterface registered under the same
                // string from being returned as an ISyncService.
                IInterface iin = obj.queryLocalInterface("com.zalrelor.android.sync.casi.ISyncService");
                return iin != null && iin instanceof ISyncService?(ISyncService)iin:new ISyncService.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // Rejects a parcel whose token is not this interface's descriptor before the
                    // getter runs.
                    data.enforceInterface("com.zalrelor.android.sync.casi.ISyncService");
                    SyncScheduler _result = this.getSyncScheduler();
                    reply.writeNoException();
                    // Writes the returned object's binder so the client can call it directly. A
                    // null getter result goes out as a null binder, which the Proxy's asInterface
                    // turns back into null.
                    reply.writeStrongBinder(_result != null?_result.asBinder():null);
                    return true;
                case 2:
                    data.enforceInterface("com.zalrelor.android.sync.casi.ISyncService");
                    SyncConfigurer _result1 = this.getSyncConfigurer();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result1 != null?_result1.asBinder():null);
                    return true;
                case 3:
                    data.enforceInterface("com.zalrelor.android.sync.casi.ISyncService");
                    Analytic _result2 = this.getAnalytic();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result2 != null?_result2.asBinder():null);
                    return true;
                case 4:
                    data.enforceInterface("com.zalrelor.android.sync.casi.ISyncService");
                    Rcc _result3 = this.getRcc();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result3 != null?_result3.asBinder():null);
                    return true;
                // The value of IBinder.INTERFACE_TRANSACTION, used to ask a binder for its
                // descriptor; no token is read.
                case 1598968902:
                    reply.writeString("com.zalrelor.android.sync.casi.ISyncService");
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISyncService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.zalrelor.android.sync.casi.ISyncService";
            }

            public SyncScheduler getSyncScheduler() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SyncScheduler e;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.ISyncService");
                    // Flag 0 makes this a two-way call, so transact waits until the service's
                    // onTransact has filled the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the service side reported in the reply before the
                    // binder is read.
                    _reply.readException();
                    // If the SyncScheduler binder in the reply lives in this process, its
                    // asInterface returns that object directly instead of a new Proxy.
                    e = SyncScheduler.Stub.asInterface(_reply.readStrongBinder());
                    return e;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public SyncConfigurer getSyncConfigurer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SyncConfigurer e;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.ISyncService");
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Same steps as getSyncScheduler, with code 2 and the reply's binder typed
                    // through SyncConfigurer.Stub.asInterface.
                    e = SyncConfigurer.Stub.asInterface(_reply.readStrongBinder());
                    return e;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Analytic getAnalytic() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Analytic e;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.ISyncService");
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // Code 3; the returned binder becomes an Analytic, and a null binder becomes
                    // null.
                    e = Analytic.Stub.asInterface(_reply.readStrongBinder());
                    return e;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Rcc getRcc() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Rcc e;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.ISyncService");
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    // Code 4; the binder is typed with Rcc.Stub.asInterface, which returns null
                    // when the service sent no object.
                    e = Rcc.Stub.asInterface(_reply.readStrongBinder());
                    return e;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
