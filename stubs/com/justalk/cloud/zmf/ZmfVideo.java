/* Stand-in for the media engine's ZmfVideo (closed native engine, not served): the screen-capture camera's name. */
package com.justalk.cloud.zmf;

public class ZmfVideo {
	public static final String CaptureScreen = "ZmfCaptureScreen";
}
