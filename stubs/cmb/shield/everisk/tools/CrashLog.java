/*
 * Stand-in for the packer's CrashLog (closed code of the protection layer, not to be had): posts a
 * crash report to the crash service at the app's setting crash_service_url (the stand-in
 * crashserver.CrashServer on loopback).
 */
package cmb.shield.everisk.tools;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import cmb.pb.R;

public class CrashLog {

	/**
	 * Posts one report, form-encoded: package, ifJNIlog, and the texts of the native log (nativeLog)
	 * and the Java log (javaLog) where their paths are given. Throws when the service does not take it.
	 */
	public void postLog(Context context, String logpath, String ifJNIlog, String javalogFilePath) throws IOException {
		StringBuilder form = new StringBuilder();
		field(form, "package", context.getPackageName());
		field(form, "ifJNIlog", ifJNIlog);
		if (logpath != null) {
			field(form, "nativeLog", new String(Files.readAllBytes(new File(logpath).toPath()), "UTF-8"));
		}
		if (javalogFilePath != null) {
			field(form, "javaLog", new String(Files.readAllBytes(new File(javalogFilePath).toPath()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.crash_service_url)).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("crash service: HTTP " + conn.getResponseCode());
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void field(StringBuilder form, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
