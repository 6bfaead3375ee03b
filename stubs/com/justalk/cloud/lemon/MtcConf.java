/* Stand-in for the conference engine's MtcConf (closed native engine, not served): a conference's properties. */
package com.justalk.cloud.lemon;

public class MtcConf {
	public static String Mtc_ConfGetProp(int confId, String name) {
		return MtcConf2.property(confId, name);
	}
}
