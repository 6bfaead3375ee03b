/*
 * Defines a cross-process binder contract with five calls: register and unregister a callback, run
 * an OTA command, load-install by two strings, and read CPLC bytes. Stub runs in the serving
 * process and turns each transaction into a call on its abstract methods. Proxy runs in the
 * caller's process and encodes the same calls into parcels, so both sides must write and read
 * fields in the same order for each code. RHGTSM2ServiceError acts as an out-parameter: the Stub
 * gives the implementation a fresh error object, writes it into the reply, and the Proxy copies it
 * into the caller's object.
 */
package com.solrilio.android.tsm2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cmb.shield.InstallDex;

public abstract interface ISEITSM2Service extends IInterface
{
  abstract public void regCallback(ITSM2Callback callback) throws RemoteException;
  
  abstract public void unregCallback(ITSM2Callback callback) throws RemoteException;
  
  abstract public boolean executeOTACmd(RHGData rhgData, RHGTSM2ServiceError error) throws RemoteException;

  abstract public boolean loadInstall(String aidStr, String packageId, RHGTSM2ServiceError e) throws RemoteException;

  abstract public byte[] getCplc(RHGTSM2ServiceError e) throws RemoteException;
  
  abstract public static class Stub extends Binder implements ISEITSM2Service
  {
    /**
     * The descriptor text is repeated as a literal in every token write, enforceInterface check
     * and asInterface lookup, so changing it means changing all of them together.
     */
    private static final String DESCRIPTOR = "com.solrilio.android.tsm2.service.ISEITSM2Service";
    /**
     * These codes differ from ISPTSM2Service, where 4 is getCplc and not loadInstall. The two
     * interfaces cannot share a binder.
     */
    static final int TRANSACTION_executeOTACmd = 3;
    static final int TRANSACTION_getCplc = 5;
    static final int TRANSACTION_loadInstall = 4;
    static final int TRANSACTION_regCallback = 1;
    static final int TRANSACTION_unregCallback = 2;
    
    public Stub()
    {
      InstallDex.stub();
      // Registering this object under the descriptor lets queryLocalInterface find it when the
      // binder is used inside the same process.
      attachInterface(this, "com.solrilio.android.tsm2.service.ISEITSM2Service");
    }
    
    /**
     * Returns null for a null binder, the local Stub itself when the binder lives in this process
     * so calls skip parceling, and otherwise a Proxy that forwards over the binder.
     */
    public static ISEITSM2Service asInterface(IBinder binder)
    {
      ISEITSM2Service service;
      if (binder == null)
      {
        service = null;
      }
      else
      {
        IInterface iInterface = binder.queryLocalInterface("com.solrilio.android.tsm2.service.ISEITSM2Service");
        if ((iInterface != null) && (iInterface instanceof ISEITSM2Service))
          service = (ISEITSM2Service)iInterface;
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
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
    {
      boolean FunctionResult;
      // Codes outside this switch go to Binder's own handling; INTERFACE_TRANSACTION answers with
      // the descriptor.
      switch(code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      case INTERFACE_TRANSACTION:
        reply.writeString("com.solrilio.android.tsm2.service.ISEITSM2Service");
        return true;
      case TRANSACTION_regCallback:
        // enforceInterface reads the token the Proxy wrote first and rejects parcels meant for
        // another interface.
        data.enforceInterface("com.solrilio.android.tsm2.service.ISEITSM2Service");
        IBinder binder = data.readStrongBinder();
        // Wrapping the received binder turns a callback from another process into an ITSM2Callback
        // Proxy that calls back into the sender's Stub; a null binder becomes a null callback.
        ITSM2Callback callback = ITSM2Callback.Stub.asInterface(binder);
        regCallback(callback);
        reply.writeNoException();
        return true;
      case TRANSACTION_unregCallback:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISEITSM2Service");
        IBinder binder2 = data.readStrongBinder();
        ITSM2Callback callback2 = ITSM2Callback.Stub.asInterface(binder2);
        unregCallback(callback2);
        reply.writeNoException();
        return true;
      case TRANSACTION_executeOTACmd:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISEITSM2Service");
        // A leading int says whether an RHGData follows; 0 passes null to the implementation,
        // matching how the Proxy writes a null argument.
        RHGData rhgData = data.readInt() != 0 ? RHGData.CREATOR.createFromParcel(data) : null;
        RHGTSM2ServiceError error = new RHGTSM2ServiceError();
        FunctionResult = executeOTACmd(rhgData, error);
        reply.writeNoException();
        reply.writeInt(FunctionResult ? 1 : 0);
        // error is a local created just above, so this test is always true. The reply is therefore
        // the exception header, the result int, flag 1 and the error fields.
        if (error != null)
        {
          reply.writeInt(1);
          error.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      case TRANSACTION_loadInstall:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISEITSM2Service");
        // Strings are read in the order the Proxy writes them: AID first, then package ID.
        String aidStr = data.readString();
        String packageId = data.readString();
        RHGTSM2ServiceError e = new RHGTSM2ServiceError();
        FunctionResult = loadInstall(aidStr, packageId, e);
        reply.writeNoException();
        reply.writeInt(FunctionResult ? 1 : 0);
        if (e != null)
        {
          reply.writeInt(1);
          e.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      case TRANSACTION_getCplc:
        data.enforceInterface("com.solrilio.android.tsm2.service.ISEITSM2Service");
        RHGTSM2ServiceError cplcError = new RHGTSM2ServiceError();
        byte[] result = getCplc(cplcError);
        reply.writeNoException();
        // writeByteArray puts a length before the bytes, so a null result reaches the Proxy's
        // createByteArray as null.
        reply.writeByteArray(result);
        if (cplcError != null)
        {
          reply.writeInt(1);
          cplcError.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
    }

    private static class Proxy implements ISEITSM2Service
    {
      /**
       * Binder every call is sent through; asBinder also returns it, so the proxy can be passed on
       * as a binder.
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
        return this.mRemote;
      }
      
      @Override
      public boolean executeOTACmd(RHGData rhgData, RHGTSM2ServiceError error) throws RemoteException
      {
        boolean bool = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISEITSM2Service");
          if (rhgData != null)
          {
            data.writeInt(1);
            rhgData.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Flags 0 makes the call synchronous: transact blocks until the Stub has filled the
          // reply.
          this.mRemote.transact(Stub.TRANSACTION_executeOTACmd, data, reply, 0);
          // readException rethrows any exception the service side reported in place of
          // writeNoException, before any result field is read.
          reply.readException();
          int i = reply.readInt();
          if (i != 0)
            bool = true;
          int j = reply.readInt();
          if (j != 0)
          {
            // The caller's error object must be non-null, since the Stub sends the error flag as
            // 1.
            error.readFromParcel(reply);
          }
          return bool;
        }
        finally
        {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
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
          _data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISEITSM2Service");
          mRemote.transact(Stub.TRANSACTION_getCplc, _data, _reply, 0);
          _reply.readException();
          // The byte array comes before the error flag, mirroring the Stub's write order.
          _result = _reply.createByteArray();
          if (0 != _reply.readInt())
            e.readFromParcel(_reply);
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      
      /**
       * Not part of the interface; reports the descriptor this proxy writes as its token.
       */
      public String getInterfaceDescriptor()
      {
        return "com.solrilio.android.tsm2.service.ISEITSM2Service";
      }
      
      @Override
      public void regCallback(ITSM2Callback callback) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISEITSM2Service");
          // A null callback is sent as a null binder, which the Stub turns back into a null
          // callback.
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
          data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISEITSM2Service");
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

      @Override
      public boolean loadInstall(String aidStr, String packageId, RHGTSM2ServiceError e) throws RemoteException {
        boolean _result = false;

        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.solrilio.android.tsm2.service.ISEITSM2Service");
          // These two writes must stay in the order the Stub reads them.
          _data.writeString(aidStr);
          _data.writeString(packageId);

          this.mRemote.transact(Stub.TRANSACTION_loadInstall, _data, _reply, 0);
          _reply.readException();
          _result = 0 != _reply.readInt();
          if (0 != _reply.readInt()) {
            e.readFromParcel(_reply);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
}
