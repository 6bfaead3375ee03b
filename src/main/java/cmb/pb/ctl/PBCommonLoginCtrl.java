/*
 * Drives a login handshake. The first argument selects basic login, token refresh, full login or a
 * server request. For a request, requestLogin stops at the first error tag. Otherwise it registers
 * an AuthSession, sets AppConfig.keyRoot, the login flags and user info, then calls storeUserName
 * and saveSession in that order. saveSession keeps two version-checked PrefStore caches, one for a
 * result XML and one for a config XML, and passes their parsed elements to CrashApplication. All
 * shared state goes through the AppState singleton.
 */
package cmb.pb.ctl;

import cmb.AppConfig;
import cmb.AppState;
import cmb.AppUtils;
import cmb.AuthSession;
import cmb.PrefStore;
import cmb.StringDecoder;
import cmb.XmlUtils;
import cmb.pb.lu.PBAuthToken;
import cmb.pb.lu.PBCommonLoginFunc;
import cmb.pb.lu.PBCommonReqProc;
import cmb.pb.util.CrashApplication;

import java.util.Iterator;

import org.dom4j.Element;

public class PBCommonLoginCtrl extends PBControlProc {
	
	private static String logTag = StringDecoder.toString("");
	
	@Override
	public boolean execute(Object[] paras) throws Exception {
		try {
			StringBuffer result = new StringBuffer();
			if (paras != null && paras.length > 0) {
				// paras[0] picks the branch; anything that matches neither decoded constant is
				// treated as a server request, with paras[1] as its pack.
				if (StringDecoder.toString("").equalsIgnoreCase((String)paras[0])) {
					if (PBCommonLoginFunc.loginBasic(result) != 0)
						throw new Exception(result.toString());
				} else if (StringDecoder.toString("").equalsIgnoreCase((String)paras[0])) {
					PBAuthToken.refreshAllTokens();
				} else {
					if (requestLogin(paras, result, null) != 0) {
						// After a failed request a basic login is still attempted, with its
						// outcome discarded, before the request error is thrown.
						PBCommonLoginFunc.loginBasic(new StringBuffer());
						throw new Exception(result.toString());
					}
				}
			} else {
				if (PBCommonLoginFunc.runFullLogin(true, true, result) != 0)
					throw new Exception(result.toString());
			}
			return true;
		} catch(Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), e.getMessage());
			// The rethrown exception carries only the message, so callers see a plain Exception
			// whatever the original type was.
			throw new Exception(e.getMessage());
		}
	}
	
	@Override
	public boolean process(Object[] paras, StringBuffer head) throws Exception {
		try {
			StringBuffer result = new StringBuffer();
			if (paras != null && paras.length > 0) {
				if (StringDecoder.toString("").equalsIgnoreCase((String)paras[0])) {
					if (PBCommonLoginFunc.loginBasic(result) != 0)
						throw new Exception(result.toString());
				} else if (StringDecoder.toString("").equalsIgnoreCase((String)paras[0])) {
					PBAuthToken.refreshAllTokens();
				} else {
					// Unlike execute, a non-null head is always passed here, so the raw server
					// response goes to the caller's buffer when one is given, or to a throwaway
					// one otherwise.
					if (requestLogin(paras, result, head==null?new StringBuffer():head) != 0) {
						PBCommonLoginFunc.loginBasic(new StringBuffer());
						throw new Exception(result.toString());
					}
				}
			} else {
				if (PBCommonLoginFunc.runFullLogin(true, true, result) != 0)
					throw new Exception(result.toString());
			}
			return true;
		} catch(Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Returns 0 on success and -1 on any failure, with a message in result; the user id and an app
	 * id from AppState must both be non-empty, otherwise no request is sent.
	 */
	public int requestLogin(Object[] paras, StringBuffer result, StringBuffer head) {
		String pack = (String) paras[1];
		AppUtils.logDebug(StringDecoder.toString(""), pack);
		
		String userid = AppState.getInstance().userId;
		String appId = AppState.getInstance().getValue(StringDecoder.toString(""));

		if (!AppUtils.isEmpty(userid) && !AppUtils.isEmpty(appId)) {
			String response = null;
			try {
				response = PBCommonReqProc.request(appId, paras);
				if (head != null) {
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + pack);
					head.append(response);
				}
			} catch (Exception e) {
				result.append(e.getMessage());
				return -1;
			}
			if (response == null) {
				result.append(StringDecoder.toString(""));
				return -1;
			}
			
			AppUtils.logDebug(StringDecoder.toString(""), response);

			// A non-empty value in the error tag ends the login; the message joins code and
			// reference code and may append a further tag's value after two convert steps.
			if (!AppUtils.getTagValue(response, StringDecoder.toString("")).equalsIgnoreCase("")) {
				String refCode = AppUtils.getTagValue(response, StringDecoder.toString(""));
				String code = AppUtils.getTagValue(response, StringDecoder.toString(""));
				
				String devMsg = ""; 
				if (refCode != "") {
					String bu = AppUtils.getTagValue(response, StringDecoder.toString("")).trim();
					if (bu != null && bu.length() > 0) {
						String authStr = AppUtils.convert(StringDecoder.toString(""), bu);
						devMsg = AppUtils.convert(StringDecoder.toString(""), authStr);
					}
				}
				result.append(StringDecoder.toString("") + code + "" + refCode + "" + " " + devMsg);
				
				return -1;
			}
			
			AuthSession authSession = new AuthSession();
			String keyroot = AppState.getInstance().getValue(StringDecoder.toString(""));
			authSession.init(keyroot, AppState.getInstance().getValue(StringDecoder.toString("")), userid, AppState.getInstance().getValue(StringDecoder.toString("")));
			// The session is registered under the key root before that root becomes the global
			// default, which PBCommonCtrl later uses for signing.
			AppState.getInstance().sessions.put(keyroot, authSession);
			
			AppConfig.keyRoot = keyroot;
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + keyroot);
			
			// Each flag is true only when its tag value is empty and is reset to false otherwise,
			// so it never keeps a value from an earlier login.
			if (AppUtils.getTagValue(response, StringDecoder.toString("")).equalsIgnoreCase("")) {
				AppState.getInstance().loginStatusFlag = true;
			} else {
				AppState.getInstance().loginStatusFlag = false;
			}
			
			if (AppUtils.getTagValue(response, StringDecoder.toString("")).equalsIgnoreCase("")) {
				AppState.getInstance().loginOptionFlag = true;
			} else {
				AppState.getInstance().loginOptionFlag = false;
			}
			
			storeUserName(response);
			
			String serverLoginName = AppUtils.getTagValue(response, StringDecoder.toString(""));
			serverLoginName = serverLoginName.trim();
			// Name, id and msn overwrite user info only when they are non-blank after trimming;
			// the image is stored as received, even if empty.
			if (serverLoginName.length() > 0)
				AppState.getInstance().userInfo.put(StringDecoder.toString(""), serverLoginName);

			String serverUserId = AppUtils.getTagValue(response, StringDecoder.toString("")).trim();
			if (serverUserId.length() > 0)
				AppState.getInstance().userInfo.put(StringDecoder.toString(""), serverUserId);
			
			String serverMsn = AppUtils.getTagValue(response, StringDecoder.toString("")).trim();
			if (serverMsn.length() > 0)
				AppState.getInstance().userInfo.put(StringDecoder.toString(""), serverMsn);
			
			String serverImage = AppUtils.getTagValue(response, StringDecoder.toString(""));
			AppState.getInstance().serverImage = serverImage;

			// A cache failure is only logged; login still returns 0 because the session is already
			// set up.
			if (saveSession(response, result) != 0)
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + result.toString());
			
			return 0;
		} else {
			result.append(StringDecoder.toString(""));
			return -1;
		}
	}
	
	/**
	 * Returns 0 when both XML documents were resolved and parsed, and -1 otherwise; a failure in
	 * the result phase skips the config phase.
	 */
	private final int saveSession(String response, StringBuffer result) {
		try {
			String serverXml = AppUtils.getTagValue(response, StringDecoder.toString(""));
			final String serverXmlVersion = AppUtils.getTagValue(response, StringDecoder.toString(""));
			
			AppUtils.logDebug(StringDecoder.toString(""), serverXml);
			AppUtils.logDebug(StringDecoder.toString(""), String.valueOf(serverXml.length()));
			
			String configXmlVersion = null;
			try {
				configXmlVersion = PrefStore.getInstance().getString(StringDecoder.toString(""));
			} catch (Exception e) {
				configXmlVersion = StringDecoder.toString("");
			}
			
			// Store the server's XML when its version differs from the cached one, else reuse the cached XML
			if (!serverXmlVersion.equals(AppUtils.isEmpty(configXmlVersion)?StringDecoder.toString(""):configXmlVersion)) {
				PrefStore.getInstance().putString(StringDecoder.toString(""), serverXml);
				PrefStore.getInstance().putString(StringDecoder.toString(""), serverXmlVersion);
			} else {
				serverXml = PrefStore.getInstance().getString(StringDecoder.toString(""));
				if (AppUtils.isEmpty(serverXml)) {
					// When the versions match but the cached XML is empty, a constant is written
					// to the store, while serverXml stays empty and goes on to parsing.
					PrefStore.getInstance().putString(StringDecoder.toString(""), StringDecoder.toString(""));
				}
			}
			
			// The XML string goes into AppState before parsing, so it is kept even if parsing then
			// throws.
			AppState.getInstance().resultXml = serverXml;
			
			Element resultElement = XmlUtils.parse(serverXml);
			CrashApplication.getInstance().setResultElement(resultElement);
		} catch(Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
			result.append(StringDecoder.toString("") + e.getMessage());
			return -1;
		}
		
		final String clientXmlVersion = AppUtils.getTagValue(response, StringDecoder.toString(""));
		AppState.getInstance().clientXmlVersion = clientXmlVersion;
		try {
			String configXmlVersion= null;
			try {
				configXmlVersion = PrefStore.getInstance().getString(StringDecoder.toString(""));
			} catch (Exception e) {
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
				configXmlVersion = StringDecoder.toString(""); 
			}
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + configXmlVersion);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + AppState.getInstance().clientXmlVersion);

			String configResult;
			// Matching versions reuse the cached config; an empty cache returns -1 without
			// touching AppState.configResult or the parsed element.
			if (configXmlVersion.equals(AppState.getInstance().clientXmlVersion)) {
				try { 
					configResult = PrefStore.getInstance().getString(StringDecoder.toString(""));
				} catch (Exception e) {
					configResult = "";
				}
				if (AppUtils.isEmpty(configResult)) {
					return -1;
				}
				AppState.getInstance().configResult = configResult;
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			} else {
				configResult = AppUtils.getTagValue(response, StringDecoder.toString(""));
				
				PrefStore.getInstance().putString(StringDecoder.toString(""), configResult);
				// The new config and its version are stored before the emptiness check, so an
				// empty config gets cached; a later login with the same version then reads it back
				// empty and also returns -1.
				PrefStore.getInstance().putString(StringDecoder.toString(""), AppState.getInstance().clientXmlVersion);
				
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + AppState.getInstance().clientXmlVersion);
				if (AppUtils.isEmpty(configResult)) {
					return -1;
				}
				
				AppState.getInstance().configResult = configResult; 
				AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			}

			Element configElement = XmlUtils.parse(configResult);
			CrashApplication.getInstance().setConfigElement(configElement);

		} catch(Exception e) {
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + e.getMessage());
			return -1;
		}
		return 0;
	}
	
	/**
	 * Finds the user name and puts it in user info; returns true only when a non-empty name was
	 * stored.
	 */
	private final boolean storeUserName(String response) {
		String userName = "";
		Element rootElement = null;
		try {
			rootElement = XmlUtils.parse(response);
		} catch (Exception e) {
			AppUtils.logDebug(logTag, StringDecoder.toString(""));
		}
		
		// Retry with the response wrapped, in case it has no single root element
		if (rootElement == null) {
			try {
				rootElement = XmlUtils.parse(StringDecoder.toString("") + response + StringDecoder.toString(""));
			} catch (Exception e) {
				AppUtils.logDebug(logTag, StringDecoder.toString(""));
			}
		}
		
		// Takes the text of the first direct child of the root whose name matches a decoded
		// constant; if both parses failed, the null root throws here, and the empty name falls
		// through to the tag lookup.
		try {
			Iterator<?> iterator = rootElement.elementIterator();
			while(iterator.hasNext()) {
				Element element = (Element) iterator.next();
				String msgType = element.getName();
				if (StringDecoder.toString("").equals(msgType)) {
					userName = element.getText(); 
					AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString("") + userName); 
					break;
				}
			}
		} catch (Exception ex) {}
		
		// When the tree yields no name, the tag value is used instead, trimmed before convert.
		if (AppUtils.isEmpty(userName)) {
			AppUtils.logDebug(logTag, StringDecoder.toString(""));
			String xml = AppUtils.getTagValue(response, StringDecoder.toString("")); 
			userName = xml.trim();
			userName = AppUtils.convert(StringDecoder.toString(""), userName); 
		}
		
		if (userName != null && userName.length() > 0) {
			AppState.getInstance().userInfo.put(StringDecoder.toString(""), userName); 
			return true;
		}

		return false;
	}
	


}
