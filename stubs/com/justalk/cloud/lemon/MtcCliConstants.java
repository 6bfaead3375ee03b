/* Stand-in for the conference engine's MtcCliConstants (closed native engine, not served); no constant is used by name. */
package com.justalk.cloud.lemon;

public interface MtcCliConstants {
}
