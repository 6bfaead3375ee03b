/* Stand-in for the conference engine's MtcConstants (closed native engine, not served). */
package com.justalk.cloud.lemon;

public class MtcConstants {
	public static final int ZOK = 0;
	public static final int ZFAILED = 1;
}
