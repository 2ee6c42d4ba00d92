/*
 * Defines a Binder interface for three feedback calls that each return a boolean: one takes text
 * and a list of attachments, one takes several strings plus a list of files, and one takes no
 * arguments. Stub.onTransact unpacks the Parcel in the order Proxy writes it, calls the
 * implementation, and sends the result back as an int that Proxy turns into a boolean. asInterface
 * returns the local Stub in the same process and a Proxy over the IBinder otherwise. Lists cross
 * through writeList and readArrayList, so their elements must be types a Parcel can write and the
 * Stub's class loader can load.
 */
package com.zalrelor.android.sync.casi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface Customer extends IInterface {
    public abstract boolean feedback(String content, List attachs) throws RemoteException;

    public abstract boolean feedbackPassive(String prob, String pvid, String content, List files, String pvOruv, String operationType) throws RemoteException;

    public abstract boolean feedbackCrash() throws RemoteException;


    public static abstract class Stub extends Binder implements Customer {
        private static final String DESCRIPTOR = "com.zalrelor.android.sync.casi.Customer";
        /**
         * The same numbers appear as literals in onTransact and in each Proxy transact call, so
         * both places must change together.
         */
        static final int TRANSACTION_feedback = 1;
        static final int TRANSACTION_feedbackPassive = 2;
        static final int TRANSACTION_feedbackCrash = 3;

        public Stub() {
            this.attachInterface(this, "com.zalrelor.android.sync.casi.Customer");
        }

        public static Customer asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.zalrelor.android.sync.casi.Customer");
                return iin != null && iin instanceof Customer?(Customer)iin:new Customer.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch(code) {
                case 1:
                    // The token check comes before any read, so a parcel built for another
                    // interface is rejected rather than misread.
                    data.enforceInterface("com.zalrelor.android.sync.casi.Customer");
                    String _content = data.readString();
                    // readArrayList needs a class loader to rebuild Parcelable or Serializable
                    // elements, and the Stub's own loader is used, so element classes must be
                    // visible to it.
                    ClassLoader _loader = this.getClass().getClassLoader();
                    List _attachs = data.readArrayList(_loader);
                    _result = this.feedback(_content, _attachs);
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false.
                    reply.writeInt(_result?1:0);
                    return true;
                case 2:
                    data.enforceInterface("com.zalrelor.android.sync.casi.Customer");
                    // Reads in the order Proxy.feedbackPassive writes: prob, pvid, content, the
                    // files list, then pvOruv and operationType. Reordering either side shifts
                    // every later field.
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    ClassLoader _passiveLoader = this.getClass().getClassLoader();
                    List _arg3 = data.readArrayList(_passiveLoader);
                    String _arg4 = data.readString();
                    String _arg5 = data.readString();
                    boolean _passiveResult = this.feedbackPassive(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_passiveResult?1:0);
                    return true;
                case 3:
                    data.enforceInterface("com.zalrelor.android.sync.casi.Customer");
                    _result = this.feedbackCrash();
                    reply.writeNoException();
                    reply.writeInt(_result?1:0);
                    return true;
                // The value of IBinder.INTERFACE_TRANSACTION; answers with the descriptor and
                // reads no token.
                case 1598968902:
                    reply.writeString("com.zalrelor.android.sync.casi.Customer");
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements Customer {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.zalrelor.android.sync.casi.Customer";
            }

            public boolean feedback(String content, List attachs) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.Customer");
                    _data.writeString(content);
                    // writeList writes the list's size and then each element, and a null list is
                    // written as a null marker that readArrayList reads back as null.
                    _data.writeList(attachs);
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception the service reported, so the int below is read only
                    // after a normal reply.
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 that the Stub writes.
                    _result = _reply.readInt() != 0;
                } finally {
                    // The parcels go back to the pool even if transact or readException throws,
                    // and the result is already copied into a local before that.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean feedbackPassive(String prob, String pvid, String content, List files, String pvOruv, String operationType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.Customer");
                    _data.writeString(prob);
                    _data.writeString(pvid);
                    _data.writeString(content);
                    // The files list sits fourth, between content and pvOruv, matching the Stub's
                    // read order.
                    _data.writeList(files);
                    _data.writeString(pvOruv);
                    _data.writeString(operationType);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean feedbackCrash() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.zalrelor.android.sync.casi.Customer");
                    // Sends only the interface token, because the Stub's case 3 reads nothing else
                    // from the data parcel.
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
