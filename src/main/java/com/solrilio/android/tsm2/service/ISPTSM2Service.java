/*
 * Declares a four-call binder contract: callback registration and removal, OTA command execution
 * and CPLC retrieval. Stub decodes incoming transactions in the serving process and Proxy encodes
 * them in the caller's, so both must use the same codes and field order. The error parameter is an
 * out-value: the service fills a fresh object, which is parceled back and read into the caller's
 * object.
 */
package com.solrilio.android.tsm2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cmb.shield.InstallDex;

public abstract interface ISPTSM2Service extends IInterface
{
  abstract public void regCallback(ITSM2Callback callback) throws RemoteException;
  
  abstract public void unregCallback(ITSM2Callback callback) throws RemoteException;
  
  abstract public boolean executeOTACmd(RHGData rhgData, RHGTSM2ServiceError error) throws RemoteException;

  abstract public byte[] getCplc(RHGTSM2ServiceError e) throws RemoteException;
  
  abstract public static class Stub extends Binder implements ISPTSM2Service
  {
    private static final String DESCRIPTOR = "com.solrilio.android.tsm2.service.ISPTSM2Service";
    /**
     * These codes are all that route a transaction to a method, so Stub and Proxy must use the
     * same values.
     */
    static final int TRANSACTION_executeOTACmd = 3;
    static final int TRANSACTION_getCplc = 4;
    static final int TRANSACTION_regCallback = 1;
    static final int TRANSACTION_unregCallback = 2;
    
    public Stub()
    {
      InstallDex.stub();
      attachInterface(this, "com.solrilio.android.tsm2.service.ISPTSM2Service");
    }

    /**
     * A binder in the same process yields the local Stub directly, any other binder gets a Proxy,
     * and null yields null.
     */
    public static ISPTSM2Service asInterface(IBinder binder)
    {
      ISPTSM2Service service;
      if (binder == null)
      {
        service = null;
      }
      else
      {
        IInterface iInterface = binder.queryLocalInterface("com.solrilio.android.tsm2.service.ISPTSM2Service");
        if ((iInterface != null) && (iInterface instanceof ISPTSM2Service))
          service = (ISPTSM2Service) iInterface;
        else
          service = new Proxy(binder);
      }
      return service;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // bool is never changed, so every handled code returns true to mark the transaction as
      // consumed.
      boolean bool = true;
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.solrilio.android.tsm2.service.ISPTSM2Service");
        return bool;
      case TRANSACTION_regCallback:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISPTSM2Service");
        // The sender's callback binder becomes a local object or a Proxy back to the sender; a
        // null binder gives a null callback.
        IBinder binder = data.readStrongBinder();
        ITSM2Callback callback = ITSM2Callback.Stub.asInterface(binder);
        regCallback(callback);
        reply.writeNoException();
        return bool;
      case TRANSACTION_unregCallback:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISPTSM2Service");
        IBinder binder2 = data.readStrongBinder();
        ITSM2Callback callback2 = ITSM2Callback.Stub.asInterface(binder2);
        unregCallback(callback2);
        reply.writeNoException();
        return bool;
      case TRANSACTION_executeOTACmd:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISPTSM2Service");
        // Flag int 1 followed by the RHGData fields, or 0 for null, as the Proxy writes them.
        RHGData rhgData = data.readInt() != 0 ? RHGData.CREATOR.createFromParcel(data) : null;
        RHGTSM2ServiceError error = new RHGTSM2ServiceError();
        boolean result = executeOTACmd(rhgData, error);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        // error was created just above and is never null, so this branch runs: exception header,
        // result int, flag 1, error fields.
        if (error != null)
        {
          reply.writeInt(1);
          error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return bool;
        }
        reply.writeInt(0);
        return bool;
      case TRANSACTION_getCplc:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISPTSM2Service");
        RHGTSM2ServiceError cplcError = new RHGTSM2ServiceError();
        // The implementation can fill cplcError while producing the bytes; a null array is
        // parceled as null.
        byte[] _result = getCplc(cplcError);
        reply.writeNoException();
        reply.writeByteArray(_result);
        if (cplcError != null)
        {
          reply.writeInt(1);
          cplcError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return bool;
        }
        reply.writeInt(0);
      }
      // Reached only when the getCplc case writes flag 0.
      return bool;
    }
    
    private static class Proxy implements ISPTSM2Service
    {
      /**
       * Binder every proxied call is sent through; asBinder hands it back unchanged.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        InstallDex.stub();
        mRemote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      @Override
      public boolean executeOTACmd(RHGData rhgData, RHGTSM2ServiceError error) throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISPTSM2Service");
          if (rhgData != null)
          {
            data.writeInt(1);
            rhgData.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(Stub.TRANSACTION_executeOTACmd, data, reply, 0);
          // Rethrows an exception reported by the service before any result field is read.
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            bool = true;
          int j = reply.readInt();
          if (j != 0)
          {
            // The caller must pass a non-null error, since the Stub sends the flag as 1.
            error.readFromParcel(reply);
          }
          return bool;
        }
        finally
        {
          // Recycled in finally so the parcels return to the pool even when the call throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public byte[] getCplc(RHGTSM2ServiceError e) throws RemoteException {
        byte[] _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
          _data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISPTSM2Service");
          mRemote.transact(Stub.TRANSACTION_getCplc, _data, _reply, 0);
          _reply.readException();
          // Read before the error flag, in the order the Stub wrote them.
          _result = _reply.createByteArray();
          if (0 != _reply.readInt()) {
            e.readFromParcel(_reply);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.solrilio.android.tsm2.service.ISPTSM2Service";
      }
      
      @Override
      public void regCallback(ITSM2Callback callback) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISPTSM2Service");
          // A null callback travels as a null binder.
          if (callback != null)
          {
            IBinder binder = callback.asBinder();
            data.writeStrongBinder(binder);
          }
          else
          {
            data.writeStrongBinder(null);
          }
          this.mRemote.transact(Stub.TRANSACTION_regCallback, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void unregCallback(ITSM2Callback callback) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISPTSM2Service");
          if (callback != null)
          {
            IBinder binder = callback.asBinder();
            data.writeStrongBinder(binder);
          }
          else
          {
            data.writeStrongBinder(null);
          }
          this.mRemote.transact(Stub.TRANSACTION_unregCallback, data, reply, 0);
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
