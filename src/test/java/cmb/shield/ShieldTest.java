package cmb.shield;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cmb.pb.AppTestCase;
import cmb.pb.R;
import cmb.shield.everisk.tools.BangcleEveriskCrash;
import crashserver.CrashServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The shield: CmbUtils, the bound service, and the crash-log upload to the crash service. */
public class ShieldTest extends AppTestCase {

	private CrashServer crashService;

	@Before
	public void startCrashService() throws Exception {
		crashService = new CrashServer(RuntimeEnvironment.getApplication().getString(R.string.crash_service_url));
	}

	@After
	public void stopCrashService() {
		crashService.stop();
	}

	@Test
	public void cmbUtilsTakesARequestUpToThePackersNativeLibrary() throws Exception {
		IBinder binder = Robolectric.buildService(CmbUtils.class).create().get().onBind(null);
		final List<Message> replies = new ArrayList<Message>();
		final List<Throwable> stopped = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			synchronized (stopped) {
				stopped.add(e);
				stopped.notifyAll();
			}
		});
		try {
			Message request = Message.obtain(null, 0x1001);
			Bundle data = new Bundle();
			data.putString("request", "check");
			request.setData(data);
			request.replyTo = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));
			new Messenger(binder).send(request);
			synchronized (stopped) {
				for (int i = 0; i < 50 && stopped.isEmpty(); i++) {
					stopped.wait(100);
				}
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// the request reaches InstallDex.doRequest, a native method of the packer's library, which
		// nothing loads: the service's thread stops there and no reply goes out
		assertEquals(1, stopped.size());
		assertTrue(stopped.get(0) instanceof UnsatisfiedLinkError);
		assertTrue(stopped.get(0).getMessage(), stopped.get(0).getMessage().contains("doRequest"));
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(replies.isEmpty());
	}

	@Test
	public void crashLogsAreUploaded() throws Exception {
		File nativeLog = File.createTempFile("log_sec", ".txt");
		File javaLog = File.createTempFile("log_sec_java", ".txt");
		Files.write(nativeLog.toPath(), "signal 11 in libfoo.so".getBytes("UTF-8"));
		Files.write(javaLog.toPath(), "java.lang.IllegalStateException: x".getBytes("UTF-8"));
		assertTrue(BangcleEveriskCrash.sendCrashToEverisk(RuntimeEnvironment.getApplication(), nativeLog.getPath(),
				"jni_have_crash", javaLog.getPath()));
		assertTrue(BangcleEveriskCrash.sendCrashToEverisk(RuntimeEnvironment.getApplication(), null, "jni_null",
				javaLog.getPath()));
		List<Map<String, String>> reports = crashService.reports();
		assertEquals(2, reports.size());
		assertEquals("cmb.pb", reports.get(0).get("package"));
		assertEquals("jni_have_crash", reports.get(0).get("ifJNIlog"));
		assertEquals("signal 11 in libfoo.so", reports.get(0).get("nativeLog"));
		assertEquals("java.lang.IllegalStateException: x", reports.get(0).get("javaLog"));
		assertFalse(reports.get(1).containsKey("nativeLog"));
		assertEquals("java.lang.IllegalStateException: x", reports.get(1).get("javaLog"));
		nativeLog.delete();
		javaLog.delete();
	}

	@Test
	public void crashUploadWithoutLogsOrServiceReportsAsTheCodeSays() throws Exception {
		File javaLog = File.createTempFile("log_sec_java", ".txt");
		assertFalse(BangcleEveriskCrash.sendCrashToEverisk(RuntimeEnvironment.getApplication(), null, "jni_null", null));
		crashService.stop();
		// delivery is not reported: a report the service never took still answers true
		assertTrue(BangcleEveriskCrash.sendCrashToEverisk(RuntimeEnvironment.getApplication(), null, "jni_null",
				javaLog.getPath()));
		assertTrue(crashService.reports().isEmpty());
		javaLog.delete();
	}
}
