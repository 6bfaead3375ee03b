package cmb;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;

import cmb.pb.ui.cmbwidget.CmbTitleBar;

import org.dom4j.Element;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app-wide state: what the start, the login and the two tab frames share (login type and
 * login data, server and login configuration, token sessions, the binary channel to the backend,
 * the control classes that PBMainCtrl loads by name, the activities that are running).
 */
public class AppState {

	private static AppState instance = null;

	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	public AppState() {
		// the launcher's init request (PBInitActivity.startMainThread): the full init login
		controlClasses.put(StringDecoder.toString(""), "cmb.pb.ctl.PBCommonLoginCtrl");
	}

	/** Application context, set by init(Context, int). */
	public Context context = null;

	/** Text that CrashApplication encodes for its crash reports. */
	public String info = "";
	public Activity currentActivity = null;
	public Activity entryActivity = null;
	public Activity containerActivity = null;
	public int listItemCount = 0;
	public boolean initSuccess = false;
	public final DeviceInfo deviceInfo = new DeviceInfo();
	public String deviceId = "";
	public String deviceName = Build.MODEL;

	/** Server configuration (update, notice, ...): the init's reply (PBCommonLoginFunc.parseLoginConfig). */
	public Element serverConfig = null;
	/** Data of the init request (CrashApplication.setResultElement); null until the app has been through PBInitActivity. */
	public Element initData = null;
	/** Named URLs (PBUrlUtils.resolveUrl): the init's reply, as serverConfig. */
	public Element urlConfig = null;
	/** Login configuration (PBCommonLoginFunc.fetchLoginConfig). */
	public Element configRoot = null;
	public String configStamp = "";
	/** configQuery, clientParam and dateTime: values of the init's reply (parseLoginConfig), as configStamp. */
	public String configQuery = "";
	public String configText = "";
	public String piXml = "";
	public String vcodeXml = "";
	public String clientParam = "";
	public String dateTime = "";

	/** Control name -> class name (PBMainCtrl loads the class by name). */
	public final Hashtable<String, String> controlClasses = new Hashtable<String, String>();
	/** Token sessions (PBAuthToken) by id. */
	public final Hashtable<String, AuthSession> sessions = new Hashtable<String, AuthSession>();
	/** Values of the login (reply fields, numbers, errors, post-back actions). */
	public final Hashtable<String, String> loginInfo = new Hashtable<String, String>();
	/** Cards by card key (PBReqProc 7050). */
	public final Hashtable<String, Object> cards = new Hashtable<String, Object>();
	public boolean cardsLoaded = false;
	public boolean specialCardFound = false;
	public String nameTicketPrefix = "";
	public String ofs = "";
	/** Named configuration texts (home list, version check). */
	public final ValueStore store = new ValueStore();

	public String sessionId = "";
	/** The user id of the login (PBCommonLoginCtrl.requestLogin needs it set). */
	public String userId = "";
	/** Values from the login reply (PBCommonLoginCtrl). */
	public final Hashtable<String, String> userInfo = new Hashtable<String, String>();
	public String serverImage = "";
	public String resultXml = "";
	public String clientXmlVersion = "";
	public String configResult = "";
	public boolean loginStatusFlag = false;
	public boolean loginOptionFlag = false;
	public String sessionKey = "";
	public String token = "";
	public String nvpToken = "";
	public String mobileNo = "";
	public String avatarHash = "";
	public byte[] captchaData = null;
	public Bitmap captchaBitmap = null;
	public String welcomeUrl = null;
	public String currentUrl = null;
	public boolean primaryAuthorized = false;
	public boolean secondaryAuthorized = false;
	public boolean firstModuleEnabled = false;
	public boolean secondModuleEnabled = false;
	/** The address that the web tester (TestActivity) loads when it starts; none when empty. */
	public String startUrl = null;
	public CmbTitleBar titleBar = null;

	/** Switches of the login configuration. */
	private boolean serverAuth = false;
	private boolean keepLogin = false;
	private boolean clearLogin = false;

	private String loginType = null;
	private String customerId = null;
	private int activeCount = 0;

	public final Gateway gateway = new Gateway();
	public final AppHeader appHeader = new AppHeader();
	public final KeyGenerator keyGenerator = new KeyGenerator();
	public final Random random = new SecureRandom();
	public final Channel channel = new Channel();
	public final Connector connector = new Connector();
	/** Device accounts of the old cert login (PBLoginFunc): device id and password pairs. */
	public final Accounts accounts = new Accounts();
	/** The device token id that the channel's command 4240 hands out (PBLoginFunc). */
	public final TokenSource tokenSource = new TokenSource();
	public boolean deviceRegistered = false;
	/** A stored value that the old cert login reads back after connecting. */
	public String ym = "";

	/** Keeps the application context and the count of running screens; reads the device id. */
	public void init(Context ctx, int count) {
		if (ctx != null) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			try {
				String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (id != null) {
					deviceId = id;
				}
			} catch (Exception e) {
			}
		}
		activeCount = count;
	}

	public boolean isInitialized() {
		return initSuccess;
	}

	public boolean isLoggedIn() {
		return loginType != null && loginType.length() > 0;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String type) {
		loginType = type;
	}

	public String getCustomerId() {
		return customerId;
	}

	public boolean isBound() {
		return channel.isBound();
	}

	/** Whether the page last started in a web view (currentUrl) is on the app's own server. */
	public boolean isOwnPageShown() {
		return currentUrl != null && AppConfig.baseUrl.length() > 0 && currentUrl.startsWith(AppConfig.baseUrl);
	}

	public boolean useServerAuth() {
		return serverAuth;
	}

	public boolean shouldKeepLogin() {
		return keepLogin;
	}

	public boolean shouldClearLogin() {
		return clearLogin;
	}

	/** A value of the login configuration: the text of configRoot's child of that name. */
	public String getConfigValue(String name) {
		Element root = configRoot;
		if (root == null || name == null) {
			return null;
		}
		Element e = root.element(name);
		return e == null ? null : e.getTextTrim();
	}

	/**
	 * A login value: the one kept in loginInfo, else the login configuration's value of that
	 * name; "" when neither has it.
	 */
	public String getValue(String name) {
		if (name == null) {
			return "";
		}
		String value = loginInfo.get(name);
		if (value == null) {
			value = getConfigValue(name);
		}
		return value == null ? "" : value;
	}

	/** A named configuration text kept in the store, else read back from PrefStore and kept. */
	public String loadConfig(String name) {
		String value = store.lookup(name);
		if (value == null || value.length() == 0) {
			try {
				value = PrefStore.getInstance().getString(name);
			} catch (Exception e) {
				value = null;
			}
			if (value != null && value.length() > 0) {
				store.put(name, value);
			}
		}
		return value;
	}

	/** Counts the screens in front (+1 on show, -1 on hide) and remembers the one in front. */
	public synchronized void monitorActivity(int delta, Activity activity) {
		activeCount += delta;
		if (activeCount < 0) {
			activeCount = 0;
		}
		if (delta > 0 && activity != null) {
			currentActivity = activity;
			if (context == null) {
				init(activity, activeCount);
			}
		} else if (activity != null && activity == currentActivity && activeCount == 0) {
			currentActivity = null;
		}
	}

	/** Logout: drops the login, its data, tokens and cards, and the channel binding. */
	public synchronized void resetState() {
		loginType = null;
		customerId = null;
		sessionId = "";
		sessionKey = "";
		token = "";
		nvpToken = "";
		mobileNo = "";
		captchaData = null;
		captchaBitmap = null;
		primaryAuthorized = false;
		secondaryAuthorized = false;
		sessions.clear();
		loginInfo.clear();
		cards.clear();
		cardsLoaded = false;
		specialCardFound = false;
		channel.unbind();
	}

	/** Ends the app: finishes every registered screen and the given one. */
	public void exitApp(Activity activity, int code) {
		resetState();
		channel.disconnect();
		connector.disconnect();
		ActivityHolder.getInstance().finishAll();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
		currentActivity = null;
		entryActivity = null;
		containerActivity = null;
	}

	/** Screen size as text. */
	public static class DeviceInfo {
		public String screenWidth = "";
		public String screenHeight = "";
	}

	/** Host and port of the gateway the page URLs are built on. */
	public static class Gateway {
		public String host = "";
		public int port = 0;
	}

	/** Client id and type sent with every signed request. */
	public static class AppHeader {
		public String clientId = AppConfig.clientId;
		public String clientType = AppConfig.clientType;
	}

	/** One-time keys (nonces) for the encrypted channel and token requests. */
	public static class KeyGenerator {
		private final SecureRandom rnd = new SecureRandom();
		private final AtomicLong last = new AtomicLong(0);

		public long nextKey() {
			long key;
			do {
				key = rnd.nextLong() & Long.MAX_VALUE;
			} while (key == 0 || key == last.get());
			last.set(key);
			return key;
		}
	}

	/** Device id and password pairs, loaded from text: one pair a line, the two separated by blanks. */
	public static class Accounts {
		private final java.util.List<String[]> pairs = new java.util.ArrayList<String[]>();

		public synchronized int count() {
			return pairs.size();
		}

		public synchronized String getAccount(int i) {
			return i < pairs.size() ? pairs.get(i)[0] : "";
		}

		public synchronized String getPassword(int i) {
			return i < pairs.size() ? pairs.get(i)[1] : "";
		}

		public synchronized boolean isEmpty() {
			return pairs.isEmpty();
		}

		public synchronized void clear() {
			pairs.clear();
		}

		public synchronized void load(String text, boolean replace) {
			if (replace) {
				pairs.clear();
			}
			for (String line : text.split("\\r?\\n")) {
				String[] f = line.trim().split("\\s+");
				if (f.length >= 2) {
					pairs.add(new String[] { f[0], f[1] });
				}
			}
		}
	}

	/** Holds one token id. */
	public static class TokenSource {
		private long token = 0;

		public synchronized long getToken() {
			return token;
		}

		public synchronized void setToken(long token) {
			this.token = token;
		}
	}

	/** Named texts with a one-line summary for the log. */
	public static class ValueStore {
		private final Hashtable<String, String> values = new Hashtable<String, String>();

		public String lookup(String name) {
			return name == null ? null : values.get(name);
		}

		public void put(String name, String value) {
			if (name != null && value != null) {
				values.put(name, value);
			}
		}

		public String summary() {
			StringBuilder sb = new StringBuilder();
			for (Enumeration<String> e = values.keys(); e.hasMoreElements();) {
				String k = e.nextElement();
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(k).append('(').append(values.get(k).length()).append(')');
			}
			return sb.toString();
		}
	}

	/**
	 * The binary channel: each message (MessageWriter.build()) is posted to the backend at
	 * AppConfig.baseUrl and the reply text comes back for ResponseParser. Fails with an
	 * IOException when there is no backend address or the backend does not answer.
	 */
	public static class Channel {
		private boolean connected = false;
		private boolean bound = false;
		private String boundDevice = null;
		private int timeoutMillis = 30000;

		public synchronized boolean isConnected() {
			if (!connected) {
				connect();
			}
			return connected;
		}

		/** Checks that a backend address is set and answers; isConnected() tells whether it did. */
		public synchronized void connect() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) endpoint().openConnection();
				conn.setConnectTimeout(timeoutMillis);
				conn.setReadTimeout(timeoutMillis);
				conn.setRequestMethod("HEAD");
				conn.getResponseCode();
				connected = true;
			} catch (IOException e) {
				connected = false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		public synchronized void disconnect() {
			connected = false;
		}

		/**
		 * Posts the message and returns the reply text, both as their 16-bit units high byte first
		 * (UTF-16BE), so every unit of the framing survives, a lone surrogate too.
		 */
		public String send(String message) throws IOException {
			try {
				ByteBuffer body = ByteBuffer.allocate(message.length() * 2);
				body.asCharBuffer().put(message);
				byte[] reply = HttpClient2.getInstance().request(endpoint().toString(), "POST", body.array(),
						Collections.singletonMap("Content-Type", "text/plain; charset=UTF-16BE"));
				connected = true;
				return ByteBuffer.wrap(reply).asCharBuffer().toString();
			} catch (IOException e) {
				connected = false;
				throw e;
			}
		}

		/** Binds this device to the account on the backend (device id and password). */
		public void bind(String deviceId, String password, boolean skipDeviceCheck) throws IOException {
			MessageWriter mw = new MessageWriter();
			mw.setCommand(4240);
			mw.writeString(deviceId);
			mw.writeString(HashUtil.sha1Hex(password));
			mw.writeInt(skipDeviceCheck ? 1 : 0);
			ResponseParser rp = new ResponseParser(send(mw.build()));
			if (!rp.isValid()) {
				throw new IOException("invalid reply");
			}
			int code = rp.readShort();
			String msg = rp.readString();
			if (code != 0) {
				throw new IOException(msg);
			}
			synchronized (this) {
				bound = true;
				boundDevice = deviceId;
			}
		}

		public synchronized boolean isBound() {
			return bound;
		}

		synchronized void unbind() {
			bound = false;
			boundDevice = null;
		}

		private URL endpoint() throws IOException {
			String base = AppConfig.baseUrl;
			if (base == null || base.length() == 0) {
				throw new IOException("no backend address configured");
			}
			return new URL(base + AppConfig.channelPath);
		}
	}

	/**
	 * The companion package named by the login configuration: connect checks that it is
	 * installed on the device.
	 */
	public class Connector {
		private String packageName = null;

		public synchronized void connect(String pkgName, boolean required) throws Exception {
			packageName = null;
			if (pkgName == null || pkgName.length() == 0) {
				if (required) {
					throw new Exception("no package to connect to");
				}
				return;
			}
			if (context == null) {
				throw new Exception("app not initialised");
			}
			try {
				context.getPackageManager().getPackageInfo(pkgName, 0);
				packageName = pkgName;
			} catch (PackageManager.NameNotFoundException e) {
				if (required) {
					throw new Exception("package not installed: " + pkgName);
				}
			}
		}

		public synchronized void disconnect() {
			packageName = null;
		}
	}
}
