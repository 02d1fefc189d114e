/*
 * Declares a one-method Binder interface that returns a boolean across process boundaries, with a
 * Stub that a service subclasses and a Proxy that clients receive. asInterface hands back the
 * local object when caller and implementation share a process, and otherwise wraps the IBinder in
 * a Proxy. The Proxy writes the interface token, sends the getInfo transaction code, then reads an
 * exception marker and an int. onTransact checks the token, calls getInfo and writes the marker
 * and then 1 or 0 in that same order, so both sides must change together.
 */
package com.draberia.msurvey.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MdmAidl extends IInterface {

	public boolean getInfo() throws RemoteException;

	public static abstract class Stub extends Binder implements MdmAidl {
		private static final String DESCRIPTOR = "com.draberia.msurvey.aidl.MdmAidl";

		static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static MdmAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof MdmAidl) {
				return (MdmAidl) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getInfo: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.getInfo();
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes other than the two handled here, such as ping or dump, fall through to
			// Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MdmAidl {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean getInfo() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getInfo, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

}
