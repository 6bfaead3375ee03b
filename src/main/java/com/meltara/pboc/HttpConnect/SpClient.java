package com.meltara.pboc.HttpConnect;

import java.util.Hashtable;

import com.meltara.pboc.util.Constants;
import com.meltara.pboc.util.Encoder;

/**
 * The bank's SP (service provider) server: asks it to install, delete, lock or unlock the e-cash
 * applet on this SE. init sets the server's address and the SE's CPLC; each request posts the
 * operation with the SE id, the CPLC, the phone number, the card type and the AID, and the answer
 * (result=succ&function_caller_id=..&service_id=..) gives the ids of the TSM command, or null.
 */
public class SpClient {
	private static String url;
	private static byte[] cplc;
	private static MobileNetInfo info;

	public static void init(String spUrl, byte[] cplcData, MobileNetInfo mobileNetInfo) {
		url = spUrl;
		cplc = cplcData;
		info = mobileNetInfo;
	}

	public static SpResponseData requestInstall() {
		return request("install");
	}

	public static SpResponseData requestDelete() {
		return request("delete");
	}

	public static SpResponseData requestLock() {
		return request("lock");
	}

	public static SpResponseData requestUnlock() {
		return request("unlock");
	}

	private static SpResponseData request(String operation) {
		if (url == null) {
			return null;
		}
		Hashtable params = new Hashtable();
		params.put("type", "app_mgmt");
		params.put("opcode", operation);
		params.put("se_id", MobileNetInfo.seId);
		params.put("cplc", cplc == null ? "" : Encoder.bytes2hex(cplc));
		params.put("mobile", MobileNetInfo.mobile);
		params.put("card_type", MobileNetInfo.cardType);
		params.put("aid", Constants.APPLICATION_AID_16);
		StringBuffer answer = new StringBuffer();
		if (new AndoridHttpClient().sendRequest(url, params, answer) != 0) {
			return null;
		}
		Hashtable fields = new Hashtable();
		for (String item : answer.toString().trim().split("&")) {
			int eq = item.indexOf('=');
			if (eq > 0) {
				fields.put(item.substring(0, eq), item.substring(eq + 1));
			}
		}
		if (!"succ".equals(fields.get("result")) || fields.get("function_caller_id") == null
				|| fields.get("service_id") == null) {
			return null;
		}
		return new SpResponseData((String) fields.get("function_caller_id"), (String) fields.get("service_id"));
	}
}
