package cmb;

import android.webkit.WebView;

/** Keeps the account numbers a page chose for paying by code (read back by CodePay). */
public class AccountHelper {

	/** Stores the account numbers; "" when stored, else the reason it failed. */
	public static String setLastAccount(String accountNumbers) {
		try {
			PrefStore.getInstance().putString(CodePay.accountKey, accountNumbers == null ? "" : accountNumbers);
			return "";
		} catch (Exception e) {
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	/** A page's command storing its account numbers (parameter "account"); the callback hears the outcome. */
	public static void handle(WebView webView, String url) {
		String error = setLastAccount(WebCommand.param(url, "account"));
		WebCommand.replyTo(webView, url, error.length() == 0, error);
	}
}
