package cmb;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.webkit.WebView;

/**
 * NFC card functions for a page (detecting the device card number kept in the secure element). The
 * secure-element SDK is not part of the app: the page hears false with the reason, "no nfc" when the
 * device has no NFC, "nfc off" when it is switched off, else "unsupported".
 */
public class NfcHelper extends WebCommand {

	public NfcHelper(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(String url) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		String reason;
		if (adapter == null) {
			reason = "no nfc";
		} else if (!adapter.isEnabled()) {
			reason = "nfc off";
		} else {
			reason = "unsupported";
		}
		replyTo(webView, url, false, reason);
	}

	/** Lets go of the page. */
	public void release() {
		webView = null;
	}
}
