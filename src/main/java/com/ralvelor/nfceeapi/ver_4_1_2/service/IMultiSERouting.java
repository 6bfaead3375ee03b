/*
 * Binder interface with a single call that hands a secure element, named by string, an array of
 * MultiSERoutingInfo routing entries and returns whether it was accepted. Proxy writes the
 * descriptor token, the name and the typed array. Stub.onTransact checks the token, reads the same
 * fields in the same order, calls the implementation and replies with an int flag. asInterface
 * returns a local Stub directly and wraps any other binder in a Proxy.
 */
package com.ralvelor.nfceeapi.ver_4_1_2.service;

import android.nfc.MultiSERoutingInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cmb.shield.InstallDex;

//*********************************************************
//Multi SE Routing Service Interface
//*********************************************************

public interface IMultiSERouting extends IInterface {

	 boolean setMultiSERoutingTable(String seName,MultiSERoutingInfo[] multiSERoutingList)throws RemoteException;

	public abstract static class Stub extends Binder implements IMultiSERouting
	{
		private static final String DESCRIPTOR = "com.ralvelor.nfceeapi.ver_4_1_2.service.IMultiSERouting";

		/**
		 * Only one transaction code, so its offset from FIRST_CALL_TRANSACTION is 0.
		 */
		static final int TRANSACTION_setMultiSERoutingTable = (IBinder.FIRST_CALL_TRANSACTION + 0);
		
		public Stub()
		{
			InstallDex.stub();
			attachInterface(this,DESCRIPTOR);
		}
		
		public static IMultiSERouting asInterface(IBinder obj)
		{
			if(obj == null)return null;
			
			IInterface iin =obj.queryLocalInterface(DESCRIPTOR);			
			
			// A same-process implementation is used directly, so its array arguments are not
			// parceled.
			if(((iin != null) && (iin instanceof IMultiSERouting)))				
				  return ((IMultiSERouting) iin);			 			  
			return new Stub.Proxy(obj);
		}
		
		public IBinder asBinder()
		{
		  return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code)
		      {
		      case INTERFACE_TRANSACTION:
		      {
		        reply.writeString(DESCRIPTOR);
		        return true;
		      }
		      case TRANSACTION_setMultiSERoutingTable:
		      {
		        data.enforceInterface(DESCRIPTOR);

		        String seName = data.readString();
		        MultiSERoutingInfo[] multiSERoutingList;
		        // createTypedArray rebuilds each element through CREATOR, and a null array written
		        // by the Proxy comes back as null.
		        multiSERoutingList = data.createTypedArray(MultiSERoutingInfo.CREATOR);

		        boolean _result =setMultiSERoutingTable(seName,multiSERoutingList);
		        reply.writeNoException();
		        // Encodes true as 1 and false as 0, which Proxy turns back into a boolean by
		        // testing for non-zero.
		        reply.writeInt(((_result)?(1):(0)));
		        return true;
				  }
		     }		
			return super.onTransact(code, data, reply, flags);
		}
		
	   private static class Proxy implements IMultiSERouting
	   {
			private IBinder mRemote;
		
			Proxy(IBinder remote)
			{
				InstallDex.stub();
				mRemote = remote;
			}
			
			public IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public boolean setMultiSERoutingTable(String seName,MultiSERoutingInfo[] multiSERoutingList)throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(seName);
					// Each element is written by its own writeToParcel with flags 0; the layout
					// must match what CREATOR reads on the Stub side.
					data.writeTypedArray(multiSERoutingList, 0);
					mRemote.transact(TRANSACTION_setMultiSERoutingTable, data, reply, 0);
					// Rethrows a service-side exception instead of reading a result that was never
					// written.
					reply.readException();
					_result = (0 != reply.readInt());
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
		}
	}
}
