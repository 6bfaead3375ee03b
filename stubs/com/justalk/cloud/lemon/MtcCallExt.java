/* Stand-in for the conference engine's MtcCallExt (closed native engine, not served). */
package com.justalk.cloud.lemon;

public class MtcCallExt {
	public static String Mtc_CallGetServerCallId(int callId) {
		return "";
	}
}
