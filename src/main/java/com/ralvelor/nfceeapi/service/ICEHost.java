/*
 * Defines a Binder interface of five calls keyed by a name string: two setters that take typed
 * byte data, a reset, a send and a receive. Callers get an ICEHost from Stub.asInterface, which
 * returns the local object when the binder lives in the same process and otherwise wraps the
 * binder in Proxy. Each Proxy method writes the descriptor token and its arguments into a Parcel,
 * calls transact with a fixed code, then reads an exception marker and any result. Stub.onTransact
 * on the service side reads the same fields in the same order, calls the abstract method and
 * writes the reply.
 */
package com.ralvelor.nfceeapi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cmb.shield.InstallDex;

public abstract interface ICEHost extends IInterface
{
  public abstract byte[] receiveCEFromHost(String name)
    throws RemoteException;

  public abstract void resetCEFromHostType(String name)
    throws RemoteException;

  public abstract boolean sendCEFromHost(String name, byte[] data)
    throws RemoteException;

  public abstract boolean setCEFromHostTypeA(String name, byte code, byte[] data, byte[] extra)
    throws RemoteException;

  public abstract boolean setCEFromHostTypeB(String name, byte[] data, byte[] extra, int code)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ICEHost
  {
    /**
     * Transaction codes that Proxy sends and onTransact matches; both use literal numbers rather
     * than these constants, so a changed code must be changed in all three places.
     */
    static final int TRANSACTION_receiveCEFromHost = 5;
    static final int TRANSACTION_resetCEFromHostType = 3;
    static final int TRANSACTION_sendCEFromHost = 4;
    static final int TRANSACTION_setCEFromHostTypeA = 1;
    static final int TRANSACTION_setCEFromHostTypeB = 2;
    /**
     * Proxy writes this descriptor as the interface token, and enforceInterface in onTransact
     * checks it, so a parcel meant for another interface is rejected.
     */
    private static final String DESCRIPTOR = "com.ralvelor.nfceeapi.service.ICEHost";

    public Stub()
    {
      InstallDex.stub();
      // Registers this object under the descriptor so that queryLocalInterface in asInterface
      // finds it when caller and service share a process.
      attachInterface(this, "com.ralvelor.nfceeapi.service.ICEHost");
    }

    public static ICEHost asInterface(IBinder binder)
    {
      ICEHost host;
      // A null binder yields null rather than a Proxy that would fail on its first call.
      if (binder == null)
      {
        host = null;
      }
      else
      {
        IInterface iin = binder.queryLocalInterface("com.ralvelor.nfceeapi.service.ICEHost");
        // On a local hit, calls go straight to the object with no parceling; otherwise every call
        // is marshalled through Proxy and transact.
        if ((iin != null) && ((iin instanceof ICEHost)))
          host = (ICEHost)iin;
        else
          host = new Proxy(binder);
      }
      return host;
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
      // The read order must match Proxy.setCEFromHostTypeA: name, one byte, then two arrays.
      case 1:
      {
        data.enforceInterface("com.ralvelor.nfceeapi.service.ICEHost");
        String name = data.readString();
        byte typeCode = data.readByte();
        byte[] typeData = data.createByteArray();
        byte[] typeExtra = data.createByteArray();
        boolean result = setCEFromHostTypeA(name, typeCode, typeData, typeExtra);
        reply.writeNoException();
        // writeNoException comes first so Proxy's readException consumes it before the boolean,
        // which is sent as 1 or 0.
        reply.writeInt(result ? 1 : 0);
        break;
      }
      // Unlike type A, the code comes last and is a full int, matching the order in which
      // Proxy.setCEFromHostTypeB writes.
      case 2:
      {
        data.enforceInterface("com.ralvelor.nfceeapi.service.ICEHost");
        String name = data.readString();
        byte[] typeData = data.createByteArray();
        byte[] typeExtra = data.createByteArray();
        int typeCode = data.readInt();
        boolean result = setCEFromHostTypeB(name, typeData, typeExtra, typeCode);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        break;
      }
      case 3:
      {
        data.enforceInterface("com.ralvelor.nfceeapi.service.ICEHost");
        String name = data.readString();
        // The reply carries only the no-exception marker, since there is no return value.
        resetCEFromHostType(name);
        reply.writeNoException();
        break;
      }
      case 4:
      {
        data.enforceInterface("com.ralvelor.nfceeapi.service.ICEHost");
        String name = data.readString();
        byte[] payload = data.createByteArray();
        boolean result = sendCEFromHost(name, payload);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        break;
      }
      case 5:
      {
        data.enforceInterface("com.ralvelor.nfceeapi.service.ICEHost");
        String name = data.readString();
        byte[] received = receiveCEFromHost(name);
        reply.writeNoException();
        // A null array from receiveCEFromHost is written as a null marker, and createByteArray in
        // Proxy turns it back into null.
        reply.writeByteArray(received);
        break;
      }
      // IBinder's interface-descriptor query is answered with the descriptor and needs no
      // enforceInterface check.
      case 1598968902:
        reply.writeString("com.ralvelor.nfceeapi.service.ICEHost");
        break;
      default:
        // Codes not listed here go to Binder's default handling, which sets the returned flag.
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class Proxy
      implements ICEHost
    {
      /**
       * Every call is transacted on this remote binder, and asBinder also returns it so the proxy
       * can be passed on.
       */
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
        return "com.ralvelor.nfceeapi.service.ICEHost";
      }

      public byte[] receiveCEFromHost(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralvelor.nfceeapi.service.ICEHost");
          data.writeString(name);
          // Flags 0 makes the call synchronous, so the reply is filled before readException runs.
          this.mRemote.transact(5, data, reply, 0);
          // Rethrows any exception the service recorded before the array is read.
          reply.readException();
          byte[] received = reply.createByteArray();
          return received;
        }
        finally
        {
          // Both parcels go back to the pool even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public void resetCEFromHostType(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralvelor.nfceeapi.service.ICEHost");
          data.writeString(name);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean sendCEFromHost(String name, byte[] payload)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralvelor.nfceeapi.service.ICEHost");
          data.writeString(name);
          data.writeByteArray(payload);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          // Any nonzero int counts as true; the stub writes 1 for true, so status 1 gives true and
          // 0 leaves the default false.
          if (status != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean setCEFromHostTypeA(String name, byte code, byte[] typeData, byte[] typeExtra)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralvelor.nfceeapi.service.ICEHost");
          data.writeString(name);
          // One byte here against an int for type B; writing the wrong width would shift every
          // later field that the stub reads.
          data.writeByte(code);
          data.writeByteArray(typeData);
          data.writeByteArray(typeExtra);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }

      public boolean setCEFromHostTypeB(String name, byte[] typeData, byte[] typeExtra, int code)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ralvelor.nfceeapi.service.ICEHost");
          data.writeString(name);
          data.writeByteArray(typeData);
          data.writeByteArray(typeExtra);
          // The int follows the two arrays, which is where case 2 of onTransact reads it.
          data.writeInt(code);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status != 0)
            result = true;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
