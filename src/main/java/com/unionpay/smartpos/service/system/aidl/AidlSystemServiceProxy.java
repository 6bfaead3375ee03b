package com.unionpay.smartpos.service.system.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** The caller's side of AidlSystemService over a remote binder. */
class AidlSystemServiceProxy implements AidlSystemService
{
  private static final String DESCRIPTOR = "com.unionpay.smartpos.service.system.aidl.AidlSystemService";
  private final IBinder remote;

  AidlSystemServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }

  public IBinder asBinder()
  {
    return remote;
  }

  private IBinder call(int code) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      remote.transact(code, data, reply, 0);
      reply.readException();
      return reply.readStrongBinder();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public IBinder getAppManager() throws RemoteException
  {
    return call(AidlSystemService$Stub.TRANSACTION_getAppManager);
  }

  public IBinder getSystemManager() throws RemoteException
  {
    return call(AidlSystemService$Stub.TRANSACTION_getSystemManager);
  }
}
