/* Stand-in for the liveness SDK's FrameInfoCallback (closed native SDK, not served): frames handled per second. */
package cn.lansatec.callback;

public interface FrameInfoCallback {
	void onFrameRate(int rate);
}
