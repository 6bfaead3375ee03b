/*
 * Stand-in for the UnionPay plugin SDK's device-information collector (closed SDK, not in this
 * tree): answers the device's maker, model and Android version with the caller's key, data and
 * type, as JSON.
 */
package com.unionpay.mobile.device;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoCollector {
	private final Context context;

	public DeviceInfoCollector() {
		this(null);
	}

	public DeviceInfoCollector(Context context) {
		this.context = context;
	}

	public String collect(int type, Context caller, String key, String data, String extra,
			UPDeviceInfoCallback callback, boolean withContext) {
		try {
			JSONObject info = new JSONObject();
			info.put("type", type);
			info.put("key", key);
			info.put("data", data);
			info.put("manufacturer", Build.MANUFACTURER);
			info.put("model", Build.MODEL);
			info.put("os", Build.VERSION.RELEASE);
			if (withContext && context != null) {
				info.put("package", context.getPackageName());
			}
			return info.toString();
		} catch (JSONException e) {
			if (callback != null) {
				callback.onError(e.getMessage());
			}
			return null;
		}
	}
}
