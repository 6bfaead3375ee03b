/* Stand-in for the conference engine's MtcProf (closed native engine, not served): provisioning is kept in memory. */
package com.justalk.cloud.lemon;

public class MtcProf {
	public static int Mtc_ProfSaveProvision() {
		return MtcConstants.ZOK;
	}
}
