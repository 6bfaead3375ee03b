// Stand-in for the zhaohu SDK's QRCodeManager (closed SDK): reads a scan's text from the result
// intent, under zxing's SCAN_RESULT extra.
package com.mb.zhaohusdk.utils;

import android.content.Intent;

public class QRCodeManager {

	public static final String SCAN_RESULT = "SCAN_RESULT";

	public static Result parseActivityResult(Intent intent) {
		return new Result(intent == null ? null : intent.getStringExtra(SCAN_RESULT));
	}

	public static class Result {
		private final String contents;

		Result(String contents) {
			this.contents = contents;
		}

		public String getContents() {
			return contents;
		}
	}
}
