/*
 * Parcelable carrying three strings, a caller ID, a service ID and a TSM type, as the argument of
 * executeOTACmd. writeToParcel and CREATOR must keep the same field order. Fields start as empty
 * strings, but a null set before parceling comes back as null.
 */
package com.solrilio.android.tsm2.service;

import android.os.Parcel;
import android.os.Parcelable;

import cmb.shield.InstallDex;

public class RHGData
  implements Parcelable
{
  public static final Parcelable.Creator<RHGData> CREATOR;
  private String functionCallerID = "";
  private String serviceID = "";
  private String tsmType = "";

  static
  {
    InstallDex.stub();
    // Reads the three strings in the order writeToParcel writes them, overwriting the empty-string
    // defaults of the new object with whatever was sent, null included.
    CREATOR = new Parcelable.Creator<RHGData>() {
      {
        InstallDex.stub();
      }
      
      @Override
      public RHGData createFromParcel(Parcel parcel) {
        RHGData data = new RHGData();
        String str = parcel.readString();
        data.setFunctionCallerID(str);
        str = parcel.readString();
        data.setServiceID(str);
        str = parcel.readString();
        data.setTsmType(str);
        return data;
      }
      
      @Override
      public RHGData[] newArray(int size) {
        return new RHGData[size];
      }
    };
  }

  @Override
  public int describeContents()
  {
    // 0 because the object holds no file descriptors.
    return 0;
  }
  
  public String getFunctionCallerID()
  {
    return functionCallerID;
  }
  
  public String getServiceID()
  {
    return serviceID;
  }
  
  public String getTsmType()
  {
    return tsmType;
  }
  
  public void setFunctionCallerID(String functionCallerID)
  {
    this.functionCallerID = functionCallerID;
  }
  
  public void setServiceID(String serviceID)
  {
    this.serviceID = serviceID;
  }
  
  public void setTsmType(String tsmType)
  {
    this.tsmType = tsmType;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    String str = functionCallerID;
    parcel.writeString(str);
    str = serviceID;
    parcel.writeString(str);
    str = tsmType;
    parcel.writeString(str);
  }
}
