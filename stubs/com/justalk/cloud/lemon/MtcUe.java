/*
 * Stand-in for the conference engine's MtcUe (closed native engine, not served): the user logged in
 * to the engine. Mtc_UeLogin stands for the engine's login, which the SDK's client does.
 */
package com.justalk.cloud.lemon;

public class MtcUe {
	private static String uid = "";

	public static void Mtc_UeLogin(String userId) {
		uid = userId == null ? "" : userId;
	}

	public static String Mtc_UeGetUid() {
		return uid;
	}

	public static String Mtc_UeGetUri() {
		return MtcUser.Mtc_UserFormUri(MtcUser.EN_MTC_USER_ID_USERNAME, uid);
	}
}
