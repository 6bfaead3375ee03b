// Stand-in for the X5 webview's ValueCallback (the X5 SDK is not served).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
	void onReceiveValue(T value);
}
