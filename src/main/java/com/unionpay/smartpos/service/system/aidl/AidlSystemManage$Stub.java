/*
 * Receives binder transactions for a system-management service and dispatches each code to an
 * abstract method that a subclass implements. asInterface gives callers either the local object or
 * a proxy around a remote binder. Each handled call checks the descriptor, runs the method, writes
 * a no-exception marker and then any result, in the order the caller reads the reply.
 */
package com.unionpay.smartpos.service.system.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class AidlSystemManage$Stub extends Binder
  implements AidlSystemManage
{
  private static final String DESCRIPTOR = "com.unionpay.smartpos.service.system.aidl.AidlSystemManage";
  /**
   * Each code tells onTransact which method a transaction targets, running from reboot at 1 to
   * getSelfTestReport at 5.
   */
  static final int TRANSACTION_getAppLogs = 4;
  static final int TRANSACTION_getSelfTestReport = 5;
  static final int TRANSACTION_getTerminalInfo = 3;
  static final int TRANSACTION_recovery = 2;
  static final int TRANSACTION_reboot = 1;

  public AidlSystemManage$Stub()
  {
    // Registering under the descriptor lets queryLocalInterface in the same process return this
    // object itself.
    attachInterface(this, "com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
  }

  public static AidlSystemManage asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
    // A same-process caller gets the object directly and skips parceling; any other binder is
    // wrapped in a proxy.
    if ((localInterface != null) && ((localInterface instanceof AidlSystemManage)))
      return (AidlSystemManage)localInterface;
    return new AidlSystemManageProxy(binder);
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
    TerminalInfo terminalInfo;
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    // INTERFACE_TRANSACTION: reply with the interface descriptor
    case INTERFACE_TRANSACTION:
      reply.writeString("com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
      return true;
    case TRANSACTION_reboot:
      // The caller must have written this descriptor first; a mismatch throws instead of running
      // the method.
      data.enforceInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
      reboot();
      reply.writeNoException();
      return true;
    case TRANSACTION_recovery:
      data.enforceInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
      recovery();
      reply.writeNoException();
      return true;
    case TRANSACTION_getTerminalInfo:
      data.enforceInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
      terminalInfo = getTerminalInfo();
      reply.writeNoException();
      // A leading int marks presence, 1 followed by the object's fields or 0 alone for null, so
      // the reader knows whether to unparcel.
      if (terminalInfo != null)
      {
        reply.writeInt(1);
        terminalInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
      }
      reply.writeInt(0);
      return true;
    case TRANSACTION_getAppLogs:
      data.enforceInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
      // Java evaluates arguments left to right, so the first string read becomes the first
      // argument.
      String appLogs = getAppLogs(data.readString(), data.readString());
      reply.writeNoException();
      reply.writeString(appLogs);
      return true;
    case TRANSACTION_getSelfTestReport:
    }
    data.enforceInterface("com.unionpay.smartpos.service.system.aidl.AidlSystemManage");
    String selfTestReport = getSelfTestReport();
    reply.writeNoException();
    reply.writeString(selfTestReport);
    return true;
  }
}
