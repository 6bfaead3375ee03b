/*
 * Stand-in for the shield's crash service (where CrashLog posts crash reports): a loopback HTTP
 * server that takes form-encoded reports by POST on any path and keeps them.
 */
package crashserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CrashServer {

	private final HttpServer server;
	private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Listens on the host and port of url (the app's crash_service_url). */
	public CrashServer(String url) throws IOException {
		URI uri = URI.create(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 405;
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> report = new LinkedHashMap<String, String>();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					report.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			status = report.containsKey("package") ? 200 : 400;
			if (status == 200) {
				reports.add(report);
			}
		}
		byte[] reply = (status == 200 ? "ok" : "refused").getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}

	/** The reports taken so far, oldest first. */
	public List<Map<String, String>> reports() {
		synchronized (reports) {
			return new ArrayList<Map<String, String>>(reports);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
