package com.unionpay.smartpos.service.system.aidl;

import android.os.IInterface;
import android.os.RemoteException;

/** The smart-POS system manager: reboot, recovery, terminal information, app logs and self-test. */
public interface AidlSystemManage extends IInterface
{
  void reboot() throws RemoteException;

  void recovery() throws RemoteException;

  TerminalInfo getTerminalInfo() throws RemoteException;

  String getAppLogs(String packageName, String date) throws RemoteException;

  String getSelfTestReport() throws RemoteException;
}
