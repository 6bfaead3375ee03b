/*
 * Stand-in for android.nfc.MultiSERoutingInfo, a hidden class of NXP's NFC framework (part of the
 * device's system image, not of the SDK): one routing entry of the multi-SE routing table, an AID
 * and the secure element it is routed to.
 */
package android.nfc;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiSERoutingInfo implements Parcelable {
	public byte[] aid;
	public String seName;

	public MultiSERoutingInfo(byte[] aid, String seName) {
		this.aid = aid;
		this.seName = seName;
	}

	MultiSERoutingInfo(Parcel in) {
		aid = in.createByteArray();
		seName = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(aid);
		dest.writeString(seName);
	}

	public static final Parcelable.Creator<MultiSERoutingInfo> CREATOR = new Parcelable.Creator<MultiSERoutingInfo>() {
		public MultiSERoutingInfo createFromParcel(Parcel in) {
			return new MultiSERoutingInfo(in);
		}

		public MultiSERoutingInfo[] newArray(int size) {
			return new MultiSERoutingInfo[size];
		}
	};
}
