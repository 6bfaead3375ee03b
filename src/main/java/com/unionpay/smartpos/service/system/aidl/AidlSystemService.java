package com.unionpay.smartpos.service.system.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The smart-POS system service: hands out its app manager and system manager binders. */
public interface AidlSystemService extends IInterface
{
  IBinder getAppManager() throws RemoteException;

  IBinder getSystemManager() throws RemoteException;
}
