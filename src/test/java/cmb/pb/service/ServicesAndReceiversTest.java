package cmb.pb.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.cardemulation.OffHostApduService;
import android.os.Looper;

import com.cherrypicks.walking.WalkingSdkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

import cmb.pb.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's services and receivers, as the system starts them from the manifest. */
public class ServicesAndReceiversTest extends AppTestCase {

	private static List<String> receivers() {
		List<String> names = new ArrayList<String>();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			names.add(w.getBroadcastReceiver().getClass().getName());
		}
		return names;
	}

	@Test
	public void smsListenServiceListensWhileItRuns() {
		String receiver = SMSListenService.SMSReceiver.class.getName();
		ServiceController<SMSListenService> service = Robolectric.buildService(SMSListenService.class).create();
		assertTrue(receivers().contains(receiver));
		// it listens for the action its filter names, a hidden string (blank at run time): the system's
		// SMS broadcast does not reach it, and the bank's numbers that its filter lets through are
		// hidden too, so no alert can show
		service.destroy();
		assertTrue(!receivers().contains(receiver));
	}

	@Test
	public void paymentServiceIsDeclaredForItsAidsAndBinds() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent bind = new Intent(OffHostApduService.SERVICE_INTERFACE).setPackage("cmb.pb");
		ResolveInfo info = pm.resolveService(bind, PackageManager.GET_META_DATA);
		assertEquals(PaymentService.class.getName(), info.serviceInfo.name);
		assertEquals("android.permission.BIND_NFC_SERVICE", info.serviceInfo.permission);
		XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources()
				.getXml(info.serviceInfo.metaData.getInt(OffHostApduService.SERVICE_META_DATA));
		List<String> aids = new ArrayList<String>();
		String root = null;
		for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
			if (e == XmlResourceParser.START_TAG) {
				root = root == null ? xml.getName() : root;
				if ("aid-filter".equals(xml.getName())) {
					aids.add(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
				}
			}
		}
		assertEquals("offhost-apdu-service", root);
		assertTrue(aids.toString(), aids.contains("A000000333010101"));
		// the APDUs go to the secure element, off the host: the service hands the system no binder
		assertNull(Robolectric.buildService(PaymentService.class).create().get().onBind(bind));
	}

	@Test
	public void bootRestartsTheStepCounter() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(sensors).hasListener(WalkingSdkManager.getInstance(app),
				sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)));
	}
}
