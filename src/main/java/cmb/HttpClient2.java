package cmb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * HTTP to the backend over java.net.HttpURLConnection. Every call returns the reply body as
 * bytes; a failed connection or a reply status other than 2xx throws an IOException.
 */
public class HttpClient2 {

	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;
	private static final String FORM_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	private static HttpClient2 instance;

	public static synchronized HttpClient2 getInstance() {
		if (instance == null) {
			instance = new HttpClient2();
		}
		return instance;
	}

	/** POSTs the text (UTF-8, form-encoded content type) and returns the reply body. */
	public byte[] post(String url, String body) throws IOException {
		return request(url, "POST", body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), null);
	}

	/** POSTs the pairs as a URL-encoded form and returns the reply body. */
	public byte[] post(String url, List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return post(url, sb.toString());
	}

	/** GETs the url (with the extra request headers, if any) and returns the reply body. */
	public byte[] get(String url, Map<String, String> headers) throws IOException {
		return request(url, "GET", null, headers);
	}

	byte[] request(String url, String method, byte[] body, Map<String, String> headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setUseCaches(false);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				if (headers == null || !headers.containsKey("Content-Type")) {
					conn.setRequestProperty("Content-Type", FORM_TYPE);
				}
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					bytes.write(buf, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
