package cmb;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

/**
 * A JavaScript alert/confirm/prompt that waits for the user: holds the page's JsResult and the dialog
 * showing it, answers the page exactly once and closes the dialog. The first argument names who asked
 * (callers pass null); it is not needed to answer.
 */
public class PendingJsResult {
	private final JsResult result;
	private AlertDialog dialog = null;
	private boolean answered = false;

	public PendingJsResult(Object owner, JsResult result) {
		this.result = result;
	}

	/** The dialog that shows the request (closed when the request is answered). */
	public void attach(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void confirm() {
		if (answer()) {
			result.confirm();
		}
	}

	/** Confirms a prompt with the text entered. */
	public void confirmValue(String value) {
		if (answer()) {
			if (result instanceof JsPromptResult) {
				((JsPromptResult) result).confirm(value);
			} else {
				result.confirm();
			}
		}
	}

	public void cancel() {
		if (answer()) {
			result.cancel();
		}
	}

	private synchronized boolean answer() {
		if (answered) {
			return false;
		}
		answered = true;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		return true;
	}
}
