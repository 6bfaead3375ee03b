/*
 * Runs a client's login handshake with a server over HTTP and keeps the results in the shared
 * AppState singleton and in PrefStore. runFullLogin first calls fetchLoginConfig, which posts app,
 * device and cached values; parseLoginConfig then turns the reply into a config tree on AppState
 * and refreshes two cached sub-documents. fetchLoginPage then reads its URL from that tree, stores
 * a session id and can decode a captcha image. sendRequest, sendSimpleRequest, downloadFile and
 * loadCaptchaImage rely on that tree and session id. Each public int method returns 0 on success
 * or -1 after appending text to a caller-supplied StringBuffer.
 */
package cmb.pb.lu;

import android.graphics.BitmapFactory;
import android.net.Uri;

import cmb.AppConfig;
import cmb.AppState;
import cmb.AppUtils;
import cmb.Base64Helper;
import cmb.EventTracker;
import cmb.HttpClient2;
import cmb.PrefStore;
import cmb.StringDecoder;
import cmb.XmlHandler;
import cmb.XmlUtils;
import cmb.pb.util.CrashApplication;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Element;

public class PBCommonLoginFunc {
	
	/**
	 * Process-wide flag that is set only after a login page fetch succeeds; runFullLogin skips all
	 * network work while it is true unless force is given, and nothing in this class clears it.
	 */
	private static boolean loggedIn = false;

	public static int runFullLogin(boolean force, boolean firstTime, StringBuffer msgBuf) {

		// already logged in and no forced login requested
		if (!force && loggedIn) {
			return 0;
		}

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

		// The config must come first because fetchLoginPage takes its URL from the config tree
		// that this call stores on AppState; on failure the code is returned as is and loggedIn
		// stays unchanged.
		int ret = fetchLoginConfig(msgBuf, true);
		if (ret != 0) {
			return ret;
		}

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

		ret = fetchLoginPage(msgBuf, true);
		if (ret != 0) {
			return ret;
		}

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

		// Set only after both steps succeed, so a failed attempt is repeated in full on the next
		// call.
		loggedIn = true;

		return 0;
	}

	/**
	 * Skips the config fetch and goes straight to the login page, so it depends on a config tree
	 * already placed on AppState by an earlier fetchLoginConfig.
	 */
	public static int loginBasic(StringBuffer msgBuf){
		int ret = fetchLoginPage(msgBuf, true);
		if (ret != 0) {
			return ret;
		}

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

		loggedIn = true;

		return 0;
	}
	
	public static int fetchLoginConfig(StringBuffer msgBuf, boolean loadVcode) {
		
		// Cleared before any request so that a failed fetch leaves no stale tree behind;
		// sendRequest and sendSimpleRequest refuse to run while it is null.
		AppState.getInstance().configRoot = null;

		String xml_req = StringDecoder.toString("");
		String req = xml_req + StringDecoder.toString("") +  AppConfig.appVersion;
		req += StringDecoder.toString("") + AppUtils.getDeviceInfo();
		req += StringDecoder.toString("") + EventTracker.getTrackInfo();
		// When loadVcode is set, the cached document from PrefStore is appended; a read that
		// throws or yields an empty value falls back to a fixed default, so the request always
		// carries this field in that case.
		if (loadVcode) {
			String xml_zipvcode = "";
			try {
				xml_zipvcode = PrefStore.getInstance().getString(StringDecoder.toString(""));
			}catch(Exception e){
				xml_zipvcode = StringDecoder.toString("");
			}
			if (AppUtils.isEmpty(xml_zipvcode)) {
				xml_zipvcode = StringDecoder.toString("");
			}
			req += StringDecoder.toString("") + xml_zipvcode;
		}

		String xml_acu = "";
		try {
			// Read with the same fallback pattern as above: an exception or an empty value is
			// replaced by a fixed default before being appended.
			xml_acu = PrefStore.getInstance().getString(StringDecoder.toString(""));
		}catch(Exception e){
			xml_acu = StringDecoder.toString("");
		}
		if (AppUtils.isEmpty(xml_acu)) {
			xml_acu = StringDecoder.toString("");
		}
		req += StringDecoder.toString("") + xml_acu;
		
		req += StringDecoder.toString("") + AppConfig.clientId;

		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + req);

		String url = AppConfig.baseUrl + AppConfig.loginConfigPath;

		AppUtils.logDebug(StringDecoder.toString(""), url);
		
		String xml = "";
		
		try {
			EventTracker.record(StringDecoder.toString("") + AppUtils.getTimestamp() + StringDecoder.toString("") + url + StringDecoder.toString("") + req);
			// A null or zero-length body counts as failure with its own message, separate from
			// exceptions thrown by the post itself.
			byte[] resp = HttpClient2.getInstance().post(url, req);
			if (resp == null || resp.length <= 0) {
				msgBuf.append(StringDecoder.toString(""));
				return -1;
			}
			xml = new String(resp, StringDecoder.toString(""));

			AppUtils.logDebug(StringDecoder.toString(""), xml);
			// The raw reply is cached before the error tag is checked, so an error reply also
			// overwrites the stored copy.
			PrefStore.getInstance().putString(StringDecoder.toString(""), xml);
			
		} catch (Exception e) {
			msgBuf.append(e.getMessage());
			return -1;
		}
		
		if (xml == null || xml.length() == 0) {
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		// Any non-blank value in the error tag ends the call; the text appended to msgBuf comes
		// from a second tag in the same reply.
		String errMsg = AppUtils.getTagValue(xml, StringDecoder.toString(""));
		
		if(!errMsg.trim().equals("")){
			
			msgBuf.append(StringDecoder.toString("") + AppUtils.getTagValue(xml, StringDecoder.toString("")).trim());
			return -1;
		}
		
		// On success parseLoginConfig has installed the config tree and refreshed the cached
		// documents; on failure a generic message is added after whatever it appended.
		if (!parseLoginConfig(xml, msgBuf)) {
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		return 0;
	}

	public static int fetchLoginPage(StringBuffer msgBuf, boolean loadImg) {
		String cmd = StringDecoder.toString("");
		
		// The login page URL is not fixed in the client but is looked up in the config tree, so
		// this fails with -1 when no config has been loaded or the entry is blank.
		String url = AppState.getInstance().getConfigValue(cmd);
		
		if (url == null || url.trim().equals("")) {
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		String xml_req = StringDecoder.toString("");
		String req = xml_req + StringDecoder.toString("") + AppConfig.appVersion;
		req += StringDecoder.toString("") + AppUtils.getDeviceInfo();
		req += StringDecoder.toString("");
		
		// With loadImg the request gains one more field and the reply is later expected to carry
		// captcha data.
		if (loadImg) {
			req += StringDecoder.toString("");
		}
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + url);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + req);
		
		String xml = "";
		
		try {
			
			EventTracker.record(StringDecoder.toString("") + AppUtils.getTimestamp() + StringDecoder.toString("") + url + StringDecoder.toString("") + req);
			byte[] resp = HttpClient2.getInstance().post(url, req);
			if (resp == null || resp.length <= 0) {
				msgBuf.append(StringDecoder.toString(""));
				return -1;
			}
			xml = new String(resp, StringDecoder.toString(""));

			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + xml);
			
		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
			msgBuf.append(e.getMessage());
			return -1;
		}
		
		if (xml == null || xml.trim().length() == 0) {
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		// The session id is required; an empty or missing value fails the call before anything is
		// stored.
		String __id = AppUtils.getTagValue(xml, StringDecoder.toString(""));
		
		if(__id == null || __id.length() == 0){
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		// Stored before the captcha is handled, so it stays set even if the captcha step below
		// fails; sendRequest and sendSimpleRequest add it to their parameters and loadCaptchaImage
		// requires it.
		AppState.getInstance().sessionId = __id;
		
		// The captcha sits one tag inside another: the outer tag's text is searched for the inner
		// tag, whose text is Base64-decoded and turned into a bitmap; any exception along this
		// chain makes the whole page fetch return -1.
		if(loadImg){
			try {
				String vcode64 = AppUtils.getTagValue(xml, StringDecoder.toString(""));
				String vcode = AppUtils.getTagValue(vcode64, StringDecoder.toString(""));
				AppState.getInstance().captchaData = Base64Helper.decode(vcode);
				AppState.getInstance().captchaBitmap = BitmapFactory.decodeByteArray(AppState.getInstance().captchaData, 0, AppState.getInstance().captchaData.length);
			} catch (Exception e) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
				msgBuf.append(StringDecoder.toString("") + e.getMessage());
				return -1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Fetches a new captcha for the current session, using a URL from the config tree and the
	 * session id stored by fetchLoginPage.
	 */
	public static int loadCaptchaImage(StringBuffer msgBuf){
		String cmd = StringDecoder.toString("");
		
		String url = AppState.getInstance().getConfigValue(cmd);
		
		if (url == null || url.length() == 0) {
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		if (AppState.getInstance().sessionId == null || AppState.getInstance().sessionId.length() == 0) {
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		try {
			String req = StringDecoder.toString("") + AppState.getInstance().sessionId + StringDecoder.toString("");
			req += StringDecoder.toString("") + AppConfig.appVersion;
			req += StringDecoder.toString("") + AppUtils.getDeviceInfo();
			
			// The raw reply replaces captchaData before the empty check, so a failed response
			// leaves captchaData null or empty while captchaBitmap still holds the previous image.
			AppState.getInstance().captchaData = HttpClient2.getInstance().post(url, req);
			if (AppState.getInstance().captchaData == null || AppState.getInstance().captchaData.length <= 0) {
				msgBuf.append(StringDecoder.toString(""));
				return -1;
			}
			AppState.getInstance().captchaBitmap = BitmapFactory.decodeByteArray(AppState.getInstance().captchaData, 0, AppState.getInstance().captchaData.length);
		} catch (Exception e) {
			msgBuf.append(StringDecoder.toString("") + e.getMessage());
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * After a successful login: the login page's captcha has been spent, so it is dropped.
	 */
	public static void onLoginSuccess() {
		AppState.getInstance().captchaData = null;
		AppState.getInstance().captchaBitmap = null;
	}
	
	/**
	 * The two checks are independent, so both pairs of stored strings can be cleared in one call;
	 * entries are overwritten with empty strings rather than removed, and any exception is only
	 * logged.
	 */
	public static void resetSession() {
		try {
			if (!AppState.getInstance().shouldKeepLogin()) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				PrefStore.getInstance().putString(StringDecoder.toString(""), "");
				PrefStore.getInstance().putString(StringDecoder.toString(""), "");
			}

			if (AppState.getInstance().shouldClearLogin()) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				PrefStore.getInstance().putString(StringDecoder.toString(""), "");
				PrefStore.getInstance().putString(StringDecoder.toString(""), "");
			}
		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
		}
	}
	
	/**
	 * Parses with a SAX parser that ignores namespaces and does not validate; the handler is
	 * dropped after its item count is logged, so the caller learns only whether parsing succeeded.
	 */
	public static int parseXml(String xml, StringBuffer msgBuf) {
		if(xml == null || xml.length() == 0){
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
	
		try {
			XmlHandler xmlHandler = new XmlHandler("");

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			SAXParser parser = factory.newSAXParser();

			// String.getBytes() without a charset uses the platform default encoding.
			ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
			parser.parse(is, xmlHandler);

			AppUtils.logDebug(StringDecoder.toString(""), String.valueOf(xmlHandler.items.size()));
		}
		catch (Exception e) {
			msgBuf.append(StringDecoder.toString("")+e.toString());
			return -1;
		}
		return 0;
	}
	
	/**
	 * Takes a name from a tag in the given text and reconnects the shared connector with it; it
	 * disconnects first so the connect starts from a closed state, and any exception yields false.
	 */
	private static boolean tryConnect(String req){
		if(req == null || req.length() == 0){
			return false;
		}
		
		String pkgName = AppUtils.getTagValue(req, StringDecoder.toString(""));
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+pkgName);
		
		boolean ret = false;
		try {
			AppState.getInstance().connector.disconnect();
			AppState.getInstance().connector.connect(pkgName, true);
			ret = true;
		
		} catch (Exception e) {
		}
		
		return ret;
	}
	
	/**
	 * Downloads a resource whose path is relative to a base URL from the config tree and stores
	 * the raw bytes in PrefStore.
	 */
	public static int downloadFile(String url, StringBuffer msgBuf) {
		if(AppUtils.isEmpty(url)){
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		String baseUrl = AppState.getInstance().getConfigValue(StringDecoder.toString(""));
		if(AppUtils.isEmpty(baseUrl)){
			msgBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		String fullUrl = baseUrl + url;
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + fullUrl);
		
		try {
			String xml_req = StringDecoder.toString("");
			String req = xml_req + StringDecoder.toString("") +  AppConfig.appVersion;
			// The fixed query text is built first and the full URL is put in front of it, so with
			// base B and url x the GET target is B, then x, then the version text.
			req = fullUrl + req;
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + req);
			
			byte[] resp = HttpClient2.getInstance().get(req, null);
			if (resp == null || resp.length == 0) {
				msgBuf.append(StringDecoder.toString(""));
				return -1;
			}
			
			// Converted to a string only for logging; what is stored below are the raw bytes.
			String _cj = new String(resp, StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + _cj);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+String.valueOf(_cj.length()));
			
			// the response is stored under the relative url
			PrefStore.getInstance().putBytes(url, resp);
			
		} catch (Exception e) {
			msgBuf.append(StringDecoder.toString("")+e.getMessage());
			AppUtils.logDebug(StringDecoder.toString(""), msgBuf.toString());
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * encBuf and plainBuf are in-out: their current text is sent, and on success for one command
	 * encBuf is replaced by the returned token and plainBuf is emptied; a null buffer is replaced
	 * by a local one, so that caller never sees those results.
	 */
	public static int sendRequest(String cmd, StringBuffer encBuf,
			StringBuffer plainBuf, StringBuffer respBuf) {
		
		if(AppUtils.isEmpty(cmd)){
			respBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		String encData = null;
		String plainData = null;
		if(encBuf == null){
			encBuf = new StringBuffer();
		}
		encData = encBuf.toString();
		if(plainBuf == null){
			plainBuf = new StringBuffer();
		}
		plainData = plainBuf.toString();
		
		// configRoot is set inside parseLoginConfig before its later checks, so it can be non-null
		// even when fetchLoginConfig returned -1.
		if(AppState.getInstance().configRoot == null){
			respBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
        String url = null;
		try {
		    String cmd2 = StringDecoder.toString("");
			// The URL is resolved from a fixed key, not from cmd; cmd only decides which
			// parameters are added below.
			url = PBUrlUtils.resolveUrl(cmd2);
		} catch (Exception e1) {
		    respBuf.append(""+e1.getMessage());
			return -1;
		}
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + cmd + StringDecoder.toString("") + url);
		
		if(url == null){
			 respBuf.append(StringDecoder.toString(""));
			 return -1;
		}
		
		Uri uri = Uri.parse(url);
		// Parameters already in the URL's query are kept, the session id is added only when the
		// URL lacks its own id parameter, and the query is cut from the URL so the parameters
		// travel separately in params.
		List params = PBUrlUtils.parseQuery(url);
		String _id = uri.getQueryParameter(StringDecoder.toString(""));
		if (AppUtils.isEmpty(_id)) {
			params.add(new BasicNameValuePair(StringDecoder.toString(""), AppState.getInstance().sessionId));
		}
		String pureUrl = PBUrlUtils.trimAtSeparator(url);
		
		// Both recognised commands add a fixed value plus encData and plainData; any other cmd
		// fails with its name in respBuf.
		if(cmd.equalsIgnoreCase(StringDecoder.toString(""))){
			String c = StringDecoder.toString("");
			params.add(new BasicNameValuePair(StringDecoder.toString(""), c));
			params.add(new BasicNameValuePair(StringDecoder.toString(""), encData));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+encData);
			params.add(new BasicNameValuePair(StringDecoder.toString(""), plainData));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+plainData);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+plainData.length());
		}
		else if(cmd.equalsIgnoreCase(StringDecoder.toString(""))){
			String c = StringDecoder.toString("");
			params.add(new BasicNameValuePair(StringDecoder.toString(""), c));
			params.add(new BasicNameValuePair(StringDecoder.toString(""), encData));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+encData);
			params.add(new BasicNameValuePair(StringDecoder.toString(""), plainData));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+plainData);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+plainData.length());
		}
		else{
			   respBuf.append(StringDecoder.toString("")+cmd+"");
			   return -1;
		}
		
		try {
			byte[] resp = HttpClient2.getInstance().post(pureUrl, params);
			if (resp == null || resp.length == 0) {
				respBuf.append(StringDecoder.toString(""));
				return -1;
			}
			
			String _cj = new String(resp, StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + _cj);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+String.valueOf(_cj.length()));
			
			String err = AppUtils.getTagValue(_cj, StringDecoder.toString(""));
			String errMsg = AppUtils.getTagValue(_cj, StringDecoder.toString(""));
			
			// Any non-empty error code fails the call; if getTagValue returns null this also
			// fails, because equalsIgnoreCase(null) is false.
			if(!("").equalsIgnoreCase(err)){
				
				respBuf.append(StringDecoder.toString("") + err + StringDecoder.toString("") + errMsg + "");
				return -1;
			}
			if(cmd.equalsIgnoreCase(StringDecoder.toString(""))){
				String _nvp =AppUtils.getTagValue(_cj, StringDecoder.toString(""));
				
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+_nvp);
				// The returned token goes both to AppState, where refreshIfChanged compares it
				// with the stored copy, and into the caller's encBuf.
				AppState.getInstance().nvpToken = _nvp;
				String _dd = AppUtils.getTagValue(_cj, StringDecoder.toString(""));
				
				encBuf.delete(0, encBuf.length());
				encBuf.append(_nvp);
				
				plainBuf.delete(0, plainBuf.length());
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+_dd);
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+_dd.length());
				
				// The second tag's text is Base64-decoded and both values are persisted; a failure
				// while storing is ignored, so 0 is still returned.
				final byte[] ddData = Base64Helper.decode(_dd);
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + ddData.length);
				
				try {
					PrefStore.getInstance().putString(StringDecoder.toString(""), _nvp);
					PrefStore.getInstance().putBytes(StringDecoder.toString(""), ddData);
				} catch (Exception e) {
				}
			}
			
		} catch (Exception e) {
			 respBuf.append(StringDecoder.toString("")+e.getMessage());
			 AppUtils.logDebug(StringDecoder.toString(""), respBuf.toString());
			 return -1;
		}
		return 0;
	}
	
	public static int sendSimpleRequest(String cmd, String encData, StringBuffer respBuf) {
		
		// A null respBuf is replaced by a local buffer, so error text still gets written but the
		// caller cannot read it.
		if(respBuf == null){
			respBuf = new StringBuffer();
		}
		if(AppUtils.isEmpty(cmd)){
			respBuf.append(StringDecoder.toString(""));
			return -1;
		}
		if(AppState.getInstance().configRoot == null){
			respBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
        String url = null;
		try {
		    String cmd2 = StringDecoder.toString("");
			url = PBUrlUtils.resolveUrl(cmd2);
		} catch (Exception e1) {
			 respBuf.append(""+e1.getMessage());
			return -1;
		}
		
		if(AppUtils.isEmpty(url)){
		    respBuf.append(StringDecoder.toString(""));
			return -1;
		}
		
		Uri uri = Uri.parse(url);
		String pureUrl = PBUrlUtils.trimAtSeparator(url);
		
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + cmd + StringDecoder.toString("") + pureUrl);
		AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+encData);

		List params = PBUrlUtils.parseQuery(url);
		String _id = uri.getQueryParameter(StringDecoder.toString(""));
		if (AppUtils.isEmpty(_id)) {
			params.add(new BasicNameValuePair(StringDecoder.toString(""), AppState.getInstance().sessionId));
		}
		
		// Unlike sendRequest, the first recognised command sends only the fixed value and the
		// second adds encData; plain data is never sent here.
		if(cmd.equalsIgnoreCase(StringDecoder.toString(""))){
			String c = StringDecoder.toString("");
			params.add(new BasicNameValuePair(StringDecoder.toString(""), c));
		}
		else if(cmd.equalsIgnoreCase(StringDecoder.toString(""))){
			String c = StringDecoder.toString("");
			params.add(new BasicNameValuePair(StringDecoder.toString(""), c));
			params.add(new BasicNameValuePair(StringDecoder.toString(""), encData));
		}
		else{
			   respBuf.append(StringDecoder.toString("")+cmd+"");
			   return -1;
		}
		
		try {
			byte[] resp = HttpClient2.getInstance().post(pureUrl, params);
			if (resp == null || resp.length == 0) {
				respBuf.append(StringDecoder.toString(""));
				return -1;
			}
			String _cj = new String(resp, StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") +_cj);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+String.valueOf(_cj.length()));
			
			String err = AppUtils.getTagValue(_cj, StringDecoder.toString(""));
			String errMsg = AppUtils.getTagValue(_cj, StringDecoder.toString(""));
			
			if(!("").equalsIgnoreCase(err)){
				respBuf.append(StringDecoder.toString("")+err+StringDecoder.toString("")+errMsg+"");
				return -1;
			}
			
			// For this command the message tag's text is kept in AppState.loginInfo under a fixed
			// key; a failure to store it is ignored.
			if(cmd.equalsIgnoreCase(StringDecoder.toString(""))){
			    try{
					AppState.getInstance().loginInfo.put(StringDecoder.toString(""), errMsg);
			    } catch (Exception e) {
			    }
			}
			
		} catch (Exception e) {
			 respBuf.append(StringDecoder.toString("")+e.getMessage());
			 AppUtils.logDebug(StringDecoder.toString(""), respBuf.toString());
			 return -1;
		}
		return 0;
	}
	
	private static boolean parseLoginConfig(String xml, StringBuffer msgBuf) {
		if(msgBuf == null){
			msgBuf = new StringBuffer();
		}
		if(xml == null || xml.length() == 0){
			msgBuf.append(StringDecoder.toString(""));
			return false;
		}
		
		// The reply is wrapped in fixed text before parsing, and the wrapped form is also what
		// tryConnect reads its tag from.
		String xmlData = StringDecoder.toString("") + xml + StringDecoder.toString("");
		
		Element appConfig;
		try {
			appConfig = XmlUtils.parse(xmlData);
		} catch (Exception e2) {
			msgBuf.append(StringDecoder.toString("") + e2.getMessage() + "");
			return false;
		}
		
		if (appConfig == null) {
			msgBuf.append(StringDecoder.toString(""));
			return false;
		}
		
		// The same Element is assigned to three fields, so they all refer to one tree; the three
		// values read next come from it.
		AppState.getInstance().configRoot = appConfig;
		AppState.getInstance().serverConfig = appConfig;
		AppState.getInstance().urlConfig = appConfig;
		AppState.getInstance().configQuery = AppState.getInstance().getValue(StringDecoder.toString(""));
		AppState.getInstance().clientParam = AppState.getInstance().getValue(StringDecoder.toString(""));
		AppState.getInstance().dateTime = AppState.getInstance().getValue(StringDecoder.toString(""));
		
		tryConnect(xmlData);
		
		// The config stamp stored here is compared further down with a stored stamp to decide
		// whether the cached vcode document can be reused.
		String _m2 = AppState.getInstance().getConfigValue(StringDecoder.toString(""));
		AppState.getInstance().configStamp = _m2;
		
		// The pi document is replaced only when the config's pi value differs from the stored one:
		// with stored 3 and config 4 the new document and value are saved, while with both 3 the
		// cached document is used instead.
		try {
			String xml_zipPi = AppUtils.getTagValue(appConfig.asXML(), StringDecoder.toString(""));
			
			String pi = AppState.getInstance().getConfigValue(StringDecoder.toString(""));
			AppUtils.logDebug(StringDecoder.toString(""), xml_zipPi);
			
			if (xml_zipPi == null) {
				xml_zipPi = "";
			}
			// A null or empty pi value fails the login, unlike a missing pi document, which only
			// becomes an empty string.
			if (pi == null) {
				msgBuf.append(StringDecoder.toString(""));
				return false;
			}
			if (AppUtils.isEmpty(pi)) {
				msgBuf.append(StringDecoder.toString(""));
				return false;
			}
			String pi_pre = null;
			try {
				pi_pre = PrefStore.getInstance().getString(StringDecoder.toString(""));
			}catch (Exception e){
				pi_pre = StringDecoder.toString("");
			}
			if (AppUtils.isEmpty(pi_pre)) {
				pi_pre = StringDecoder.toString("");
			}
			// a changed value replaces the stored copy, otherwise the stored copy is used
			if (!pi.equals(pi_pre)) {
				PrefStore.getInstance().putString(StringDecoder.toString(""), xml_zipPi);
				PrefStore.getInstance().putString(StringDecoder.toString(""), pi);
			}else {
				try {
					xml_zipPi = PrefStore.getInstance().getString(StringDecoder.toString(""));
				} catch (Exception e) {
					e.printStackTrace();
					xml_zipPi = "";
				}
				// An empty cached document cannot be used, so a fixed value is written back to a
				// stored key and the call fails.
				if (AppUtils.isEmpty(xml_zipPi)) {
					PrefStore.getInstance().putString(StringDecoder.toString(""), StringDecoder.toString(""));
					msgBuf.append(StringDecoder.toString(""));
					return false;
				}
			}
			// The chosen document is kept as text on AppState and, once parsed, passed to
			// CrashApplication; a parse error fails the call with its message.
			AppState.getInstance().piXml = xml_zipPi;
		
			Element xml_pi = XmlUtils.parse(xml_zipPi);
			CrashApplication.getInstance().setResultElement(xml_pi);
		} catch (Exception e1) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e1.getMessage());
			msgBuf.append(StringDecoder.toString("") + e1.getMessage());
			return false;
		}
		
		try {

			String xml_acu = "";
			try {
				xml_acu = PrefStore.getInstance().getString(StringDecoder.toString(""));
			} catch (Exception e) {
				
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
				xml_acu = StringDecoder.toString("");
			}
			
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + xml_acu);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + AppState.getInstance().configStamp);
			
			// When the stored stamp equals the new config stamp the cached vcode document is used
			// and true is returned at once, skipping the parse and setConfigElement calls below.
			if (xml_acu.equals(AppState.getInstance().configStamp)) {
				String xml_zipVcode = "";
				try {
					xml_zipVcode = PrefStore.getInstance().getString(StringDecoder.toString(""));
				} catch (Exception e) {
					xml_zipVcode = "";
				}
				if (!AppUtils.isEmpty(xml_zipVcode)) {
					AppState.getInstance().vcodeXml = xml_zipVcode;
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
					return true;
				}else {
					
					PrefStore.getInstance().putString(StringDecoder.toString(""), StringDecoder.toString(""));
					msgBuf.append(StringDecoder.toString(""));
					return false;
				}
				
			}
			
			// Otherwise the document is taken from the reply and stored together with the stamp
			// before its emptiness is checked, so an empty document is persisted along with a
			// matching stamp and the next call takes the cached branch and fails there.
			String xml_zipVcode = AppUtils.getTagValue(appConfig.asXML(), StringDecoder.toString(""));
		
			if (xml_zipVcode == null) {
				xml_zipVcode = "";
			}
		
			PrefStore.getInstance().putString(StringDecoder.toString(""), xml_zipVcode);
			PrefStore.getInstance().putString(StringDecoder.toString(""), AppState.getInstance().configStamp);
			
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + AppState.getInstance().configStamp);
			
			if (AppUtils.isEmpty(xml_zipVcode)) {
				
				msgBuf.append(StringDecoder.toString(""));
				return false;
			}
			
			AppState.getInstance().vcodeXml = xml_zipVcode;
			
			Element xml_vcode = XmlUtils.parse(xml_zipVcode);
			
			CrashApplication.getInstance().setConfigElement(xml_vcode);
			
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
		} catch (Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Refreshes the server token when the stored copy is missing or differs from
	 * AppState.nvpToken, ignoring case.
	 */
	public static void refreshIfChanged(){
		String _im = "";
		try {
			_im = PrefStore.getInstance().getString(StringDecoder.toString(""));
		}catch(Exception e){
		}
		
		try {
			
			String _m = AppState.getInstance().nvpToken;
			
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+_im);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+_m);
			
			// With a stored value A and nvpToken null the comparison is false, so a refresh runs;
			// the result goes only to the log, and any exception is swallowed.
			if(AppUtils.isEmpty(_im) || !_im.equalsIgnoreCase(_m)){
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
				StringBuffer encBuf = new StringBuffer();
				StringBuffer plainBuf = new StringBuffer();
				StringBuffer respBuf = new StringBuffer();
				sendRequest(StringDecoder.toString(""), encBuf, plainBuf, respBuf);
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("")+respBuf.toString());
			}
		}catch(Exception e){
		}
	}
	
}
