/* Stand-in for the conference engine's MtcCall (closed native engine, not served): there are no one-to-one calls here. */
package com.justalk.cloud.lemon;

public class MtcCall {
	public static boolean Mtc_CallHasVideo(int callId) {
		return false;
	}

	public static String Mtc_CallGetName(int callId) {
		return "";
	}

	public static String Mtc_CallGetPeerUri(int callId) {
		return "";
	}

	public static String Mtc_CallGetPeerDisplayName(int callId) {
		return "";
	}
}
