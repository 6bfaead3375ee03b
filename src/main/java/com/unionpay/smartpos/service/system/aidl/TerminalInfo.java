package com.unionpay.smartpos.service.system.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** The terminal's identity as the system manager reports it: serial number and model. */
public class TerminalInfo implements Parcelable
{
  public String serialNo = "";
  public String model = "";

  public TerminalInfo()
  {
  }

  TerminalInfo(Parcel in)
  {
    serialNo = in.readString();
    model = in.readString();
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(serialNo);
    dest.writeString(model);
  }

  public static final Parcelable.Creator<TerminalInfo> CREATOR = new Parcelable.Creator<TerminalInfo>()
  {
    public TerminalInfo createFromParcel(Parcel in)
    {
      return new TerminalInfo(in);
    }

    public TerminalInfo[] newArray(int size)
    {
      return new TerminalInfo[size];
    }
  };
}
