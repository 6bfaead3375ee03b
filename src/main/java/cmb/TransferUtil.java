package cmb;

import android.content.Intent;
import android.webkit.WebView;

import cmb.pb.ui.PBWebViewActivity;
import cmb.pb.ui.TransferViewActivity;

/** Opens the app's own transfer form a page asks for (parameter "type", the form's transfer type). */
public class TransferUtil {

	public static void handle(PBWebViewActivity activity, WebView webView, String url) {
		String type = WebCommand.param(url, "type");
		if (type.length() == 0) {
			WebCommand.replyTo(webView, url, false, "");
			return;
		}
		Intent intent = new Intent(activity, TransferViewActivity.class);
		// the form reads its type under this key, as UIStandardTemplateActivity passes it
		intent.putExtra(StringDecoder.toString(""), type);
		activity.startActivity(intent);
		WebCommand.replyTo(webView, url, true, type);
	}
}
