/*
 * Defines a one-method Binder interface, sendMessage(String) returning boolean. Stub is the
 * receiving side: asInterface returns the object itself when the binder is local, or wraps a
 * remote binder in Proxy. Proxy writes the interface token and the string, calls transact, then
 * reads an exception marker and an int; onTransact reads and writes in that same order.
 */
package com.pritevo.anycam.activity.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackService extends IInterface{

	abstract class Stub extends Binder implements IBackService {
		private static final String DESCRIPTOR = "com.pritevo.anycam.activity.service.IBackService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBackService asInterface(IBinder obj){
			if((obj == null)){
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(((iin != null) && (iin instanceof IBackService))){
				return ((IBackService)iin);
			}

			return new IBackService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code){
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_sendMessage:
					// Checks the token written by writeInterfaceToken in Proxy; both sides must
					// keep the order token, string, then no-exception marker, int.
					data.enforceInterface(DESCRIPTOR);
					String tip = data.readString();
					boolean res = sendMessage(tip);
					reply.writeNoException();
					reply.writeInt(res?1:0);
					return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBackService{
			private IBinder mRemote;

			Proxy(IBinder mRemote) {
				this.mRemote = mRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean sendMessage(String tip) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean res;
				try{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(tip);
					mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0);
					reply.readException();
					// Any nonzero int means true; onTransact only writes 1 or 0.
					res = reply.readInt()==0?false:true;
				}finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
				return res;
			}
		}

		/**
		 * Codes below FIRST_CALL_TRANSACTION are reserved by Binder, so the first user call takes
		 * this value.
		 */
		static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION);
	}

	boolean sendMessage(String tip)throws RemoteException;
}
