package bankserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the bank's HTTP backend (the server behind the app's setting server_base_url) for
 * tests and local runs: the login configuration, the login page with its captcha, the captcha
 * image, and the update/version information. It runs in the JVM on com.sun.net.httpserver.
 *
 * The app's own tag and field names are hidden strings (blank at run time), so this stand-in uses
 * plain names of its own, listed below. Request fields are read from the query string, from a
 * form-encoded body (name=value&amp;...) and from tagged text in the body (&lt;name&gt;value&lt;/name&gt;);
 * a body is read as UTF-8, or as UTF-16BE where its Content-Type names that charset.
 * Replies are UTF-8 tagged text that is also well-formed XML with one root element, so both
 * AppUtils.getTagValue and dom4j (XmlUtils.parse) read them.
 *
 * Paths (below the base URL; GET or POST):
 * <ul>
 * <li>login/config: fields version, device, clientId (all optional, echoed). Reply &lt;config&gt; with
 * clientVersion, device, clientId, package, stamp, piVersion, pi (an inner &lt;result&gt; element),
 * vcode (an inner &lt;codes&gt; element), loginPage, captchaImage, updateInfo (the URLs of the other
 * paths, on this server).</li>
 * <li>login/page: fields version, device (optional, echoed), image ("0"/"false"/"no" leaves the
 * image out). A new session and code each time. Reply &lt;page&gt; with session, captcha (holding
 * &lt;image&gt;, the base64 PNG), clientVersion, device.</li>
 * <li>login/captcha: field session (required, a session this server issued). A new code for the
 * session; the reply is the PNG itself (image/png).</li>
 * <li>update/version: field version (required, the client's version), device (optional, echoed).
 * Reply &lt;update&gt; with clientVersion, latestVersion, minVersion, status (force when the client
 * is below minVersion, suggest when below latestVersion, else current), downloadUrl, message,
 * device.</li>
 * </ul>
 * Errors: &lt;reply&gt;&lt;error&gt;code&lt;/error&gt;&lt;message&gt;text&lt;/message&gt;&lt;/reply&gt;, codes missing-field,
 * bad-field, unknown-session (HTTP 200), unknown-path (HTTP 404), bad-method (HTTP 405).
 *
 * Settings (system properties, read at each request): bankserver.latestVersion (default 1.1),
 * bankserver.minVersion (1.0), bankserver.downloadUrl (base URL + "download/app-" + latest + ".apk",
 * not served here), bankserver.updateMessage (default: a sentence from the status),
 * bankserver.package (cmb.pb), bankserver.piVersion (1). The address comes from server_base_url in
 * src/main/res/values/strings.xml under the working directory, or from the file named by
 * bankserver.strings, or from bankserver.baseUrl.
 */
public final class BankServer {

	public static final String CONFIG_PATH = "login/config";
	public static final String PAGE_PATH = "login/page";
	public static final String CAPTCHA_PATH = "login/captcha";
	public static final String VERSION_PATH = "update/version";

	private static final int CODE_LENGTH = 4;

	/** One request this server got, with the reply it gave. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String body;
		public final Map<String, String> fields;
		public volatile int status;
		public volatile String reply;

		Request(String method, String path, String query, String body, Map<String, String> fields) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
			this.fields = Collections.unmodifiableMap(fields);
		}

		@Override
		public String toString() {
			return method + " " + path + " " + fields + " -> " + status;
		}
	}

	/** A group of paths that a part of the app needs, kept in a file of its own beside this one. */
	interface Service {
		/** True where this service answers that path (below the base URL). */
		boolean serves(String path);

		/** Answers the request; the reply goes out with sendText, or on ex with req.status set. */
		void handle(BankServer server, HttpExchange ex, Request req) throws IOException;
	}

	/** The services beyond the login and update paths, asked in this order. */
	private final List<Service> services = new ArrayList<Service>();

	private static BankServer running = null;

	private final HttpServer server;
	private final ExecutorService executor;
	private final String baseUrl;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	private BankServer(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		baseUrl = "http://" + host + ":" + server.getAddress().getPort() + "/";
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "bankserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		// each part's service, one line each
		services.add(new AppUiService());
		services.add(new SessionService());
		services.add(new CardPortalService());
		server.createContext("/", this::handle);
		// started from a daemon thread, so the server's dispatcher thread is a daemon too and
		// never keeps a test JVM alive
		Thread starter = new Thread(server::start, "bankserver-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the server on the host and port of the app's server_base_url; the running one if started. */
	public static synchronized BankServer start() throws IOException {
		if (running != null) {
			return running;
		}
		return start(configuredBaseUrl());
	}

	/** Starts the server on the host and port of baseUrl; the running one if started. */
	public static synchronized BankServer start(String baseUrl) throws IOException {
		if (running != null) {
			return running;
		}
		URI uri = URI.create(baseUrl);
		if (uri.getHost() == null || uri.getPort() < 0) {
			throw new IOException("no host and port in " + baseUrl);
		}
		running = new BankServer(uri.getHost(), uri.getPort());
		return running;
	}

	/** The running server, or null. */
	public static synchronized BankServer current() {
		return running;
	}

	/** Stops the server and frees its port. */
	public void stop() {
		synchronized (BankServer.class) {
			if (running == this) {
				running = null;
			}
		}
		server.stop(0);
		executor.shutdownNow();
	}

	public String baseUrl() {
		return baseUrl;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The requests got so far, oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The requests got so far on that path (e.g. CONFIG_PATH). */
	public List<Request> requests(String path) {
		List<Request> list = new ArrayList<Request>();
		for (Request r : requests()) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	/** The code of the session's captcha, which is spent by this; null when none was issued. */
	String spendCaptcha(String session) {
		return captchas.remove(session);
	}

	/** Runs the server until the JVM is stopped. */
	public static void main(String[] args) throws Exception {
		BankServer s = args.length > 0 ? start(args[0]) : start();
		System.out.println("bank stand-in at " + s.baseUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- requests

	private void handle(HttpExchange ex) throws IOException {
		Request req = null;
		try {
			String path = ex.getRequestURI().getPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			String query = ex.getRequestURI().getRawQuery();
			byte[] raw = readAll(ex.getRequestBody());
			// a UTF-16BE body (the binary channel's) is read unit by unit, so that a lone surrogate stays
			String body = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("charset=UTF-16BE")
					? ByteBuffer.wrap(raw).asCharBuffer().toString() : new String(raw, StandardCharsets.UTF_8);
			Map<String, String> fields = new LinkedHashMap<String, String>();
			parseForm(query, fields);
			parseBody(body, fields);
			req = new Request(ex.getRequestMethod(), path, query, body, fields);
			requests.add(req);

			String method = ex.getRequestMethod();
			for (Service service : services) {
				if (service.serves(path)) {
					service.handle(this, ex, req);
					return;
				}
			}
			boolean known = path.equals(CONFIG_PATH) || path.equals(PAGE_PATH) || path.equals(CAPTCHA_PATH)
					|| path.equals(VERSION_PATH);
			if (!known) {
				sendText(ex, req, 404, error("unknown-path", "no such service: /" + path));
			} else if (!method.equals("GET") && !method.equals("POST")) {
				sendText(ex, req, 405, error("bad-method", method + " is not served on /" + path));
			} else if (path.equals(CONFIG_PATH)) {
				sendText(ex, req, 200, loginConfig(fields));
			} else if (path.equals(PAGE_PATH)) {
				sendText(ex, req, 200, loginPage(fields));
			} else if (path.equals(CAPTCHA_PATH)) {
				captchaImage(ex, req, fields);
			} else {
				sendText(ex, req, 200, versionInfo(fields));
			}
		} catch (RuntimeException e) {
			String msg = error("server", String.valueOf(e));
			if (req != null) {
				sendText(ex, req, 500, msg);
			} else {
				ex.sendResponseHeaders(500, -1);
			}
		} finally {
			ex.close();
		}
	}

	private String loginConfig(Map<String, String> fields) {
		String pkg = setting("bankserver.package", "cmb.pb");
		String piVersion = setting("bankserver.piVersion", "1");
		String stamp = sha1(pkg + "|" + piVersion + "|" + baseUrl).substring(0, 16);
		StringBuilder sb = new StringBuilder("<config>");
		tag(sb, "clientVersion", field(fields, "version"));
		tag(sb, "device", field(fields, "device"));
		tag(sb, "clientId", field(fields, "clientId"));
		tag(sb, "package", pkg);
		tag(sb, "stamp", stamp);
		tag(sb, "piVersion", piVersion);
		sb.append("<pi><result version=\"").append(escape(piVersion)).append("\" client=\"")
				.append(escape(field(fields, "version"))).append("\"/></pi>");
		sb.append("<vcode><codes stamp=\"").append(stamp).append("\" length=\"").append(CODE_LENGTH)
				.append("\"/></vcode>");
		tag(sb, "loginPage", baseUrl + PAGE_PATH);
		tag(sb, "captchaImage", baseUrl + CAPTCHA_PATH);
		tag(sb, "updateInfo", baseUrl + VERSION_PATH);
		return sb.append("</config>").toString();
	}

	private String loginPage(Map<String, String> fields) {
		String session = newSession();
		String code = newCode();
		captchas.put(session, code);
		StringBuilder sb = new StringBuilder("<page>");
		tag(sb, "session", session);
		String image = field(fields, "image");
		if (!(image.equals("0") || image.equalsIgnoreCase("false") || image.equalsIgnoreCase("no"))) {
			sb.append("<captcha>");
			tag(sb, "image", Base64.getEncoder().encodeToString(CaptchaImage.png(code, random)));
			sb.append("</captcha>");
		}
		tag(sb, "clientVersion", field(fields, "version"));
		tag(sb, "device", field(fields, "device"));
		return sb.append("</page>").toString();
	}

	private void captchaImage(HttpExchange ex, Request req, Map<String, String> fields) throws IOException {
		String session = field(fields, "session");
		if (session.length() == 0) {
			sendText(ex, req, 200, error("missing-field", "session is required"));
			return;
		}
		if (!captchas.containsKey(session)) {
			sendText(ex, req, 200, error("unknown-session", "no such session: " + session));
			return;
		}
		String code = newCode();
		captchas.put(session, code);
		byte[] png = CaptchaImage.png(code, random);
		req.status = 200;
		req.reply = "[png " + png.length + " bytes]";
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.length);
		OutputStream out = ex.getResponseBody();
		out.write(png);
		out.close();
	}

	private String versionInfo(Map<String, String> fields) {
		String client = field(fields, "version");
		if (client.length() == 0) {
			return error("missing-field", "version is required");
		}
		if (!client.matches(".*\\d.*")) {
			return error("bad-field", "version has no number: " + client);
		}
		String latest = setting("bankserver.latestVersion", "1.1");
		String min = setting("bankserver.minVersion", "1.0");
		String status;
		String message;
		if (compareVersions(client, min) < 0) {
			status = "force";
			message = "Version " + client + " is no longer supported; please update to " + latest + ".";
		} else if (compareVersions(client, latest) < 0) {
			status = "suggest";
			message = "Version " + latest + " is available (you have " + client + ").";
		} else {
			status = "current";
			message = "Version " + client + " is up to date.";
		}
		StringBuilder sb = new StringBuilder("<update>");
		tag(sb, "clientVersion", client);
		tag(sb, "latestVersion", latest);
		tag(sb, "minVersion", min);
		tag(sb, "status", status);
		tag(sb, "downloadUrl", setting("bankserver.downloadUrl", baseUrl + "download/app-" + latest + ".apk"));
		tag(sb, "message", setting("bankserver.updateMessage", message));
		tag(sb, "device", field(fields, "device"));
		return sb.append("</update>").toString();
	}

	/** Compares dotted versions number by number (missing parts count 0; non-digits separate). */
	static int compareVersions(String a, String b) {
		String[] pa = a.replaceAll("[^0-9]+", ".").replaceAll("^\\.+|\\.+$", "").split("\\.");
		String[] pb = b.replaceAll("[^0-9]+", ".").replaceAll("^\\.+|\\.+$", "").split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
			long y = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- helpers

	private String newSession() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private String newCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	static String error(String code, String message) {
		StringBuilder sb = new StringBuilder("<reply>");
		tag(sb, "error", code);
		tag(sb, "message", message);
		return sb.append("</reply>").toString();
	}

	static void sendText(HttpExchange ex, Request req, int status, String text) throws IOException {
		sendText(ex, req, status, text, false);
	}

	/** With units, the text goes as its 16-bit units high byte first (UTF-16BE, a lone surrogate too). */
	static void sendText(HttpExchange ex, Request req, int status, String text, boolean units) throws IOException {
		byte[] bytes = units ? new byte[text.length() * 2] : text.getBytes(StandardCharsets.UTF_8);
		if (units) {
			ByteBuffer.wrap(bytes).asCharBuffer().put(text);
		}
		req.status = status;
		req.reply = text;
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=" + (units ? "UTF-16BE" : "UTF-8"));
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void tag(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	static String field(Map<String, String> fields, String name) {
		String v = fields.get(name);
		return v == null ? "" : v.trim();
	}

	static String setting(String name, String def) {
		String v = System.getProperty(name);
		return v == null || v.trim().length() == 0 ? def : v.trim();
	}

	private static final Pattern TAGGED = Pattern.compile("<([A-Za-z][A-Za-z0-9_.-]*)>(.*?)</\\1>", Pattern.DOTALL);
	private static final Pattern FORM = Pattern.compile("[^=&<>\\s]*=[^&<>]*(&[^=&<>\\s]*=[^&<>]*)*");

	/** Fields of the body: tagged text (&lt;name&gt;value&lt;/name&gt;), else a form (name=value&amp;...). */
	private static void parseBody(String body, Map<String, String> fields) {
		String text = body.trim();
		if (text.length() == 0) {
			return;
		}
		Matcher m = TAGGED.matcher(text);
		boolean tagged = false;
		while (m.find()) {
			tagged = true;
			fields.put(m.group(1), unescape(m.group(2)));
		}
		if (!tagged && FORM.matcher(text).matches()) {
			parseForm(text, fields);
		}
	}

	private static void parseForm(String form, Map<String, String> fields) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				fields.put(name, value);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's server_base_url: bankserver.baseUrl, else read from the strings.xml of the app. */
	static String configuredBaseUrl() throws IOException {
		String url = System.getProperty("bankserver.baseUrl");
		if (url != null && url.trim().length() > 0) {
			return url.trim();
		}
		String name = System.getProperty("bankserver.strings");
		File file = name != null ? new File(name)
				: new File(System.getProperty("user.dir"), "src/main/res/values/strings.xml");
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getElementsByTagName("string");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				if ("server_base_url".equals(e.getAttribute("name"))) {
					return e.getTextContent().trim();
				}
			}
		} catch (Exception e) {
			throw new IOException("can't read server_base_url from " + file + ": " + e, e);
		}
		throw new IOException("no server_base_url in " + file);
	}
}
