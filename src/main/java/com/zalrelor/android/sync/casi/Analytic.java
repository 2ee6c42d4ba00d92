/*
 * Defines a Binder interface with two calls: one returns a Statistics object for a pair of tag
 * strings, and the other returns a Customer object. It also holds the Stub/Proxy pair that carries
 * those calls between processes. A service subclasses Stub and implements both methods. A client
 * passes the IBinder it received to Stub.asInterface, which returns the local object when the
 * binder lives in this process and otherwise wraps it in Proxy. Proxy writes the interface token
 * and arguments into a Parcel and transacts with a numeric code, and onTransact reads them back in
 * the same order, so both sides must keep codes and field order in step.
 */
package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Analytic extends IInterface {
    public abstract Statistics getStatistics(String countTag, String userTag) throws RemoteException;

    public abstract Customer getCustomerService() throws RemoteException;

    /**
     * The same analytics for callers in this process that do not bind the service.
     */
    public static AnalyticLocal getInstance() {
        return AnalyticLocal.getInstance();
    }


    public static abstract class Stub extends Binder implements Analytic {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.Analytic";
        /**
         * onTransact's case labels and the Proxy's transact calls use these numbers as literals,
         * so changing a code on one side only breaks dispatch.
         */
        static final int TRANSACTION_getStatistics = 1;
        static final int TRANSACTION_getCustomerService = 2;

        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface return it,
            // which is what lets asInterface skip the Proxy in the same process.
            this.attachInterface(this, "com.zalrelor.android.sync.casi.Analytic");
        }

        public static Analytic asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                // A non-null result means the binder is local to this process; the instanceof
                // check guards against some other IInterface registered under the same string.
                IInterface iin = obj.queryLocalInterface("com.zalrelor.android.sync.casi.Analytic");
                return iin != null && iin instanceof Analytic?(Analytic)iin:new Analytic.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    // enforceInterface checks the token the Proxy wrote first and throws if it
                    // differs, before any argument is read.
                    data.enforceInterface("com.zalrelor.android.sync.casi.Analytic");
                    // Reads the strings in the order Proxy.getStatistics wrote them: countTag,
                    // then userTag.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    Statistics _result = this.getStatistics(_arg0, _arg1);
                    reply.writeNoException();
                    // A null result is sent as a null binder, and Statistics.Stub.asInterface on
                    // the Proxy side turns it back into null for the caller.
                    reply.writeStrongBinder(_result != null?_result.asBinder():null);
                    return true;
                case 2:
                    data.enforceInterface("com.zalrelor.android.sync.casi.Analytic");
                    Customer _result1 = this.getCustomerService();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result1 != null?_result1.asBinder():null);
                    return true;
                // This is the value of IBinder.INTERFACE_TRANSACTION, which asks a binder for its
                // descriptor and carries no interface token.
                case 1598968902:
                    reply.writeString("com.zalrelor.android.sync.casi.Analytic");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Analytic {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.zalrelor.android.sync.casi.Analytic";
            }

            public Statistics getStatistics(String countTag, String userTag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Statistics e;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.Analytic");
                    _data.writeString(countTag);
                    _data.writeString(userTag);
                    this.mRemote.transact(1, _data, _reply, 0);
                    // readException rethrows an exception the service side reported in the reply,
                    // so a failure surfaces here before any binder is read.
                    _reply.readException();
                    e = Statistics.Stub.asInterface(_reply.readStrongBinder());
                    return e;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Customer getCustomerService() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Customer e;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.Analytic");
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    e = Customer.Stub.asInterface(_reply.readStrongBinder());
                    return e;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
