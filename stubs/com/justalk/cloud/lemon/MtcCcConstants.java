/* Stand-in for the conference engine's MtcCcConstants (closed native engine, not served); no constant is used by name. */
package com.justalk.cloud.lemon;

public interface MtcCcConstants {
}
