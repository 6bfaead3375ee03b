/*
 * Carries an exception's class name and message through a Parcel and rebuilds or throws it on the
 * other side. The constructors and setError store both as strings, with null stored as empty;
 * writeToParcel writes them, and the Parcel constructor and readFromParcel read them in the same
 * order. createException rebuilds the exception by reflection and throwException throws it. An
 * empty class name means no error: createException returns null and throwException returns
 * normally.
 */
package com.solrilio.android.tsm2.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cmb.shield.InstallDex;

public class RHGTSM2ServiceError implements Parcelable
{
    static
    {
        InstallDex.stub();
    }

    private static String     TAG_LOG = "RHGSEI20TSMServiceError";		
    private       String     mClazz;
    private       String     mMessage;
    
    public RHGTSM2ServiceError()
    {
        mClazz   = "";
        mMessage = "";
    }
    
    private RHGTSM2ServiceError(Parcel source)
    {
        mClazz   = source.readString();
        mMessage = source.readString();
    }
    
    public RHGTSM2ServiceError(String clazz,String message)
    {
        mClazz   = (clazz   == null?"":clazz   );
        mMessage = (message == null?"":message );
    }
                
    public void clear()
    {
        mClazz   = "";
        mMessage = "";
    }
    
    /**
     * With no message, the no-argument constructor is used; otherwise the String constructor is,
     * so "java.lang.IllegalStateException" with "busy" gives new IllegalStateException("busy"). If
     * the class is missing, is not an Exception, or lacks that constructor, a plain Exception
     * carrying the message is returned instead.
     */
    public Exception createException()
    {
        Exception resultException = null;
        try{
            if(mClazz.length() == 0){
               resultException = null;
            } else {
               if(mMessage.length() == 0){
                  resultException = (Exception)Class.forName(mClazz)
                                                .newInstance();
               } else {
                   Log.d(TAG_LOG,"mClazz: " + mClazz);
                   Log.d(TAG_LOG,"mMessage: " + mMessage);
                  resultException =
                  (Exception)Class.forName(mClazz)
                                  .getConstructor(String.class)
                                  .newInstance(mMessage);
               }
            }
        }catch(Exception e){
            Log.e(TAG_LOG,
                  "Failed to constructor,error msg: " + e.getMessage()
                  );
            resultException = new Exception(mMessage);
        }
        return resultException; 
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    
    /**
     * Reuses this instance and must read in the order writeToParcel writes.
     */
    public void readFromParcel(Parcel source)
    {
        mClazz   = source.readString();
        mMessage = source.readString();
    }

    /**
     * Stores the fully qualified name, which Class.forName in createException can load.
     */
    public void setError(Class clazz,String message)
    {
        mClazz   = (clazz   == null?"":clazz.getName()  );
        mMessage = (message == null?"":message          );
    }
    
    /**
     * A rebuilt RuntimeException is thrown as is; any other exception reaches callers as a
     * java.lang.Exception whose cause is the rebuilt one.
     */
    public void throwException() throws Exception
    {
        Exception e = createException();
        if(e != null){
           if(e instanceof RuntimeException){
              Log.d(TAG_LOG,"Exception is runtimeException.");
              throw (RuntimeException)e; 
           } else {
              Log.d(TAG_LOG,"throw exception.");
              throw new Exception(e);    
           }
        }
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match the two readString calls on the reading side.
        dest.writeString(mClazz);
        dest.writeString(mMessage); 
    }
    
    public static final Parcelable.Creator<RHGTSM2ServiceError> CREATOR = new Parcelable.Creator<RHGTSM2ServiceError>()
    {
        {
            InstallDex.stub();
        }

        public RHGTSM2ServiceError createFromParcel(Parcel source)
        {
            return new RHGTSM2ServiceError(source);
        }

        public RHGTSM2ServiceError[] newArray(int size)
        {
            return new RHGTSM2ServiceError[size];
        }
    };

}
