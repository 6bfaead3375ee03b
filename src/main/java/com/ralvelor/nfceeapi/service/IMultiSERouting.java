/*
 * Defines a Binder interface with one call that sends a name and an array of MultiSERoutingInfo to
 * a service and gets back a boolean. Stub.asInterface returns the local object for same-process
 * callers and a Proxy otherwise. Proxy parcels the name and the typed array under transaction code
 * 1, and Stub.onTransact rebuilds the array with MultiSERoutingInfo.CREATOR before it calls
 * setMultiSERoutingTable.
 */
package com.ralvelor.nfceeapi.service;

import android.nfc.MultiSERoutingInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cmb.shield.InstallDex;

public abstract interface IMultiSERouting extends IInterface
{
  public abstract boolean setMultiSERoutingTable(String name, MultiSERoutingInfo[] routingInfos)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IMultiSERouting
  {
    static final int TRANSACTION_setMultiSERoutingTable = 1;
    private static final String DESCRIPTOR = "com.ralvelor.nfceeapi.service.IMultiSERouting";

    public Stub()
    {
      InstallDex.stub();
      // Lets queryLocalInterface return this object for a same-process caller, skipping Proxy.
      attachInterface(this, "com.ralvelor.nfceeapi.service.IMultiSERouting");
    }

    public static IMultiSERouting asInterface(IBinder binder)
    {
      IMultiSERouting routing;
      if (binder == null)
      {
        routing = null;
      }
      else
      {
        IInterface iin = binder.queryLocalInterface("com.ralvelor.nfceeapi.service.IMultiSERouting");
        if ((iin != null) && ((iin instanceof IMultiSERouting)))
          routing = (IMultiSERouting)iin;
        else
          routing = new Proxy(binder);
      }
      return routing;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
      {
        data.enforceInterface("com.ralvelor.nfceeapi.service.IMultiSERouting");
        String name = data.readString();
        // createTypedArray uses CREATOR to rebuild each element; it pairs with writeTypedArray in
        // Proxy, and a null array sent by Proxy arrives as null.
        MultiSERoutingInfo[] routingInfos = (MultiSERoutingInfo[])data.createTypedArray(MultiSERoutingInfo.CREATOR);
        boolean result = setMultiSERoutingTable(name, routingInfos);
        reply.writeNoException();
        // The exception marker comes before the result, which is 1 for true and 0 for false.
        reply.writeInt(result ? 1 : 0);
        break;
      }
      case 1598968902:
        reply.writeString("com.ralvelor.nfceeapi.service.IMultiSERouting");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class Proxy
      implements IMultiSERouting
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        InstallDex.stub();
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.ralvelor.nfceeapi.service.IMultiSERouting";
      }

      public boolean setMultiSERoutingTable(String name, MultiSERoutingInfo[] routingInfos)
        throws RemoteException
      {
        // The result starts true and flips only when the reply reads 0, so any nonzero status
        // means true. If transact or readException throws, the exception propagates and this
        // default is never returned.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralvelor.nfceeapi.service.IMultiSERouting");
          data.writeString(name);
          // Each element is flattened by its own writeToParcel with flag 0, in the layout that
          // CREATOR reads back.
          data.writeTypedArray(routingInfos, 0);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status == 0)
            result = false;
        }
        finally
        {
          // Recycled in finally so the parcels return to the pool on error too.
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
