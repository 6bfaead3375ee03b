/* Stand-in for the conference engine's MtcUser (closed native engine, not served): user URIs "[type:id@cloud]". */
package com.justalk.cloud.lemon;

public class MtcUser {
	public static final int EN_MTC_USER_ID_USERNAME = 1;
	public static final int EN_MTC_USER_ID_PHONE = 2;

	public static String Mtc_UserFormUri(int type, String id) {
		return "[" + (type == EN_MTC_USER_ID_PHONE ? "phone" : "username") + ":" + id + "@cloud]";
	}
}
