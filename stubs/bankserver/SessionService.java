package bankserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stands in for the bank backend's login, token, web-page and home-list services and for its binary
 * channel (part of the BankServer stand-in; plain field names of its own, as BankServer's are).
 *
 * Accounts (number / password; the app sends the password as its SHA-1 hex, HashUtil.sha1Hex):
 * 6225880000000001 / 111111 (type 1, name Test One) and 6225880000000002 / abc123 (type 2, name Test
 * Two). Device binding (channel 4240 with a device id) takes any device id with an account's password.
 *
 * Paths (below the base URL; GET or POST):
 * <ul>
 * <li>login/submit: fields number, password, captcha, session (a session and its code from
 * login/page). Reply &lt;login&gt; with error (empty), keyroot, session, userName, loginName, userId,
 * msn, image, serverXml, serverXmlVersion, clientXml, clientXmlVersion; or an error reply with code
 * missing-field, unknown-session, bad-captcha (the session's code is spent either way), no-account or
 * bad-password.</li>
 * <li>token/verify: field token (a token this server gave). Reply &lt;token&gt; with error (empty),
 * token, key (the token's session key), url (the signed-page base), interval; else bad-token.</li>
 * <li>token/register: field token (a token from login/submit's keyroot session or from token/verify).
 * Reply &lt;token&gt; with error (empty), key, url, interval; else bad-token.</li>
 * <li>token/refresh: the body is a request framed as the channel's (MessageWriter), its first field
 * the session key. Reply &lt;token&gt; with error (empty), key, token (a new one); else bad-token.</li>
 * <li>web/NAME: a small HTML page whose title is NAME and whose body lists the query and form fields;
 * with a field key, the page says whether the key is a session key of this server.</li>
 * <li>home/list: field key (a session key). Reply &lt;list&gt; with one &lt;item&gt; (attributes id, title,
 * url) per account of the login, else bad-token.</li>
 * <li>"" (the base URL itself): the binary channel. HEAD answers 200. A POST body is a request of
 * 16-bit units, sent as UTF-16BE (int command, string content, fields; ints as two units, longs four,
 * strings as an int length and their units). The reply, UTF-16BE too: short code (0 = done), string
 * message, then the command's data:
 * 4240 with a device id, password hash and flag binds the device (no data); 4240 alone gives a new
 * device token id (long); 4435 (string, event name, int token id, data) records a report for a known
 * token id; 7150 gives this server's public key (int length, one byte a unit); 7050 gives the card
 * list (int 0, string, then tagged card records); 7053 echoes the content (int length, UTF-8 bytes
 * of &lt;reply&gt;&lt;content&gt;...&lt;/content&gt;&lt;/reply&gt;); 4700 gives a token for the content (int length,
 * bytes of &lt;token&gt;...&lt;/token&gt;). Unknown commands answer code 9.</li>
 * </ul>
 */
final class SessionService implements BankServer.Service {

	static final String LOGIN_PATH = "login/submit";
	static final String VERIFY_PATH = "token/verify";
	static final String REGISTER_PATH = "token/register";
	static final String REFRESH_PATH = "token/refresh";
	static final String WEB_PREFIX = "web/";
	static final String HOME_PATH = "home/list";
	static final String CHANNEL_PATH = "";

	static final String[][] ACCOUNTS = { { "6225880000000001", "111111", "1", "Test One" },
			{ "6225880000000002", "abc123", "2", "Test Two" } };

	private final SecureRandom random = new SecureRandom();
	/** session key -> account number; token -> session key. */
	private final Map<String, String> sessionKeys = new ConcurrentHashMap<String, String>();
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final Map<Long, String> deviceTokens = new ConcurrentHashMap<Long, String>();
	final List<String> reports = new CopyOnWriteArrayList<String>();
	private byte[] publicKey;

	@Override
	public boolean serves(String path) {
		return path.equals(LOGIN_PATH) || path.startsWith("token/") || path.startsWith(WEB_PREFIX)
				|| path.equals(HOME_PATH) || path.equals(CHANNEL_PATH);
	}

	@Override
	public void handle(BankServer server, HttpExchange ex, BankServer.Request req) throws IOException {
		Map<String, String> f = req.fields;
		if (req.path.equals(CHANNEL_PATH)) {
			if (req.method.equals("HEAD")) {
				BankServer.sendText(ex, req, 200, "");
			} else {
				BankServer.sendText(ex, req, 200, channel(req.body), true);
			}
		} else if (req.path.equals(LOGIN_PATH)) {
			BankServer.sendText(ex, req, 200, login(server, f));
		} else if (req.path.equals(VERIFY_PATH) || req.path.equals(REGISTER_PATH)) {
			String key = tokens.get(BankServer.field(f, "token"));
			BankServer.sendText(ex, req, 200, key == null ? BankServer.error("bad-token", "unknown token")
					: tokenReply(server, key, req.path.equals(VERIFY_PATH) ? BankServer.field(f, "token") : null));
		} else if (req.path.equals(REFRESH_PATH)) {
			String key = "";
			try {
				Frame fr = new Frame(req.body);
				fr.readInt();
				fr.readString();
				key = fr.readString();
			} catch (RuntimeException e) {
			}
			BankServer.sendText(ex, req, 200, sessionKeys.containsKey(key) ? tokenReply(server, key, newToken(key))
					: BankServer.error("bad-token", "unknown session key " + key));
		} else if (req.path.equals(HOME_PATH)) {
			BankServer.sendText(ex, req, 200, homeList(server, BankServer.field(f, "key")));
		} else if (req.path.startsWith(WEB_PREFIX)) {
			page(ex, req);
		} else {
			BankServer.sendText(ex, req, 404, BankServer.error("unknown-path", "no such token service: /" + req.path));
		}
	}

	private String login(BankServer server, Map<String, String> f) {
		for (String name : new String[] { "number", "password", "captcha", "session" }) {
			if (BankServer.field(f, name).length() == 0) {
				return BankServer.error("missing-field", name + " is required");
			}
		}
		String code = server.spendCaptcha(BankServer.field(f, "session"));
		if (code == null) {
			return BankServer.error("unknown-session", "no captcha was issued for this session");
		}
		if (!code.equals(BankServer.field(f, "captcha"))) {
			return BankServer.error("bad-captcha", "the captcha does not match; a new one is needed");
		}
		String[] account = account(BankServer.field(f, "number"));
		if (account == null) {
			return BankServer.error("no-account", "no account " + BankServer.field(f, "number"));
		}
		if (!BankServer.sha1(account[1]).equalsIgnoreCase(BankServer.field(f, "password"))) {
			return BankServer.error("bad-password", "wrong password for " + account[0]);
		}
		String key = hex(16);
		sessionKeys.put(key, account[0]);
		String userId = BankServer.sha1(account[0]).substring(0, 12);
		StringBuilder sb = new StringBuilder("<login>");
		BankServer.tag(sb, "error", "");
		BankServer.tag(sb, "keyroot", key);
		BankServer.tag(sb, "session", BankServer.field(f, "session"));
		BankServer.tag(sb, "token", newToken(key));
		BankServer.tag(sb, "userName", account[3]);
		BankServer.tag(sb, "loginName", account[0]);
		BankServer.tag(sb, "userId", userId);
		BankServer.tag(sb, "msn", account[0].substring(account[0].length() - 4));
		BankServer.tag(sb, "image", server.baseUrl() + WEB_PREFIX + "avatar?user=" + userId);
		BankServer.tag(sb, "serverXml", "<result user=\"" + userId + "\" type=\"" + account[2] + "\"/>");
		BankServer.tag(sb, "serverXmlVersion", account[2]);
		BankServer.tag(sb, "clientXml", "<config user=\"" + userId + "\"/>");
		BankServer.tag(sb, "clientXmlVersion", account[2]);
		return sb.append("</login>").toString();
	}

	private String tokenReply(BankServer server, String key, String token) {
		StringBuilder sb = new StringBuilder("<token>");
		BankServer.tag(sb, "error", "");
		BankServer.tag(sb, "key", key);
		if (token != null) {
			BankServer.tag(sb, "token", token);
		}
		BankServer.tag(sb, "url", server.baseUrl() + WEB_PREFIX);
		BankServer.tag(sb, "interval", "300");
		return sb.append("</token>").toString();
	}

	private String homeList(BankServer server, String key) {
		String number = sessionKeys.get(key);
		if (number == null) {
			return BankServer.error("bad-token", "unknown session key");
		}
		StringBuilder sb = new StringBuilder("<list>");
		String[] account = account(number);
		sb.append("<item id=\"").append(account[0]).append("\" title=\"").append(BankServer.escape(account[3]))
				.append("\" url=\"").append(server.baseUrl()).append(WEB_PREFIX).append("account?no=")
				.append(account[0]).append("\"/>");
		return sb.append("</list>").toString();
	}

	private void page(HttpExchange ex, BankServer.Request req) throws IOException {
		String name = req.path.substring(WEB_PREFIX.length());
		StringBuilder sb = new StringBuilder("<html><head><title>").append(BankServer.escape(name))
				.append("</title></head><body><h1>").append(BankServer.escape(name)).append("</h1><ul>");
		for (Map.Entry<String, String> e : req.fields.entrySet()) {
			sb.append("<li>").append(BankServer.escape(e.getKey())).append(" = ").append(BankServer.escape(e.getValue()))
					.append("</li>");
		}
		sb.append("</ul>");
		if (req.fields.containsKey("key")) {
			sb.append("<p>").append(sessionKeys.containsKey(req.fields.get("key")) ? "signed in" : "not signed in")
					.append("</p>");
		}
		byte[] bytes = sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		req.status = 200;
		req.reply = new String(bytes, StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// ---------------------------------------------------------------- the binary channel

	private String channel(String body) {
		Frame in = new Frame(body);
		StringBuilder out = new StringBuilder();
		try {
			int command = in.readInt();
			String content = in.readString();
			switch (command) {
			case 4240:
				if (in.left() == 0) {
					// below 2^31: a report (4435) carries it back as a positive int
					long id = ((long) (random.nextInt(0x7FFF) + 1) << 16) | random.nextInt(0x10000);
					deviceTokens.put(id, "");
					return head(out, 0, "").appendLong(id).toString();
				}
				String device = in.readString();
				String hash = in.readString();
				for (String[] a : ACCOUNTS) {
					if (device.length() > 0 && BankServer.sha1(a[1]).equalsIgnoreCase(hash)) {
						return head(out, 0, "device " + device + " bound to " + a[0]).toString();
					}
				}
				return head(out, 2, "wrong password for device " + device).toString();
			case 4435:
				in.readString();
				String event = in.readString();
				long tokenId = in.readInt() & 0xFFFFFFFFL;
				String data = in.readString();
				if (!deviceTokens.containsKey(tokenId)) {
					return head(out, 3, "unknown token id " + tokenId).toString();
				}
				reports.add(event + ":" + data);
				return head(out, 0, "report " + reports.size() + " recorded").toString();
			case 7150:
				return data(head(out, 0, ""), publicKey());
			case 7050:
				StringBuilder cards = new StringBuilder();
				for (String[] a : ACCOUNTS) {
					cards.append("<card><no>").append(a[0]).append("</no><name>").append(a[3]).append("</name><type>")
							.append(a[2]).append("</type></card>");
				}
				head(out, 0, "").appendInt(0).appendString("").out.append(cards);
				return out.toString();
			case 7053:
				String text = in.readString();
				return data(head(out, 0, ""), "<reply><content>" + BankServer.escape(text) + "</content></reply>");
			case 4700:
				String token = newToken(hex(16));
				return data(head(out, 0, ""), "<token><query>" + BankServer.escape(content) + "</query><value>" + token
						+ "</value></token>");
			default:
				return head(out, 9, "unknown command " + command).toString();
			}
		} catch (RuntimeException e) {
			return head(new StringBuilder(), 8, "bad request: " + e).toString();
		}
	}

	private static Writer head(StringBuilder out, int code, String message) {
		out.append((char) code);
		return new Writer(out).appendString(message);
	}

	private static String data(Writer w, String text) {
		return data(w, text.getBytes(StandardCharsets.UTF_8));
	}

	private static String data(Writer w, byte[] bytes) {
		w.appendInt(bytes.length);
		for (byte b : bytes) {
			w.out.append((char) (b & 0xff));
		}
		return w.toString();
	}

	private synchronized byte[] publicKey() {
		if (publicKey == null) {
			try {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024, random);
				publicKey = g.generateKeyPair().getPublic().getEncoded();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return publicKey;
	}

	/** Units written as the channel frames them. */
	private static final class Writer {
		final StringBuilder out;

		Writer(StringBuilder out) {
			this.out = out;
		}

		Writer appendInt(int v) {
			out.append((char) (v >>> 16)).append((char) (v & 0xFFFF));
			return this;
		}

		Writer appendLong(long v) {
			return appendInt((int) (v >>> 32)).appendInt((int) v);
		}

		Writer appendString(String s) {
			appendInt(s.length());
			out.append(s);
			return this;
		}

		@Override
		public String toString() {
			return out.toString();
		}
	}

	/** Units read as the channel frames them. */
	private static final class Frame {
		private final String s;
		private int pos;

		Frame(String s) {
			this.s = s;
		}

		int left() {
			return s.length() - pos;
		}

		int readInt() {
			int v = (s.charAt(pos) << 16) | s.charAt(pos + 1);
			pos += 2;
			return v;
		}

		String readString() {
			int n = readInt();
			String v = s.substring(pos, pos + n);
			pos += n;
			return v;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String[] account(String number) {
		for (String[] a : ACCOUNTS) {
			if (a[0].equals(number)) {
				return a;
			}
		}
		return null;
	}

	private String newToken(String key) {
		String token = hex(20);
		tokens.put(token, key);
		return token;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
