/*
 * Receives binder transactions for a service that hands out two further binders, one from
 * getAppManager and one from getSystemManager. asInterface returns the local object in the same
 * process or a proxy otherwise. Each call checks the descriptor, writes a no-exception marker,
 * then writes the returned binder reference.
 */
package com.unionpay.smartpos.service.system.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AidlSystemService$Stub extends Binder
  implements AidlSystemService
{
  private static final String DESCRIPTOR = "com.unionpay.smartpos.service.system.aidl.AidlSystemService";
  static final int TRANSACTION_getAppManager = 1;
  static final int TRANSACTION_getSystemManager = 2;

  public AidlSystemService$Stub()
  {
    // Registering under the descriptor lets a same-process asInterface find this object without a
    // proxy.
    attachInterface(this, "com.unionpay.smartpos.service.system.aidl.AidlSystemService");
  }

  public static AidlSystemService asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemService");
    // The instanceof check keeps a binder registered under this descriptor but of another type
    // from being cast.
    if ((localInterface != null) && ((localInterface instanceof AidlSystemService)))
      return (AidlSystemService)localInterface;
    return new AidlSystemServiceProxy(binder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    // INTERFACE_TRANSACTION: reply with the interface descriptor
    case INTERFACE_TRANSACTION:
      reply.writeString("com.unionpay.smartpos.service.system.aidl.AidlSystemService");
      return true;
    case TRANSACTION_getAppManager:
      data.enforceInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemService");
      IBinder appManager = getAppManager();
      reply.writeNoException();
      // The reply carries a binder reference rather than copied data, so the caller talks to that
      // object directly.
      reply.writeStrongBinder(appManager);
      return true;
    // This empty case exits the switch, so the code below handles only code 2.
    case TRANSACTION_getSystemManager:
    }
    data.enforceInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemService");
    IBinder systemManager = getSystemManager();
    reply.writeNoException();
    reply.writeStrongBinder(systemManager);
    return true;
  }
}
