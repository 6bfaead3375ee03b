// Stand-in for the zhaohu SDK's QRCode (closed SDK): a code is the SDK's own channel code when it
// has the SDK's scheme (see QRCodeUtil for the format).
package com.mb.zhaohusdk.utils;

import android.net.Uri;

public class QRCode {

	public static final String SCHEME = "zhaohu";

	public static boolean isMyChannel(String content) {
		return content != null && SCHEME.equals(Uri.parse(content).getScheme());
	}
}
