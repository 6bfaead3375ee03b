/*
 * Builds and follows store payment links for web views. buildStoreUrl reads product and payment
 * attributes from a page element, gets a signed server address from requestPage, posts the order
 * to it and turns the reply into a final URL. handleStoreLink checks a link's checksum against its
 * navigation element. If the check passes, it loads a signed payment page or a rewritten link in
 * the web view, or opens the rewritten link through PBUrlUtils. requestPage is shared by both and
 * needs a session for the chosen server in AppState.
 */
package cmb.pb.lu;

import android.app.Activity;
import android.os.Build;
import android.webkit.WebView;

import cmb.AppConfig;
import cmb.AppState;
import cmb.AppUtils;
import cmb.Base64Helper;
import cmb.AuthSession;
import cmb.HttpClient2;
import cmb.Navigator;
import cmb.StringDecoder;
import cmb.XmlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Element;

/**
 * <p>
 * Class: CMBStoreFunc
 * </p>
 * <p>
 * Description: some public functions
 * </p>
 */
public class CMBStoreFunc {
	
	/**
	 * build all the store url by pageElement
	 * @param pageElement
	 *            page element, null gives null
	 * @param linkUrl
	 *            link url used instead of the page's own one when not empty
	 * @param error
	 *            error inform
	 * @return the store url, or null on error
	 */
	public static String buildStoreUrl(Element pageElement, String linkUrl, StringBuffer error) {

		// A missing page element returns null and leaves the error buffer untouched, unlike the
		// failures further down.
		if (pageElement == null) {
			return null;
		}

		String pageId = XmlUtils.getAttribute(pageElement, StringDecoder.toString(""));

		if (AppUtils.isEmpty(pageId)) {
			pageId = AppConfig.defaultServerId;
		}
		// The first child holds the product name, price, method name and payment settings read
		// below, and it is dereferenced without a check, so pages passed here must have one.
		Element filenameElement = XmlUtils.getChild(pageElement, 0);
		Element attributeElement = null;
		if (filenameElement != null) {
			attributeElement = filenameElement.element(StringDecoder.toString(""));
		}
		if (attributeElement != null) {
			attributeElement.getText();
		}
		// The link starts as the first child's attribute through readFirstChildText, and a
		// non-empty linkUrl replaces it; it is only used in the final branch, which appends the
		// encoded reply to it.
		String filename = readFirstChildText(pageElement);
		if (!AppUtils.isEmpty(linkUrl)) {
			filename = linkUrl;
		}
		String goodName = filenameElement.attributeValue(StringDecoder.toString(""));
		String price = filenameElement.attributeValue(StringDecoder.toString(""));
		// generate the ID of Transaction
		SimpleDateFormat format = new SimpleDateFormat(StringDecoder.toString(""));
		// The transaction id is just the current time in the pattern above, so two calls that fall
		// in the same formatted time unit get the same id.
		String transId = format.format(new Date(System.currentTimeMillis()));
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		String methodName = filenameElement.attributeValue(StringDecoder.toString(""));
		// serverId stays null when there is no payment child, and requestPage then falls back to
		// the default server; with a payment child, its attribute is tried first, then a child's
		// text, then the default.
		String serverId = null;
		Element paymentElement = filenameElement.element(StringDecoder.toString(""));
		if (paymentElement != null) {
			serverId = XmlUtils.getAttribute(paymentElement, StringDecoder.toString(""));
			if (AppUtils.isEmpty(serverId)) {
				serverId = XmlUtils.getChildText(paymentElement, StringDecoder.toString(""));
				if (AppUtils.isEmpty(serverId)) {
					serverId = AppConfig.defaultServerId;
				}
			}
		}
		list.add(new BasicNameValuePair(StringDecoder.toString(""), goodName));
		list.add(new BasicNameValuePair(StringDecoder.toString(""), price));
		list.add(new BasicNameValuePair(StringDecoder.toString(""), transId));
		String url;
		String body;
		String paymentUrl;
		try {
			// get url content
			String content = requestPage(methodName, serverId);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + content);
			// The content is split at the first separator: for content of length 10 with the
			// separator at index 6, url is characters 0 to 5 and transaction is characters 6 to 9,
			// separator included. Product name, price and transaction id are then appended with
			// fixed pieces between them.
			int pos = content.indexOf("");
			String transaction = content.substring(pos);
			url = content.substring(0, pos);
			body = transaction + StringDecoder.toString("") + goodName + StringDecoder.toString("") + price + StringDecoder.toString("") + transId;
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + url + StringDecoder.toString("") + body);

			byte[] receiveContent = HttpClient2.getInstance().post(url, body);
			// The reply bytes are decoded with a fixed charset name before being searched as text.
			paymentUrl = new String(receiveContent, StringDecoder.toString(""));
		} catch (Exception ex) {
			error.append(ex.getMessage());
			return null;
		}

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + paymentUrl);

		// A reply without the expected tag is not parsed as XML; the post address and body are
		// joined into one GET URL, with the separator chosen by what the address already contains
		// and the body's first character dropped when it starts with either of two markers.
		if (AppUtils.isEmpty(AppUtils.getTagValue(paymentUrl, StringDecoder.toString("")))) {
			String separator = !url.contains("") && !url.contains("") ? "" : "";
			if (!AppUtils.isEmpty(body) && (body.startsWith("") || body.startsWith(""))) {
				body = body.substring(1);
			}
			return url + separator + body;
		}
		Element paymentEl = null;
		try {
			// A reply that fails to parse also ends with null and the message in error.
			paymentEl = XmlUtils.parse(paymentUrl);
		} catch (Exception ex) {
			error.append(ex.getMessage());
			return null;
		}
		Element el = paymentEl.element(StringDecoder.toString(""));
		String resultCode = el.attributeValue(StringDecoder.toString(""));
		String msg = el.attributeValue(StringDecoder.toString(""));// err message
		String realUrl = AppUtils.getTagValue(paymentUrl, StringDecoder.toString(""));
		// The default-address path is taken only when resultCode and msg both match fixed values,
		// case ignored; any other pair takes the else branch.
		if ("".equalsIgnoreCase(resultCode) && "".equalsIgnoreCase(msg)) {
			// use the default url
			try {
				// The resolved default address gets a separator chosen by whether the link, not
				// this address, contains either marker, then a fixed parameter name and the
				// reply's tag value in Base64.
				String defaultURL = PBUrlUtils.resolveUrl(StringDecoder.toString(""));

				// check ?
				if (!filename.contains("") && !filename.contains("")) {
					// no
					defaultURL += "";
				} else {
					// yes
					defaultURL += "";
				}
				// real payment url
				defaultURL += StringDecoder.toString("");

				// base64 encode
				defaultURL += Base64Helper.encode(realUrl);
				// The session id from AppState is appended with a fixed prefix only when the
				// address does not already contain that prefix.
				if (!defaultURL.contains(StringDecoder.toString(""))) {
					defaultURL += StringDecoder.toString("") + AppState.getInstance().sessionId;
				}
				return defaultURL;
			} catch (Exception ex) {
				error.append(ex.getMessage());
				return null;
			}
		} else {
			// Here the link itself is returned, with a separator, a fixed parameter name, the
			// whole raw reply in Base64 and a fixed suffix.
			if (!filename.contains("") && !filename.contains("")) {
				filename += "";
			} else {
				filename += "";
			}
			filename += StringDecoder.toString("");
			// base64 encode
			filename += Base64Helper.encode(paymentUrl);
			filename += StringDecoder.toString("");
			return filename;
		}
	}

	/**
	 * returns server page content(string) by filename and server id
	 * 
	 * @param filename
	 *            file name
	 * @param serverId
	 *            server id, the default one when empty
	 * @return page content
	 * @throws Exception
	 *             no session for the server id
	 */
	public static String requestPage(String filename, String serverId) throws Exception {
		if (AppUtils.isEmpty(serverId)) {
			serverId = AppConfig.defaultServerId;
		}
		// A null from buildRequestSign is returned as is, without the session check.
		String url = PBCommFunc.buildRequestSign(filename, null, serverId);
		if (url != null) {
			// The session for the server supplies the token, and replaceFirst removes its first
			// match, reading the token as a regular expression. Without a session the method
			// throws rather than return a signed address.
			AuthSession session = (AuthSession) AppState.getInstance().sessions.get(serverId);
			if (session != null) {
				url = url.replaceFirst(session.token, "");
			} else {
				throw new Exception(StringDecoder.toString(""));
			}
		}
		return url;
	}

	/**
	 * a utility function to handle link url for retail
	 * 
	 * @param context
	 *            activity showing messages
	 * @param webView
	 *            web view loading the link
	 * @param navElement
	 *            navigation element
	 * @param url
	 *            link url
	 * @return always true
	 */
	public static boolean handleStoreLink(final Activity context, final WebView webView, Element navElement, String url) {
		
		// A missing navigation element or first child shows an alert and still returns true, so
		// callers treat the link as handled either way.
		if (navElement == null) {
			AppUtils.showAlertDialog(context, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			return true;
		}
		
		Element firstChild = XmlUtils.getChild(navElement, 0);
		String navId = XmlUtils.getAttribute(navElement, StringDecoder.toString(""));
		String localUrl = null;
		if (firstChild != null) {
			localUrl = firstChild.attributeValue(StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + localUrl);
		} else {
			AppUtils.showAlertDialog(context, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			return true;
		}
		// The checksum value is found by one of two markers, the second tried only when the first
		// is absent in the lowercased URL. If neither is found, pos becomes the URL length, the
		// whole URL becomes the prefix and the value read is empty.
		String query = StringDecoder.toString("");
		int pos = url.toLowerCase().indexOf(query);
		if (pos < 0) {
			query = StringDecoder.toString("");
			pos = url.toLowerCase().indexOf(query);
		}
		if (pos < 0) {
			pos = url.length();
		}
		// The checked string is the URL before the marker plus the first child's local address,
		// lowercased: for a URL of length 30 with the marker at 20, it is the first 20 characters
		// followed by localUrl.
		String localStr = url.substring(0, pos);
		localStr += localUrl;
		localStr = localStr.toLowerCase();
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + localStr);
		// Skipping the marker's length puts pos on the value, which is read up to the next '&' or
		// the end.
		pos += query.length();
		// read the value up to the next '&'
		String digit = "";
		while (pos < url.length()) {
			char curChar = url.charAt(pos);
			if (curChar != '&') {
				digit += curChar;
				pos++;
			} else {
				break;
			}
		}
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + digit);
		// The link is followed only when the value read equals AppUtils.checksum of that string; a
		// mismatch or a null checksum shows one of two alerts and stops.
		String verifyCode = AppUtils.checksum(localStr);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + verifyCode);
		if (!digit.equals(verifyCode)) {
			if (verifyCode == null) {
				AppUtils.showAlertDialog(context, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));

			} else {
				AppUtils.showAlertDialog(context, StringDecoder.toString(""), StringDecoder.toString(""), StringDecoder.toString(""));
			}
			return true;
		}

		// Logged-in users get the payment handling below; otherwise the link is rewritten and
		// opened through PBUrlUtils in intent mode with the navigation id.
		if (AppState.getInstance().isLoggedIn()) {
			String paymentKey = "";

			// A second parameter is read the same way, and paymentKey stays empty when its marker
			// is absent.
			pos = url.toLowerCase().indexOf(StringDecoder.toString(""));
			if (pos >= 0) {
				pos += StringDecoder.toString("").length();
				while (pos < url.length()) {
					char curChar = url.charAt(pos);
					if (curChar != '&') {
						paymentKey += curChar;
						pos++;
					} else {
						break;
					}
				}
			}

			// Only a key equal to a fixed value builds a signed payment page; any other key just
			// loads the rewritten link. Both paths stop the current load, drop a fixed-length
			// prefix and put another in front.
			if (paymentKey.equalsIgnoreCase("")) {
				webView.stopLoading();
				url = url.substring(StringDecoder.toString("").length());
				url = StringDecoder.toString("") + url;
				String methodName = firstChild.attributeValue(StringDecoder.toString(""));
				XmlUtils.getAttribute(navElement, StringDecoder.toString(""));
				String navParam = firstChild.attributeValue(StringDecoder.toString(""));
				Element paymentElement = firstChild.element(StringDecoder.toString(""));
				String serverId = null;
				if (paymentElement != null) {
					serverId = XmlUtils.getAttribute(paymentElement, StringDecoder.toString(""));
					if (AppUtils.isEmpty(serverId)) {
						serverId = XmlUtils.getChildText(paymentElement, StringDecoder.toString(""));
						if (AppUtils.isEmpty(serverId)) {
							serverId = AppConfig.defaultServerId;
						}
					}

				}
				// The server is chosen the same way as in buildStoreUrl; a failure from
				// requestPage is shown in an alert and the link still counts as handled.
				String _url;
				try {
					_url = requestPage(methodName, serverId);
				} catch (Exception ex) {
					AppUtils.showAlertDialog(context, StringDecoder.toString(""), StringDecoder.toString("") + ex.getMessage(), StringDecoder.toString(""));
					return true;
				}

				// parse url
				if (!_url.contains("") && !_url.contains("")) {
					// no
					_url += "";
				} else {
					// yes
					_url += "";
				}
				// The signed address gets the navigation parameter and the rewritten link in
				// Base64.
				_url += StringDecoder.toString("") + navParam + StringDecoder.toString("") + Base64Helper.encode(url);
		 				 
				// When the address has the split character past index 0 and the SDK level is at
				// least 5, the part after it is posted to the part before it. For an address of
				// length 40 with the split at 25, characters 0 to 24 are the target and 26 to 39
				// the posted parameters. Otherwise the whole address is loaded.
				int postMethodPos = _url.indexOf("");
				int sdk = Integer.valueOf(android.os.Build.VERSION.SDK);
				// post the parameters when the url carries them and the platform supports it
				if (postMethodPos > 0 && sdk >= 5) {
					String targetUrl = _url.substring(0, postMethodPos);
					String urlParams = "";
					urlParams = _url.substring(postMethodPos + 1, _url.length());
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + targetUrl);
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + urlParams);
					webView.postUrl(targetUrl, urlParams.getBytes());
				} else {
					webView.loadUrl(_url);
				}
				return true;
			} else {
				webView.stopLoading();
				url = url.substring(StringDecoder.toString("").length());
				url = StringDecoder.toString("") + url;
				webView.loadUrl(url);
				return true;
			}
		} else {
			webView.stopLoading();
			url = url.substring(StringDecoder.toString("").length());
			url = StringDecoder.toString("") + url;
			try {
				PBUrlUtils.openUrl(PBUrlUtils.MODE_INTENT, null, context, url, navId);
			} catch (Exception ex) {
				AppUtils.showAlertDialog(context, StringDecoder.toString(""), StringDecoder.toString("") + ex.getMessage(), StringDecoder.toString(""));
			}
			return true;
		}
	}

	/**
	 * Returns a value read from the first child of the element, or null without one.
	 * 
	 * @param navElement
	 *            parent element
	 * @return the value, or null
	 */
	public static String readFirstChildText(Element navElement) {
		// Returns null when there is no first child; otherwise a fixed attribute of that child,
		// which dom4j gives as null when it is absent.
		Element firstChild = XmlUtils.getChild(navElement, 0);
		if (firstChild == null) {
			return null;
		}
		return firstChild.attributeValue(StringDecoder.toString(""));
	}

}
