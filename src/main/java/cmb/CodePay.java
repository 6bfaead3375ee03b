package cmb;

import android.webkit.WebView;

/** Pay-by-code: the account numbers the user pays with, kept on the device under {@link #accountKey}. */
public class CodePay {
	/** Store key of the account numbers last used to pay by code. */
	public static final String accountKey = "codepay.accounts";

	/** The stored account numbers, "" when none. */
	public static String getAccountNumbers() {
		try {
			String value = PrefStore.getInstance().getString(accountKey);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	/** A page's command asking for the account numbers: answered through its callback. */
	public static void handle(WebView webView, String url) {
		String numbers = getAccountNumbers();
		WebCommand.replyTo(webView, url, numbers.length() > 0, numbers);
	}
}
