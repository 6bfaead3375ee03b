/*
 * Stand-in for the liveness SDK's LivessCallback (closed native SDK, not served): the preparation
 * stage passed, an action was seen (code 600-605 with its frame), or detection failed (code).
 */
package cn.lansatec.callback;

public interface LivessCallback {
	void onPrepareSuccess();

	void onActionResult(int code, byte[] frame);

	void onLivenessFail(int code);
}
