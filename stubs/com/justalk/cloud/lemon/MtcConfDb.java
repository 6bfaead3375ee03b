/* Stand-in for the conference engine's MtcConfDb (closed native engine, not served): members are named by user id. */
package com.justalk.cloud.lemon;

public class MtcConfDb {
	public static boolean Mtc_ConfDbGetUseUid() {
		return true;
	}
}
