/*
 * Drives the login sequence against the shared AppState channel, tracked by two static flags. When
 * not yet initialized, or whenever forMobile is set, login first runs setup: it loads or fetches
 * the stored accounts, binds the first account to the channel, checks the server key via
 * PBReqProc.loadVerifiedKeys and registers the device token if needed. It then connects the
 * channel once per session, or again when withUpdate is requested. Finally it reads a stored value
 * into AppState.ym. Failures come back as non-zero codes, with their text appended to msg.
 */
package cmb.pb.lu;

import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.AppUtils;
import cmb.HttpClient2;

public class PBLoginFunc {

	/**
	 * Returns 0 on success. A non-zero code from any setup step is returned unchanged and stops
	 * the sequence, so initialized stays false and the next call retries setup.
	 */
	public static int login(boolean forMobile, boolean withUpdate, StringBuffer msg) {
		int retCode = 0;
		if (!initialized || forMobile) {
			retCode = ensureInitialized(forMobile, msg);
			if (retCode != 0) return retCode;
			retCode = PBReqProc.loadVerifiedKeys(msg);
			if (retCode != 0) return retCode;
			if (!AppState.getInstance().deviceRegistered) {
				if (!registerDevice(msg))
					return -1;
			}
			initialized = true;
		}
		
		if (!(sessionReady) || withUpdate) {
			if (!initialized) {
				msg.append(StringDecoder.toString(""));
				return -1;
			}

			// The channel is connected only when it is not already connected, so repeated logins
			// with withUpdate reuse an open channel.
			if (!AppState.getInstance().channel.isConnected()) {
				AppState.getInstance().channel.connect();
			}
			sessionReady = true;
		}
		
		// A failed read here sets retCode to -1 but leaves the session flags set above in place.
		try {
			AppState.getInstance().ym = PrefStore.getInstance().getString(StringDecoder.toString(""));
		} catch (Exception e) {
			msg.append(StringDecoder.toString(""));
			retCode = -1;
		}
		AppUtils.logDebug(StringDecoder.toString(""), AppState.getInstance().ym);
		return retCode;
	}

	public static int ensureInitialized(boolean forMobile, StringBuffer msg) {
		int ret = 0;

		do {
			// When forMobile is false, an already initialized login skips account loading and
			// binding entirely.
			if (!forMobile && initialized) { ret = 0; break; }

			ret = loadUserInfo(msg);
			if (ret != 0) break;
			
			String deviceId = AppState.getInstance().accounts.getAccount(0);
			String password = AppState.getInstance().accounts.getPassword(0);
			// The return value of ensureInitialized reflects only loadUserInfo; bindAccount
			// reports its problems by appending to msg.
			PBReqProc.bindAccount(deviceId, password, msg);
		} while (false);

		return ret;
	}
	
	public static int loadUserInfo(StringBuffer msg) {
		int count = AppState.getInstance().accounts.count();
		// If any stored account has an empty id or password after trimming, the whole list is
		// cleared, which forces a fresh download below.
		for (int i = 0; i < count; i++) {
			String deviceId = AppState.getInstance().accounts.getAccount(i).trim();
			String password = AppState.getInstance().accounts.getPassword(i).trim();
			if (deviceId.length() == 0 || password.length() == 0) {
				AppState.getInstance().accounts.clear();
				break;
			}
		}
		
		int retCode = 0;
		if (AppState.getInstance().accounts.isEmpty()) {
			try {
				// Accounts are fetched only when the list is empty. An empty response is turned
				// into an exception so it takes the same -1 path as a network error.
				String userInfo = new String(HttpClient2.getInstance().get(StringDecoder.toString(""), null), StringDecoder.toString(""));
				if (userInfo.length() == 0) throw new Exception(StringDecoder.toString(""));
				AppState.getInstance().accounts.load(userInfo, true);
				retCode = 0;
			} catch (Exception e) { msg.append(StringDecoder.toString("") + e.toString());
				retCode = -1;
			}
		}
		
		return retCode;
	}
	
	/**
	 * Gathers a key, a nonce from the token source and a payload, then hands them to
	 * PBReqProc.transact. A non-zero result becomes an exception whose message is the error text
	 * that transact wrote into serverTime.
	 */
	public static void submitRequest(String encrypted) throws Exception {
		try {
			StringBuffer serverTime = new StringBuffer();
			byte[] resPubKeyBin = getResPubKey();
			long nonce = AppState.getInstance().tokenSource.getToken();
			byte[] buf = buildPayload(encrypted, nonce);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
			int result = PBReqProc.transact(encrypted, nonce, resPubKeyBin, buf, "", "", "", new StringBuffer(), serverTime);
			AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));

			if (result != 0) {
				AppUtils.logDebug(StringDecoder.toString(""), serverTime.toString());
				throw new Exception(serverTime.toString());
			}
		} catch (Exception e) {
			// Rewrapping keeps only the message, so callers receive a plain Exception without the
			// original cause.
			throw new Exception(e.getMessage());
		}
	}

	private static boolean registerDevice(StringBuffer msg) {
		// A token id of 0 means fetchTokenId failed. Only a non-zero id is stored, and only then
		// is the device marked as registered.
		long deviceId = PBReqProc.fetchTokenId(msg);
		if (deviceId == 0) return false;
		AppState.getInstance().tokenSource.setToken(deviceId);
		AppState.getInstance().deviceRegistered = true;
		return true;
	}

	private static byte[] getResPubKey() throws Exception {
		return (byte[]) null;
	}

	private static byte[] buildPayload(String content, long nonce) throws Exception {
		return (byte[]) null;
	}
	
	/**
	 * Nothing in this class resets either flag, so after the first success only forMobile repeats
	 * setup and only withUpdate repeats the connect step.
	 */
	private static boolean initialized = false; 
	private static boolean sessionReady = false; 
}
