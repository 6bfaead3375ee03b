package cmb.pb.lu;

import android.os.Build;

import cmb.StringDecoder;

public class SysInfo {

	public String release = "";
	public String sdkVersion = "";
	public String model = "";
	public String networkType = "";
	public String deviceId = "";

	public String describe() {
		String description = "";
		try {
			release = Build.VERSION.RELEASE;
			if (release == null) {
				release = "";
			}
			sdkVersion = Build.VERSION.SDK;
			if (sdkVersion == null) {
				sdkVersion = "";
			}
			model = Build.MODEL;
			if (model == null) {
				model = "";
			}
			description = StringDecoder.toString("") + release + StringDecoder.toString("") + StringDecoder.toString("") + sdkVersion + StringDecoder.toString("") + StringDecoder.toString("") + model + StringDecoder.toString("") + StringDecoder.toString("") + deviceId + StringDecoder.toString("") + StringDecoder.toString("") + networkType + StringDecoder.toString("") + StringDecoder.toString("");
		} catch (Exception e) {
			;
		}
		return description;
	}
}
