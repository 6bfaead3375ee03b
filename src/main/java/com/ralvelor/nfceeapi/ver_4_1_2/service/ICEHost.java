/*
 * Binder interface for host card emulation on a secure element chosen by name: set Type A or Type
 * B parameters, reset them, send data and receive data. Stub is the service side, where onTransact
 * reads each call's arguments from a Parcel, calls the abstract method and writes the result.
 * Proxy is the client side and writes the same fields in the same order, then reads the reply.
 * asInterface picks between the two. Parcels are read by position, so Proxy and onTransact must
 * keep argument order and types in step.
 */
package com.ralvelor.nfceeapi.ver_4_1_2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cmb.shield.InstallDex;

public interface ICEHost extends IInterface {

	public boolean setCEFromHostTypeA(String seName, byte sak, byte[] aTQ,
			byte[] appData) throws RemoteException;

	public boolean setCEFromHostTypeB(String seName, byte[] nfcID0,
			byte[] appData, int afi) throws RemoteException;

	public void resetCEFromHostType(String seName) throws RemoteException;

	public boolean sendCEFromHost(String seName, byte[] data)
			throws RemoteException;

	public byte[] receiveCEFromHost(String seName) throws RemoteException;

	public static abstract class Stub extends Binder implements ICEHost {
                
		/**
		 * Proxy writes this token first in every call and onTransact checks it with
		 * enforceInterface, which throws SecurityException if the strings differ.
		 */
		private static final String DESCRIPTOR = "com.ralvelor.nfceeapi.ver_4_1_2.service.ICEHost";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION that Proxy and Stub share; renumbering one
		 * breaks clients built against the old numbers.
		 */
		static final int TRANSACTION_setCEFromHostTypeA = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_setCEFromHostTypeB = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_resetCEFromHostType = (IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_sendCEFromHost = (IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_receiveCEFromHost = (IBinder.FIRST_CALL_TRANSACTION + 4);

		public Stub() {
			InstallDex.stub();
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder in the same process returns its Stub from
		 * queryLocalInterface, so calls skip parceling; any other binder is wrapped in a Proxy.
		 */
		public static ICEHost asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if ((iin != null) && (iin instanceof ICEHost)) {
				return (ICEHost) iin;
			}
			return new Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				// Answers the framework's descriptor query without calling any interface method.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setCEFromHostTypeA: {
				data.enforceInterface(DESCRIPTOR);
				String seName = data.readString();
				byte sak = data.readByte();
				// createByteArray reads a length-prefixed array, and a null written by
				// writeByteArray comes back as null.
				byte[] aTQ = data.createByteArray();
				byte[] appData = data.createByteArray();
				boolean result = setCEFromHostTypeA(seName, sak, aTQ, appData);
				// Must come before the result, because Proxy calls readException before it reads
				// any value.
				reply.writeNoException();
				// Booleans travel as int 1 or 0, and Proxy treats any non-zero value as true.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setCEFromHostTypeB: {
				data.enforceInterface(DESCRIPTOR);
				String seName = data.readString();
				byte[] nfcID0 = data.createByteArray();
				byte[] appData = data.createByteArray();
				int afi = data.readInt();
				boolean result = setCEFromHostTypeB(seName, nfcID0, appData,
						afi);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_resetCEFromHostType: {
				data.enforceInterface(DESCRIPTOR);
				String seName = data.readString();
				resetCEFromHostType(seName);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendCEFromHost: {
				data.enforceInterface(DESCRIPTOR);
				String seName = data.readString();
				byte[] byteArray = data.createByteArray();
				boolean result = sendCEFromHost(seName, byteArray);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_receiveCEFromHost: {
				data.enforceInterface(DESCRIPTOR);
				String seName = data.readString();
				byte[] bytes = receiveCEFromHost(seName);
				reply.writeNoException();
				reply.writeByteArray(bytes);
				return true;
			}
			}
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICEHost {
			/**
			 * Remote binder that every call on this proxy is sent through.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				InstallDex.stub();
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public boolean setCEFromHostTypeA(String seName, byte sak,
					byte[] aTQ, byte[] appData) throws RemoteException {
				// Parcels come from a pool, and the finally block recycles both even when transact
				// or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(seName);
					data.writeByte(sak);
					data.writeByteArray(aTQ);
					data.writeByteArray(appData);
					// Flags 0 makes a synchronous call that blocks until the service has written
					// the reply.
					mRemote.transact(Stub.TRANSACTION_setCEFromHostTypeA, data,
							reply, 0);
					// Rethrows any exception that the service reported, before the result is read.
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public boolean setCEFromHostTypeB(String seName, byte[] nfcID0,
					byte[] appData, int afi) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result = false;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(seName);
					data.writeByteArray(nfcID0);
					data.writeByteArray(appData);
					// afi goes last, after both arrays, matching the order in which onTransact
					// reads them.
					data.writeInt(afi);
					mRemote.transact(Stub.TRANSACTION_setCEFromHostTypeB, data,
							reply, 0);
					reply.readException();
					result = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public void resetCEFromHostType(String seName)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(seName);
					mRemote.transact(Stub.TRANSACTION_resetCEFromHostType, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean sendCEFromHost(String seName, byte[] data)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean result = false;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(seName);
					_data.writeByteArray(data);
					mRemote.transact(Stub.TRANSACTION_sendCEFromHost, _data,
							_reply, 0);
					_reply.readException();
					result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}

			public byte[] receiveCEFromHost(String seName)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				byte[] result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(seName);
					mRemote.transact(Stub.TRANSACTION_receiveCEFromHost, _data,
							_reply, 0);
					_reply.readException();
					// Returns null if the service wrote a null array.
					result = _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return result;
			}
		}
	}
}
