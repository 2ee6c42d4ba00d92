/*
 * Binder IPC contract that carries results and progress of asynchronous requests back to a caller.
 * Stub is the receiving side: asInterface hands back the local object when the binder lives in
 * this process, otherwise it wraps the binder in Proxy. Proxy marshals each call into a Parcel
 * headed by the interface token and sends it under a transaction code; Stub.onTransact checks the
 * token, reads the fields in the same order and invokes the implementation. Both sides must agree
 * on the codes and on the field order for each call.
 */
package download.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import download.beans.ResponseBodyBean;

/**
 * 会话响应的回调接口<br>
 * 作为通知机制，NetFrameworkService会将异步请求时返回的请求结果通过这个接口返回到上层。
 */
public interface ISessionResponseCallBack extends IInterface
{
	public void setResponse(ResponseBodyBean reponse) throws RemoteException;

	public void setProgress(long percentage) throws RemoteException;

	public static abstract class Stub extends Binder implements ISessionResponseCallBack
	{
		private static final String DESCRIPTOR = "download.service.ISessionResponseCallBack";

		/**
		 * These codes are matched by onTransact against what Proxy sends, so the two must stay in
		 * step.
		 */
		static final int TRANSACTION_setResponse = 1;

		static final int TRANSACTION_setProgress = 2;
		
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISessionResponseCallBack interface, generating a
		 * proxy if needed.
		 */
		public static ISessionResponseCallBack asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ISessionResponseCallBack)
			{
				return (ISessionResponseCallBack) iin;
			}
			return new ISessionResponseCallBack.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, Parcel reply,
				int flags) throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;

			case TRANSACTION_setResponse:
				data.enforceInterface(DESCRIPTOR);

				final ResponseBodyBean rpBody;
				// A leading int says whether a body follows: nonzero means a parcelled
				// ResponseBodyBean, 0 means null, mirroring Proxy.setResponse.
				if (data.readInt() != 0)
				{
					rpBody = ResponseBodyBean.CREATOR.createFromParcel(data);
				}
				else
				{
					rpBody = null;
				}
				this.setResponse(rpBody);
				reply.writeNoException();
				return true;

			case TRANSACTION_setProgress:
				data.enforceInterface(DESCRIPTOR);

				final long percentage = data.readLong();
				this.setProgress(percentage);
				reply.writeNoException();
				return true;
			}
			// Codes not handled here fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISessionResponseCallBack
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void setResponse(ResponseBodyBean reponse) throws RemoteException
			{
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (reponse != null)
					{
						data.writeInt(1);
						reponse.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_setResponse, data, reply, 0);
					// Rethrows locally any exception the remote side wrote into the reply.
					reply.readException();
				}
				finally
				{
					// Both pooled parcels are returned even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setProgress(long percentage) throws RemoteException
			{
				final Parcel data = Parcel.obtain();
				final Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(percentage);
					mRemote.transact(TRANSACTION_setProgress, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
