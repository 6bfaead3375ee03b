/*
 * Binder contract the service uses to report back to the client: a connection notice, completion
 * with a success flag, and an exception message. The client implements Stub and passes its binder
 * to regCallback; the service calls the Proxy that asInterface builds, and each call crosses back
 * to the client's onTransact. Calls are synchronous and each reply carries an exception header, so
 * a failure in the client's handler surfaces as an exception where the service made the call.
 */
package com.solrilio.android.tsm2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cmb.shield.InstallDex;

public abstract interface ITSM2Callback extends IInterface
{
  public abstract void onServiceConnected() throws RemoteException;

  abstract public void onFinished(boolean success) throws RemoteException;
  
  abstract public void exceptionCaught(String message) throws RemoteException;
  
  abstract public static class Stub extends Binder implements ITSM2Callback
  {
    private static final String DESCRIPTOR = "com.solrilio.android.tsm2.service.ITSM2Callback";
    /**
     * Codes are not in declaration order: onFinished is 1, exceptionCaught 2, onServiceConnected
     * 3.
     */
    static final int TRANSACTION_exceptionCaught = 2;
    static final int TRANSACTION_onFinished = 1;
    static final int TRANSACTION_onServiceConnected = 3;
    
    public Stub()
    {
      InstallDex.stub();
      attachInterface(this, "com.solrilio.android.tsm2.service.ITSM2Callback");
    }
    
    /**
     * Null gives null, a binder in this process gives the local Stub, any other gives a Proxy.
     */
    public static ITSM2Callback asInterface(IBinder binder)
    {
      ITSM2Callback callback;
      if (binder == null)
      {
        callback = null;
      }
      else
      {
        IInterface iInterface = binder.queryLocalInterface("com.solrilio.android.tsm2.service.ITSM2Callback");
        if ((iInterface != null) && (iInterface instanceof ITSM2Callback))
          callback = (ITSM2Callback)iInterface;
        else
          callback = new Proxy(binder);
      }
      return callback;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // bool is never changed, so each handled code returns true.
      boolean bool = true;
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.solrilio.android.tsm2.service.ITSM2Callback");
        return bool;
      case TRANSACTION_onFinished:
        data.enforceInterface("com.solrilio.android.tsm2.service.ITSM2Callback");
        // Any nonzero int becomes true, since bool is true at this point.
        onFinished((data.readInt() != 0) ? bool : false);
        reply.writeNoException();
        return bool;
      case TRANSACTION_exceptionCaught:
        data.enforceInterface("com.solrilio.android.tsm2.service.ITSM2Callback");
        // The message may be null if the Proxy was given null.
        exceptionCaught(data.readString());
        reply.writeNoException();
        return bool;
      case TRANSACTION_onServiceConnected:
        data.enforceInterface("com.solrilio.android.tsm2.service.ITSM2Callback");
        onServiceConnected();
        reply.writeNoException();
        return bool;
      }
    }
    
    private static class Proxy implements ITSM2Callback
    {
      /**
       * Binder of the client's Stub that every callback is sent to.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        InstallDex.stub();
        this.mRemote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      @Override
      public void exceptionCaught(String message) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ITSM2Callback");
          // The message is the only field after the token, matching the single readString in the
          // Stub.
          data.writeString(message);
          this.mRemote.transact(Stub.TRANSACTION_exceptionCaught, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.solrilio.android.tsm2.service.ITSM2Callback";
      }
      
      @Override
      public void onFinished(boolean success) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ITSM2Callback");
          // Encoded as 1/0 to match the int read in onTransact's TRANSACTION_onFinished case.
          data.writeInt(success ? 1 : 0);
          this.mRemote.transact(Stub.TRANSACTION_onFinished, data, reply, 0);
          // Rethrows an exception raised in the client's onFinished.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
	  
      @Override
      public void onServiceConnected() throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ITSM2Callback");
          // No arguments follow the token; the call carries only the interface check.
          this.mRemote.transact(Stub.TRANSACTION_onServiceConnected, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
