package appletserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the mini-program's applet server (the SDK's apiUrl, setting fin_applet_api_url) for
 * tests and local runs, on com.sun.net.httpserver.
 *
 * Paths (GET):
 * <ul>
 * <li>api/v1/mop/runtime/applet/{appId}: the applet's information, in the SDK's Response form:
 * {"errcode":"OK","error":"","data":{appId, appTitle, appDescription, appVersion, appAvatar,
 * appThumbnail}}; appAvatar and appThumbnail are the logo's URL on this server. An appId that the
 * catalogue lacks gets HTTP 404 and {"errcode":"FS_APP_ID_NOT_FOUND","error":...,"data":null}.</li>
 * <li>api/v1/mop/runtime/applet/{appId}/logo: the applet's logo, a PNG of one colour made from the
 * appId.</li>
 * <li>applet/{appId}/index.html: the applet's first page, built from its entry: its title,
 * description and version, and the page's handler onShareAppMessage, which answers the share check
 * ({"isCheck":true}) with true and shows the title of a share that it is given.</li>
 * </ul>
 * Other paths: HTTP 404 with errcode BASIC_NOT_EXIST.
 *
 * The catalogue is the system property appletserver.applets, read at each request: entries
 * "appId|title|description|version" joined by ";" (default one applet, "demo").
 */
public final class AppletServer {

	private static final Pattern APPLET = Pattern.compile("/api/v1/mop/runtime/applet/([^/]+)(/logo)?");
	private static final Pattern PAGE = Pattern.compile("/applet/([^/]+)/index\\.html");

	private final HttpServer server;
	private final String baseUrl;

	/** Listens on the host and port of baseUrl (e.g. http://127.0.0.1:18113). */
	public AppletServer(String baseUrl) throws IOException {
		URI uri = URI.create(baseUrl);
		this.baseUrl = baseUrl.replaceAll("/+$", "");
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
	}

	public AppletServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String[]> catalogue() {
		Map<String, String[]> applets = new LinkedHashMap<>();
		for (String entry : System.getProperty("appletserver.applets", "demo|Demo applet|An applet of the stand-in|1.0.0").split(";")) {
			String[] f = entry.split("\\|", -1);
			if (f.length == 4 && !f[0].isEmpty()) {
				applets.put(f[0], f);
			}
		}
		return applets;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Matcher m = APPLET.matcher(exchange.getRequestURI().getPath());
		if (!m.matches()) {
			m = PAGE.matcher(exchange.getRequestURI().getPath());
		}
		boolean matched = m.matches();
		String[] applet = matched ? catalogue().get(m.group(1)) : null;
		if (applet == null) {
			String code = matched ? "FS_APP_ID_NOT_FOUND" : "BASIC_NOT_EXIST";
			reply(exchange, 404, "application/json", json(code, "no such " + (matched ? "applet: " + m.group(1) : "path"), null));
		} else if (m.pattern() == PAGE) {
			reply(exchange, 200, "text/html; charset=utf-8", page(applet));
		} else if (m.group(2) != null) {
			reply(exchange, 200, "image/png", logo(applet[0]));
		} else {
			Map<String, String> data = new LinkedHashMap<>();
			data.put("appId", applet[0]);
			data.put("appTitle", applet[1]);
			data.put("appDescription", applet[2]);
			data.put("appVersion", applet[3]);
			String logo = baseUrl + "/api/v1/mop/runtime/applet/" + applet[0] + "/logo";
			data.put("appAvatar", logo);
			data.put("appThumbnail", logo);
			reply(exchange, 200, "application/json", json("OK", "", data));
		}
	}

	private static byte[] json(String errcode, String error, Object data) {
		Map<String, Object> response = new LinkedHashMap<>();
		response.put("errcode", errcode);
		response.put("error", error);
		response.put("data", data);
		return new Gson().toJson(response).getBytes(StandardCharsets.UTF_8);
	}

	/** The applet's first page, from its catalogue entry (appId, title, description, version). */
	private static byte[] page(String[] applet) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + applet[1] + "</title></head><body>"
				+ "<h1>" + applet[1] + "</h1><p>" + applet[2] + "</p><p>" + applet[3] + "</p><p id=\"shared\"></p><script>"
				+ "function onShareAppMessage(m){if(!m.isCheck)document.getElementById('shared').textContent='Shared: '+m.title;return true;}"
				+ "</script></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A 64 by 64 PNG of one colour, the hue made from the appId. */
	static byte[] logo(String appId) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((appId.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs alone, at the address of the setting fin_applet_api_url in src/main/res/values/miniprogram.xml. */
	public static void main(String[] args) throws IOException {
		String res = new String(Files.readAllBytes(Paths.get("src/main/res/values/miniprogram.xml")), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("name=\"fin_applet_api_url\">([^<]+)<").matcher(res);
		if (!m.find()) {
			throw new IOException("no fin_applet_api_url in src/main/res/values/miniprogram.xml");
		}
		new AppletServer(m.group(1)).start();
		System.out.println("applet server at " + m.group(1));
	}
}
