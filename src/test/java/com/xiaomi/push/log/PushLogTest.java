package com.xiaomi.push.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.xiaomi.PushTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** File logging, and log upload to the push server stand-in's HTTP side. */
public class PushLogTest extends PushTestCase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void fileLoggerAppendsAndRotatesAtOneMegabyte() throws Exception {
		FileLogger logger = new FileLogger(app);
		logger.log("first entry");
		logger.log("second entry");
		waitFor(() -> filesContaining("second entry").size() == 1);
		File log = filesContaining("second entry").get(0);
		assertEquals(1, filesContaining("first entry").size());

		char[] big = new char[1 << 20];
		Arrays.fill(big, 'x');
		logger.log(new String(big));
		waitFor(() -> filesContaining("second entry").size() == 1 && !filesContaining("second entry").contains(log));
		logger.log("after rotation");
		waitFor(() -> log.exists() && filesContaining("after rotation").contains(log));
		assertFalse(read(log).contains("second entry"));
		assertTrue(filesContaining("second entry").get(0).length() >= 1 << 20);
	}

	@Test
	public void logUploadPacksTheDateRangeAndUploadsItOverWifi() throws Exception {
		FileLogger logger = new FileLogger(app);
		logger.log("entry to upload");
		waitFor(() -> filesContaining("entry to upload").size() == 1);
		Date now = new Date();
		LogUploadManager.getInstance(app).enqueueArchive(server.uploadUrl(), "account1",
				new Date(now.getTime() - 3600_000), new Date(now.getTime() + 3600_000), 0, true);
		waitFor(() -> server.uploads.size() == 1);
		String body = new String(server.uploads.get(0), StandardCharsets.ISO_8859_1);
		assertTrue(body.contains("account1"));
		assertTrue(unzip(server.uploads.get(0)).contains("entry to upload"));
	}

	@Test
	public void uploadsAtMostElevenTimesADay() throws Exception {
		LogUploadManager manager = LogUploadManager.getInstance(app);
		File file = new File(app.getCacheDir(), "archive.zip");
		Files.write(file.toPath(), new byte[]{1, 2, 3});
		for (int i = 0; i < 12; i++) {
			manager.new UploadTask(server.uploadUrl(), "account1", file, false).process();
		}
		assertEquals(11, server.uploads.size());
	}

	@Test
	public void archiveKeepsOnlyTheLinesOfTheDateRange() throws Exception {
		long hour = 3600_000, t = new Date().getTime();
		File source = new File(app.getCacheDir(), "source.log");
		try (Writer w = new FileWriter(source)) {
			w.write(lineAt(t - 3 * hour, "too early\n"));
			for (int i = 3; i >= 0; i--) {
				w.write(lineAt(t - i * hour / 2, "inside " + i + "\n"));
			}
			w.write(lineAt(t + 2 * hour, "too late\n"));
			w.write(lineAt(t + 3 * hour, "later still\n"));
		}
		LogArchiver archiver = new LogArchiver().addSource(source).setDateRange(new Date(t - 2 * hour), new Date(t + hour));
		File out = new File(app.getCacheDir(), "out.txt");
		Method write = LogArchiver.class.getDeclaredMethod("writeArchive", File.class);
		write.setAccessible(true);
		write.invoke(archiver, out);
		String text = read(out);
		assertTrue(text.contains("inside 3") && text.contains("inside 0"));
		assertFalse(text.contains("too early") || text.contains("too late") || text.contains("later still"));

		write.invoke(new LogArchiver().addSource(source).setDateRange(new Date(t - 5 * hour), new Date(t - 4 * hour)), out);
		assertFalse(read(out).contains("too early"));
	}

	/** A log line stamped as the archiver stamps its range keys. */
	private static String lineAt(long time, String text) throws Exception {
		LogArchiver keys = new LogArchiver().setDateRange(new Date(time), new Date(time));
		Field start = LogArchiver.class.getDeclaredField("startKey");
		start.setAccessible(true);
		return start.get(keys) + " " + text;
	}

	private List<File> filesContaining(String text) {
		List<File> found = new ArrayList<>();
		collect(app.getExternalFilesDir(null), text, found);
		return found;
	}

	private static void collect(File dir, String text, List<File> found) {
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isDirectory()) {
				collect(f, text, found);
			} else if (read(f).contains(text)) {
				found.add(f);
			}
		}
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** The text of the zip archive inside a multipart body. */
	private static String unzip(byte[] body) throws IOException {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int at = s.indexOf("PK\u0003\u0004");
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, at, body.length - at));
		StringBuilder text = new StringBuilder();
		while (zip.getNextEntry() != null) {
			text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
		}
		return text.toString();
	}
}
