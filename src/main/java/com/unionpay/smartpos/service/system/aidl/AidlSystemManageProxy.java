package com.unionpay.smartpos.service.system.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** The caller's side of AidlSystemManage over a remote binder. */
class AidlSystemManageProxy implements AidlSystemManage
{
  private static final String DESCRIPTOR = "com.unionpay.smartpos.service.system.aidl.AidlSystemManage";
  private final IBinder remote;

  AidlSystemManageProxy(IBinder remote)
  {
    this.remote = remote;
  }

  public IBinder asBinder()
  {
    return remote;
  }

  private Parcel call(int code, String... args) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken(DESCRIPTOR);
      for (String a : args)
      {
        data.writeString(a);
      }
      remote.transact(code, data, reply, 0);
      reply.readException();
      return reply;
    }
    catch (RemoteException | RuntimeException e)
    {
      reply.recycle();
      throw e;
    }
    finally
    {
      data.recycle();
    }
  }

  public void reboot() throws RemoteException
  {
    call(AidlSystemManage$Stub.TRANSACTION_reboot).recycle();
  }

  public void recovery() throws RemoteException
  {
    call(AidlSystemManage$Stub.TRANSACTION_recovery).recycle();
  }

  public TerminalInfo getTerminalInfo() throws RemoteException
  {
    Parcel reply = call(AidlSystemManage$Stub.TRANSACTION_getTerminalInfo);
    try
    {
      return reply.readInt() != 0 ? TerminalInfo.CREATOR.createFromParcel(reply) : null;
    }
    finally
    {
      reply.recycle();
    }
  }

  public String getAppLogs(String packageName, String date) throws RemoteException
  {
    Parcel reply = call(AidlSystemManage$Stub.TRANSACTION_getAppLogs, packageName, date);
    try
    {
      return reply.readString();
    }
    finally
    {
      reply.recycle();
    }
  }

  public String getSelfTestReport() throws RemoteException
  {
    Parcel reply = call(AidlSystemManage$Stub.TRANSACTION_getSelfTestReport);
    try
    {
      return reply.readString();
    }
    finally
    {
      reply.recycle();
    }
  }
}
