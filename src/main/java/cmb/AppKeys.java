package cmb;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.meltara.pboc.cardop.CardOp;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Bank-card functions for a page (request 9746454), done on the secure element's e-cash applet
 * through the wallet (CardOp). The command's "function" parameter names one:
 * <ul>
 * <li>"dpan": the card's information as tagged text (card_no, seq, dlmamt, balance, expdate, se_id);</li>
 * <li>"translog" and "loadlog": the transaction or load log, as JSON (the log format, then the records
 * "0" to "9" in hex);</li>
 * <li>"limit": true when the balance is under the card's limit, so that a load may go on.</li>
 * </ul>
 * The page hears true with the answer, or false with the reason. A result that comes back under the
 * request code is passed on as it is.
 */
public class AppKeys extends WebCommand {
	static final int REQUEST_CODE = 9746454;
	/** DatePickerActivity's extra: the kind of value picked; TYPE_DATE, a whole date. */
	public static final String KEY_DATE_TYPE = "dateType";
	public static final String TYPE_DATE = "date";
	static final String PARAM_FUNCTION = "function";

	public AppKeys(Activity activity, WebView webView) {
		super(activity, webView);
	}

	public void execute(String url) {
		final String function = param(url, PARAM_FUNCTION);
		if (!function.equals("dpan") && !function.equals("translog") && !function.equals("loadlog")
				&& !function.equals("limit")) {
			replyTo(webView, url, false, "unsupported");
			return;
		}
		String reason = NfcHelper.nfcUnavailable(activity);
		if (reason != null) {
			replyTo(webView, url, false, reason);
			return;
		}
		NfcHelper.withWallet(activity, webView, url, new NfcHelper.WalletJob() {
			public boolean run(CardOp wallet, StringBuffer answer, StringBuffer error) {
				if (function.equals("dpan")) {
					String xml = wallet.get_DPAN_Account_XML(error);
					answer.append(xml == null ? "" : xml);
					return xml != null;
				}
				if (function.equals("limit")) {
					return wallet.checkAmount(error);
				}
				Hashtable log = function.equals("translog") ? wallet.get_Transaction_Log("")
						: wallet.get_TopUp_Log("");
				if (log == null) {
					error.append("no log");
					return false;
				}
				answer.append(new JSONObject(log).toString());
				return true;
			}
		});
	}

	public void onResult(WebView webView, int requestCode, int resultCode, Intent data) {
		reply(webView, takeCallback(requestCode), resultCode == Activity.RESULT_OK, "");
	}
}
