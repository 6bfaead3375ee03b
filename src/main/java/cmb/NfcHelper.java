package cmb;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.meltara.pboc.cardop.CardOp;

/**
 * NFC card functions for a page: detecting the device card number (DPAN) kept in the secure
 * element's e-cash applet, through the wallet (CardOp). The page hears true with the card's
 * information (card_no, seq, dlmamt, balance, expdate, se_id as tagged text), or false with the
 * reason: "no nfc" when the device has no NFC, "nfc off" when it is switched off, else the wallet's.
 */
public class NfcHelper extends WebCommand {

	/** How often and how many times the wallet's connection is looked at (it connects asynchronously). */
	static final int POLL_MS = 100;
	static final int POLL_TIMES = 100;

	/** A card function, run once the wallet is connected to the applet. */
	interface WalletJob {
		/** The answer for the page; false with the reason in error when there is none. */
		boolean run(CardOp wallet, StringBuffer answer, StringBuffer error);
	}

	public NfcHelper(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(final String url) {
		String reason = nfcUnavailable(activity);
		if (reason != null) {
			replyTo(webView, url, false, reason);
			return;
		}
		withWallet(activity, webView, url, new WalletJob() {
			public boolean run(CardOp wallet, StringBuffer answer, StringBuffer error) {
				String xml = wallet.get_DPAN_Account_XML(error);
				if (xml == null) {
					return false;
				}
				answer.append(xml);
				return true;
			}
		});
	}

	/** Why the device's NFC can't be used ("no nfc", "nfc off"), null when it can. */
	static String nfcUnavailable(Activity activity) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null) {
			return "no nfc";
		}
		return adapter.isEnabled() ? null : "nfc off";
	}

	/**
	 * Connects the wallet to the secure element, waits for it on the main thread, runs the job and
	 * answers the command's callback with its result; the card is closed afterwards.
	 */
	static void withWallet(Activity activity, final WebView webView, final String url, final WalletJob job) {
		final CardOp wallet = new CardOp(activity, "nfc", null);
		if (!wallet.ConnectSe()) {
			replyTo(webView, url, false, "se connect failed");
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			int times = 0;

			public void run() {
				int status = wallet.get_Connect_status();
				if (status == 4) {
					StringBuffer answer = new StringBuffer();
					StringBuffer error = new StringBuffer();
					boolean ok;
					try {
						ok = job.run(wallet, answer, error);
					} finally {
						wallet.closeCard();
					}
					replyTo(webView, url, ok, ok ? answer.toString() : error.toString());
				} else if (status < 0 || ++times > POLL_TIMES) {
					wallet.closeCard();
					replyTo(webView, url, false, "se not connected (" + status + ")");
				} else {
					handler.postDelayed(this, POLL_MS);
				}
			}
		});
	}

	/** Lets go of the page. */
	public void release() {
		webView = null;
	}
}
